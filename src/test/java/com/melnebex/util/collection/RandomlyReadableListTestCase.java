/*
 * Checks RandomlyReadableList over a ten-string list. It tests chunked reads sized by the array,
 * repositioning with setPosition, and the skipping of reads while a quick state is unchanged since
 * a read reached the end. setUp builds a fresh list before each test and tearDown drops it, so
 * testQuickState replacing the field does not affect other tests.
 */
package com.melnebex.util.collection;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class RandomlyReadableListTestCase extends TestCase
{
    RandomlyReadableList randomlyReadableList = null;
    
    /**
     * A list whose quick state advances on every second call: getQuickState returns 0, 0, 1, 1, 2,
     * 2 as count runs 0 through 5, so each state value is seen by two consecutive reads.
     */
    static class ArrayListWithState extends ArrayList implements IHasQuickState
    {
        private int count;
        private final RandomlyReadableListTestCase owner;

        ArrayListWithState(RandomlyReadableListTestCase owner)
        {
            super();
            this.owner = owner;
            count = 0;      
        }

        public Object getQuickState() throws Exception
        {
            return new Integer((count++)/2);
        }
        
    }
    
    public RandomlyReadableListTestCase(String arg0)
    {
        super(arg0);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
        super.setUp();
        
        List list = new ArrayList();
        
        for (int i = 0; i < 10; i++) {
            list.add(Integer.toString(i));
        }
        
        randomlyReadableList = new RandomlyReadableList(list);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception
    {
        randomlyReadableList = null;
        
        super.tearDown();
    }
    
    public void testRead() {
        try
        {
            int rCount = 0;
            
            Object[] array = new Object[3];
            
            
            // Reads of three take "0" to "2" and then "3" to "5"; the twenty-slot read gets only
            // the remaining four, "6" to "9", because it stops at the list's end.
            randomlyReadableList.setPosition(0);
            rCount = randomlyReadableList.read(array);
            assertEquals(3, rCount);
            assertEquals("0", array[0]);
            
            rCount = randomlyReadableList.read(array);
            assertEquals(3, rCount);
            assertEquals("3", array[0]);
            
            Object[] array1 = new Object[20];
            
            rCount = randomlyReadableList.read(array1);
            assertEquals(4, rCount);
            assertEquals("6", array1[0]);
            
            // Position -1 moves to the end, so nothing is read; position 4 then leaves six
            // elements, "4" to "9".
            randomlyReadableList.setPosition(-1);
            
            rCount = randomlyReadableList.read(array1);
            assertEquals(0, rCount);
            
            randomlyReadableList.setPosition(4);
            
            rCount = randomlyReadableList.read(array1);
            assertEquals(6, rCount);
            assertEquals("4", array1[0]);
        }
        catch (Exception e)
        {
            // Any IOException from read or setPosition fails the test with its message.
            assertTrue("Unexpected Exception "+e,false);
        }
    }
    
    public void testQuickState() {
        
        try
        {
            // Because this list reports quick states, every read consults getQuickState before
            // taking elements.
            List list = new ArrayListWithState(this);
            
            for (int i = 0; i < 10; i++) {
                list.add(Integer.toString(i));
            }
            
            randomlyReadableList = new RandomlyReadableList(list);
            
            int rCount = 0;
            
            // A one-slot array makes each of the first two reads take a single element, leaving
            // eight.
            Object[] array = new Object[1];
            
            // States run 0, 0, 1, 1, 2, 2. An unchanged state does not stop a read while elements
            // are left: the first two reads see state 0 and take one element each.
            rCount = this.randomlyReadableList.read(array);
            assertEquals(1, rCount);
            rCount = randomlyReadableList.read(array);
            assertEquals(1, rCount);
            // The third read, state 1, reaches the end. The fourth sees the same state and skips
            // the element added since; the fifth sees state 2 and takes it.
            Object[] array1 = new Object[20];
            rCount = randomlyReadableList.read(array1);
            assertEquals(8, rCount);
            list.add("10");
            rCount = randomlyReadableList.read(array1);
            assertEquals(0, rCount);
            rCount = randomlyReadableList.read(array1);
            assertEquals(1, rCount);
            // A new position is read even though the state, 2, is unchanged.
            randomlyReadableList.setPosition(9);
            rCount = randomlyReadableList.read(array1);
            // Index 9 and the added index 10 remain, "9" and "10", giving two.
            assertEquals(2, rCount);
        }
        catch (Exception e)
        {
            assertTrue("Unexpected Exception "+e,false);
        }
        
        
    }
}
