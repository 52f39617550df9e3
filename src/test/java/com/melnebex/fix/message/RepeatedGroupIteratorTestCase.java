/*
 * Checks RepeatedGroupIterator on three inputs: a message whose fields split into two groups, an
 * empty field list, and a list whose only tag is in neither tag set. Each test wraps its body in a
 * catch that logs any exception and then fails the test.
 */
package com.melnebex.fix.message;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import junit.framework.TestCase;

public class RepeatedGroupIteratorTestCase extends TestCase {
    private ILogger logger;

    public RepeatedGroupIteratorTestCase(String name) {
        super(name);
        logger = LoggerManager.getLogger(RepeatedGroupIteratorTestCase.class);
    }

    public void testGroup() {
        Message message = new Message("D");
        message.addField(new Field("35", "D"));
        message.addField(new Field("73", "2"));
        message.addField(new Field("11", "ClOrdID:0"));
        message.addField(new Field("11", "ClOrdID:1"));
        message.addField(new Field("5000", "2"));
        message.addField(new Field("5001", "Custom:1,0"));
        message.addField(new Field("5001", "Custom:1,1"));
        message.addField(new Field("37", "OrderID:1"));

        // Tags 11 and 37 are repeated tags and 5000 and 5001 are nested tags. So 35 and 73 fall
        // outside every group, and the iterator skips them.
        Set repeatedTags = new HashSet();
        repeatedTags.add("11");
        repeatedTags.add("37");
        Set nestedTags = new HashSet();
        nestedTags.add("5000");
        nestedTags.add("5001");

        try {
            Iterator it = new RepeatedGroupIterator(message.getFieldObjects().iterator(), repeatedTags, nestedTags);

            /* 1st group */
            assertTrue(it.hasNext());
            // The first group holds only ClOrdID:0. The second 11 is a repeated tag already seen
            // in this group, so it ends the group and starts the next one.
            List fieldList = (List)it.next();
            assertTrue(fieldList.size() == 1);
            Field tmp = (Field)fieldList.get(0);
            assertTrue("11".equals(tmp.getTag()));
            assertTrue("ClOrdID:0".equals(tmp.getStringFieldValue()));

            /* 2nd group */
            assertTrue(it.hasNext());
            fieldList = (List)it.next();
            // The second group runs to the end: 11, then nested 5000, 5001 and 5001 (nested tags
            // may repeat), then 37, first seen in this group. That gives five fields.
            assertTrue(fieldList.size() == 5);

            tmp = (Field)fieldList.get(0);
            assertTrue("11".equals(tmp.getTag()));
            assertTrue("ClOrdID:1".equals(tmp.getStringFieldValue()));

            tmp = (Field)fieldList.get(1);
            assertTrue("5000".equals(tmp.getTag()));
            assertTrue("2".equals(tmp.getStringFieldValue()));

            tmp = (Field)fieldList.get(2);
            assertTrue("5001".equals(tmp.getTag()));
            assertTrue("Custom:1,0".equals(tmp.getStringFieldValue()));

            tmp = (Field)fieldList.get(3);
            assertTrue("5001".equals(tmp.getTag()));
            assertTrue("Custom:1,1".equals(tmp.getStringFieldValue()));

            tmp = (Field)fieldList.get(4);
            assertTrue("37".equals(tmp.getTag()));
            assertTrue("OrderID:1".equals(tmp.getStringFieldValue()));

            // The last next consumed the underlying iterator and cleared the current field. So no
            // group remains, and next must throw NoSuchElementException.
            assertTrue(!it.hasNext());

            try {
                it.next();
                // Reached only if next returned instead of throwing, which fails the test.
                assertTrue(false);
            } catch (NoSuchElementException e) {
            }
        } catch (Exception e) {
            logger.error("Error in testGroup()", e);
            assertTrue(false);
        }
    }

    public void testEmpty() {
        List fieldList = new ArrayList();

        Set repeatedTags = new HashSet();
        repeatedTags.add("11");
        Set nestedTags = new HashSet();
        nestedTags.add("5000");

        try {

            // An empty field list leaves the current field null, so hasNext is false at once.
            assertTrue(!new RepeatedGroupIterator(fieldList.iterator(), repeatedTags, nestedTags).hasNext());
        } catch (Exception e) {
            logger.error("Error in testEmpty()", e);
            assertTrue(false);
        }
    }

    public void testNoGroups() {
        List fieldList = new ArrayList();

        // Tag 37 is in neither set here, so every field is skipped. hasNext is therefore false
        // even though six fields exist.
        fieldList.add(new Field("37", "OrderID:0"));
        fieldList.add(new Field("37", "OrderID:1"));
        fieldList.add(new Field("37", "OrderID:2"));
        fieldList.add(new Field("37", "OrderID:3"));
        fieldList.add(new Field("37", "OrderID:4"));
        fieldList.add(new Field("37", "OrderID:5"));

        Set repeatedTags = new HashSet();
        repeatedTags.add("11");
        Set nestedTags = new HashSet();
        nestedTags.add("5000");

        try {

            assertTrue(!new RepeatedGroupIterator(fieldList.iterator(), repeatedTags, nestedTags).hasNext());

        } catch (Exception e) {
            logger.error("Error in testNoGroups()", e);
            assertTrue(false);
        }
    }
}
