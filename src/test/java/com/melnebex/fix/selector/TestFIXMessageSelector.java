package com.melnebex.fix.selector;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit tests for the FIXMessageSelector class
 *
 */
public class TestFIXMessageSelector extends TestCase {

    public TestFIXMessageSelector(String s) {
        super(s);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The connection point is (A, Me). With partial matching, 49=Me and 56=A select the message,
     * while 56=B does not.
     */
    public void testIsSelectedPartyRouting() throws Exception {
        Party a = new Party("A");
        Party Me = new Party("Me");
        ConnectionPoint cp = new ConnectionPoint(a, Me);
        FIXMessageSelector fixSelector = new FIXMessageSelector(cp);
        fixSelector.setEnablePartyRouting( true);
        fixSelector.setPartialConnectionPointMatching( true);
        Message oriMsg = new Message();
        MessageEvent me = new MessageEvent(this,oriMsg);

        //Should be selectable, since party routing matches
        oriMsg.setField("49", "Me");
        oriMsg.setField("56", "A");
        assertTrue(fixSelector.isSelected(me));

        // Still selectabled...
        oriMsg.setField("57", "B");
        // Adding tag 57 does not affect the party routing result.
        assertTrue(fixSelector.isSelected(me));

        //now not selectable since party routing no longer matches.
        oriMsg.setField("56", "B");
        assertFalse(fixSelector.isSelected(me));

    }

   /**
    * Every secondary selector must also select the event. Both null and an empty list behave as if
    * no secondary selectors were set.
    */
   public void testSecondarySelectors() throws Exception{
        // Let's use the basic setup from the test above, for party routing, except
        // that now we will have sub-selectors map on the 56 field.
        Party a = new Party("A");
        Party Me = new Party("Me");
        ConnectionPoint cp = new ConnectionPoint(a, Me);
        FIXMessageSelector fixSelector = new FIXMessageSelector(cp);
        fixSelector.setEnablePartyRouting( true);
        fixSelector.setPartialConnectionPointMatching( true);
        Message oriMsg = new Message();
        MessageEvent me = new MessageEvent(this,oriMsg);

        //Should be selectable, since party routing matches
        oriMsg.setField("49", "Me");
        oriMsg.setField("56", "A");
        assertTrue(fixSelector.isSelected(me));
        
        // Still selectable, but explicitly set no secondary selectors...
        fixSelector.setSecondarySelectorList(null);
        assertTrue(fixSelector.isSelected(me));
        
        // Still selectable, but explicitly set empty list of secondary selectors...
        fixSelector.setSecondarySelectorList(new ArrayList());
        assertTrue(fixSelector.isSelected(me));
        
        // Primary selectors still matching but same as secondary...
        List list = new ArrayList();
        // A single secondary selector agreeing with 56=A keeps the event selected.
        list.add(new TestSelector("A"));
        fixSelector.setSecondarySelectorList(list);
        assertTrue(fixSelector.isSelected(me));
        
        // Primary selector A matches, but secondary selector B doesn't
        List list1 = new ArrayList();
        list1.add(new TestSelector("A"));
        list1.add(new TestSelector("B"));
        fixSelector.setSecondarySelectorList(list1);
        // One failing secondary selector ("B") rejects the event even though the others match.
        assertFalse(fixSelector.isSelected(me));
        
        // Primary selector A matches, and secondary selector A also matches
        List list2 = new ArrayList();
        list2.add(new TestSelector("A"));
        list2.add(new TestSelector("A"));
        fixSelector.setSecondarySelectorList(list2);
        assertTrue(fixSelector.isSelected(me));

   }

}
