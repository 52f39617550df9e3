/*
 * JUnit tests for the persisted array list and hashtable. setUp fetches both through getInstance
 * under fixed names, and tearDown clears them and shuts the ObjectRegistry down. testHashtable
 * exercises put, key enumeration with removal, putAll and the collection views, checking each
 * against a HashMap copy. testArrayList checks appends, inserts, positional removes and the search
 * methods. A third test expects a put of a value that cannot be written to throw and to leave no
 * entry behind.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Test persisted object implementations.
 */
public class PersistedObjectsTest
        extends TestCase
{
    private PersistedArrayList array_;

    private PersistedHashtable hashtable_;

    private static final int ARRAY_LENGTH = 100;

    /**
     * @see TestCase#setUp()
     */
    protected void setUp()
    {
        array_ = (PersistedArrayList) PersistedArrayList.getInstance("PersistedArrayList");
        hashtable_ = (PersistedHashtable) PersistedHashtable.getInstance("PersistedHashtable");
    }

    /**
     * @see TestCase#tearDown()
     */
    protected void tearDown()
    {
        // Both collections are emptied before the registry shuts down, so their contents do not
        // carry into the next test through the shared names.
        array_.clear();
        hashtable_.clear();
        System.out.println("Teardown called");
        ObjectRegistry.getInstance().shutdown();

    }

    /**
     * Test Hashtable functionality
     */
    public void testHashtable()
    {
        // contruct data
        String[] tempString = new String[ARRAY_LENGTH];
        Object[] tempData = new Object[tempString.length];
        Map map = new HashMap();
        for (int t = 0; t < tempString.length; t++)
        {
            // Keys and values embed the index, so they stay unique even when currentTimeMillis
            // returns the same value for many iterations.
            tempString[t] = "test " + t + " " + System.currentTimeMillis();
            tempData[t] = "data " + t + " " + System.currentTimeMillis();
            map.put(tempString[t], tempData[t]);

            // test put
            hashtable_.put(tempString[t], tempData[t]);
        }

        // size
        assertEquals(hashtable_.size(), ARRAY_LENGTH);

        // test key enumeration and delete
        Enumeration keys = hashtable_.keys();
        int j = 0;
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            assertTrue(hashtable_.containsKey(key));
            // contains checks values; keys start with "test" and values start with "data", so a
            // key is never found as a value.
            assertFalse(hashtable_.contains(key));
            // Each entry is removed during the enumeration and its returned value compared with
            // the HashMap copy, while j counts the keys seen.
            String rval = (String) hashtable_.remove(key);
            assertEquals(map.get(key), rval);
            j++;
        }

        // size
        assertEquals(j, ARRAY_LENGTH);

        // size
        assertTrue(hashtable_.isEmpty());

        // test putAll
        hashtable_.putAll(map);

        // test element enumeration
        Enumeration elements = hashtable_.elements();
        j = 0;
        while (elements.hasMoreElements())
        {
            assertTrue(hashtable_.containsValue(elements.nextElement()));
            j++;
        }

        // size
        assertEquals(j, ARRAY_LENGTH);

        // keySet/get
        Set set = hashtable_.keySet();
        Object[] obj = set.toArray();
        for (int t = 0; t < obj.length; t++)
        {
            // Every key from keySet must map to the same value in the table as in the HashMap.
            assertEquals(map.get(obj[t]), hashtable_.get(obj[t]));
        }

        // entrySet/get
        set = hashtable_.entrySet();
        obj = set.toArray();

        // values/get
        Collection collection = hashtable_.values();
        Object[] col = collection.toArray();

        // containsValue
        for (int t = 0; t < obj.length; t++)
        {
            // col is indexed with obj's bounds, which holds because both arrays come from the same
            // 100-entry table. Each value only has to appear somewhere in the map, so no order is
            // assumed between the two views.
            assertTrue(map.containsValue(col[t]));
            assertEquals(map.get(((Map.Entry) obj[t]).getKey()), ((Map.Entry) obj[t]).getValue());
        }

        // test clear
        hashtable_.clear();
        assertTrue(hashtable_.isEmpty());

    }

    /**
     * A value that cannot be written to the log is reported to the caller and not kept.
     */
    public void testPutUnwritableValueFails()
    {
        try
        {
            // new Object() does not implement Serializable, so writing it cannot succeed; the test
            // expects a RuntimeException and no stored key.
            hashtable_.put("key", new Object());
            fail("Expected the failed write to be reported");
        }
        catch (RuntimeException expected)
        {
        }
        assertFalse(hashtable_.containsKey("key"));
    }

    /**
     * Test ArrayList functionality
     */
    public void testArrayList()
    {
        // contruct data
        String[] tempString = new String[ARRAY_LENGTH];
        Collection collection = new ArrayList();
        for (int t = 0; t < tempString.length; t++)
        {
            tempString[t] = "test " + t + " " + System.currentTimeMillis();
            collection.add(tempString[t]);
        }

        // test add
        for (int t = 0; t < tempString.length; t++)
        {
            array_.add(tempString[t]);
        }

        // test remove index
        for (int t = tempString.length - 1; t >= 0; t--)
        {
            // Removing from the end keeps the earlier indexes stable, so index t still holds
            // tempString[t]; for example, after removing 99, index 98 is last.
            assertEquals(array_.remove(t), tempString[t]);
        }

        // size
        assertTrue(array_.isEmpty());

        // test add index
        for (int t = 0; t < tempString.length; t++)
        {
            // Inserting at t is the same as appending here, since the list has exactly t elements
            // when index t is used.
            array_.add(t, tempString[t]);
        }

        // remove
        for (int t = 0; t < tempString.length; t++)
        {
            // Removing index 0 shifts the rest left, so successive removals return the strings in
            // insertion order.
            String rval = (String) array_.remove(0);
            assertEquals(rval, tempString[t]);
        }

        // size
        assertTrue(array_.isEmpty());

        // put items back in array
        for (int t = 0; t < tempString.length; t++)
        {
            array_.add(tempString[t]);
        }

        // lastIndexOf
        for (int t = 0; t < tempString.length; t++)
        {
            // All strings are distinct, so lastIndexOf and indexOf must both return the insertion
            // position.
            assertEquals(array_.lastIndexOf(tempString[t]), t);
        }

        // contains
        for (int t = 0; t < tempString.length; t++)
        {
            assertTrue(array_.contains(tempString[t]));
        }

        // indexOf
        for (int t = 0; t < tempString.length; t++)
        {
            assertEquals(array_.indexOf(tempString[t]), t);
        }

        // toArray
        Object[] toArrayTemp = array_.toArray();
        for (int t = 0; t < toArrayTemp.length; t++)
        {
            assertEquals(toArrayTemp[t], tempString[t]);
        }

        // get
        for (int t = 0; t < tempString.length; t++)
        {
            assertEquals(array_.get(t), tempString[t]);
        }

        // test remove
        for (int t = 0; t < tempString.length; t++)
        {
            assertEquals(array_.remove(0), tempString[t]);
        }
        
        assertTrue(array_.isEmpty());
        
        // test clear
        array_.clear();
        assertTrue(array_.isEmpty());
    }


    /**
     * @param args
     */
    public static void main(String[] args)
    {
        LoggerManager.setupBasicConfiguration();
        TestRunner.run (PersistedObjectsTest.class);

    }
}
