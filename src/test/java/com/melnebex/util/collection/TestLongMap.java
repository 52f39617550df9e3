/*
 * Exercises LongMap, a map whose keys come back as Long, through JUnit 3 test methods that mostly
 * build their own local map. The bulk tests fill keys -10 through 10000 and walk the key and entry
 * views with two shared helpers. Those helpers check every key against containsKey in both int and
 * boxed form, and return a count that is compared with the number of puts. Smaller tests cover put
 * return values, get, containsKey and the size field. Two timing tests print operations per second
 * for LongMap and DummyLongMap without asserting on speed.
 */
package com.melnebex.util.collection;

import java.util.Iterator;
import java.util.Map;

import junit.framework.TestCase;

public class TestLongMap 
extends TestCase {
    private LongMap longMap = null;

    public TestLongMap() {
        super();
    }
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() 
    throws Exception {
        // setUp runs before every test method, so the longMap field starts as a new map each time.
        super.setUp();
        longMap = new LongMap();
    }
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() 
    throws Exception {
        longMap = null;
        super.tearDown();
    }
    public void testIndexFor() {
        // With a table length of 15 the test expects key 30 to land at index 14. The second call
        // uses a key near the top of the long range and expects the same index.
        int length = 15;
        long key = 30L;
        int expectedIndex = 14;
        int index = LongMap.indexFor(key, length);
        assertEquals( expectedIndex, index );
        key = Long.MAX_VALUE-1L;
        index = LongMap.indexFor(key, length);
        assertEquals( expectedIndex, index );
    }
    private int checkEntries( LongMap map 
    )
    throws Exception {
        int forLoopCount = 0;
        Map.Entry entry = null;
        Object key = null;
        Object value = null;
        int intKey = -1;
        // Each entry must carry a Long key whose int value, written as a decimal string, equals
        // the stored value, matching how testEntrySet fills the map. containsKey is checked with
        // both the primitive int and the boxed key.
        Iterator it = map.entrySet().iterator();
        while( it.hasNext() ) {
            entry = (Map.Entry)it.next();
            key = entry.getKey();
            assertTrue( key instanceof Long );
            intKey = ((Long)key).intValue();
            value = entry.getValue();
            assertEquals( Integer.toString(intKey), value );
            assertTrue( map.containsKey(intKey) );
            assertTrue( map.containsKey( key ) );
            ++forLoopCount;
        }
        // Returns the number of entries seen, so the caller can compare it with the number of
        // puts.
        return forLoopCount;
    }
    private int checkKeys( LongMap map 
    )
    throws Exception {
        int forLoopCount = 0;
        Object key = null;
        int intKey = -1;
        // Walks only the key view, with the same two containsKey checks as checkEntries but no
        // value check.
        Iterator it = map.keySet().iterator();
        while( it.hasNext() ) {
            key = it.next();
            assertTrue( key instanceof Long );
            intKey = ((Long)key).intValue();
            assertTrue( map.containsKey(intKey) );
            assertTrue( map.containsKey( key ) );
            ++forLoopCount;
        }
        return forLoopCount;
    }
    public void testKeySet() 
    throws Exception {
        int expectedEntryCount = 0;
        LongMap map = new LongMap();
        int start = -10;
        int stop = 10000;
        // The inclusive loop from -10 to 10000 inserts 10011 distinct keys, negative ones
        // included, so checkKeys must return 10011.
        for( int i=start; i<=stop; i+=1 ) {
            map.put(i, Integer.toString(i));
            ++expectedEntryCount;
        }
        assertEquals( expectedEntryCount, checkKeys( map ) );
    }
    public void testEntrySet() 
    throws Exception {
        int expectedEntryCount = 0;
        LongMap map = new LongMap();
        int start = -10;
        int stop = 10000;
        // Inserts the same 10011 keys as testKeySet, each value being the key's decimal string so
        // that checkEntries can match value to key.
        for( int i=start; i<=stop; i+=1 ) {
            map.put(i, Integer.toString(i));
            ++expectedEntryCount;
        }
        assertEquals( expectedEntryCount, checkEntries( map ) );
    }
    public void testGetPut() 
    {
        try {
            LongMap map = new LongMap();            
            assertFalse(map.containsKey(12L));
            map.put(56L,"56");
            // The first put of key 12 must return null because 12 was absent. The later put on the
            // same key must return the previous value, and get then sees the replacement.
            Object oldValue = map.put(12L, "12");
            map.put(7L,"7");
            assertNull(oldValue);
            assertTrue(map.containsKey(12L));
            assertEquals("12", map.get(12L));
            assertNotNull(map.put(12L, "12 again"));
            assertTrue(map.containsKey(12L));
            assertEquals("12 again", map.get(12L));
        } catch( Exception ex ) {
            // Any exception becomes a test failure that carries the exception text.
            assertTrue( "Unexpected Exception "+ex, false );
        }
    }
    public void testContains() 
    {
        try {
            LongMap map = new LongMap();            
            assertFalse(map.containsKey(12L));
            // Empty-string values keep containsKey apart from value content. A second put of "" on
            // key 12 must still return a non-null old value.
            map.put(56L,"");
            Object oldValue = map.put(12L, "");
            map.put(7L,"");
            assertNull(oldValue);
            assertTrue(map.containsKey(12L));
            assertNotNull(map.put(12L, ""));
            assertTrue(map.containsKey(12L));
        } catch( Exception ex ) {
            assertTrue( "Unexpected Exception "+ex, false );
        }
    }
    public void testAdd() 
    {
        LongMap map = new LongMap();
        // Reads the size field directly. Replacing the value of key 200 leaves it at 1, and only
        // the new key 201 raises it to 2.
        assertEquals(0, map.size);
        map.put(200L, "789");
        assertEquals(1, map.size);
        map.put(200L, "XYZ");
        assertEquals(1, map.size);
        map.put(201L, "XYZ");
        assertEquals(2, map.size);
    }
    public void testAddRemovePerformance() 
    {
        int count = 30;
        long numIterations = 10000000;
        try {
            // intHastable is also a LongMap, driven with int arguments in its loop instead of long
            // ones.
            LongMap intHastable = new LongMap();
            LongMap longMap = new LongMap();
            DummyLongMap dummyLongMap = new DummyLongMap();
            System.out.println("\nTiming");
            long start = System.currentTimeMillis();
            // Each pass puts and then removes the same two keys, so the keys put in one pass are
            // gone before the next.
            for( long i=0 ; i<numIterations; i+=1 ) {
                longMap.put(100L,"");
                longMap.put(777L,"");
                longMap.remove(100L);
                longMap.remove(777L);
            }
            long stop = System.currentTimeMillis();
            long elapsed = stop-start;
            // The elapsed check avoids dividing by zero when a loop finishes within the clock's
            // resolution. The rate counts loop iterations, each doing two puts and two removes:
            // 10,000,000 iterations in 2000 ms prints 5000000.
            if ( elapsed > 0L ) {
                System.out.println( "LongMap: "+(numIterations*1000L/elapsed)+
                    " add/removes per second" );
            }

            start = System.currentTimeMillis();
            for( long i=0 ; i<numIterations; i+=1 ) {
                intHastable.put( 100,"");
                intHastable.put(777,"");
                intHastable.remove(100);
                intHastable.remove(777);
            }
            stop = System.currentTimeMillis();
            elapsed = stop-start;
            if ( elapsed > 0L ) {
                System.out.println( "IntHashTable: "+(numIterations*1000L/elapsed)+
                    " add/removes per second" );
            }

            start = System.currentTimeMillis();
            for( long i=0 ; i<numIterations; i+=1 ) {
                dummyLongMap.put(100L,"");
                dummyLongMap.put(777L,"");
                dummyLongMap.remove(100L);
                dummyLongMap.remove(777L);
            }
            stop = System.currentTimeMillis();
            elapsed = stop-start;
            if ( elapsed > 0L ) {
                System.out.println( "DummyLongMap: "+(numIterations*1000L/elapsed)+
                    " add/removes per second" );
            }
        } catch( Exception ex ) {
            assertTrue( "Unexpected Exception "+ex, false );
        }
    }
    public void testContainsPerformance() 
    {
        int count = 30;
        long numIterations = 10000000;
        try {
            LongMap intHastable = new LongMap();
            LongMap longMap = new LongMap();
            DummyLongMap dummyLongMap = new DummyLongMap();
            // Inserts keys 0, 3, ..., 87, thirty multiples of three. Of the five probed keys only
            // 0 is present, while 99, 100, 101 and 102 are misses.
            for( int i=0; i<count; i+=1 ) {
                dummyLongMap.put(i*3,"");
                longMap.put(i*3,"");
                intHastable.put(i*3,"");
            }
            System.out.println("\nTiming");
            long start = System.currentTimeMillis();
            for( long i=0 ; i<numIterations; i+=1 ) {
                // The results are discarded; only the time the calls take is measured.
                longMap.containsKey(0L);
                longMap.containsKey(100L);
                longMap.containsKey(99L);
                longMap.containsKey(101L);
                longMap.containsKey(102L);
            }
            long stop = System.currentTimeMillis();
            long elapsed = stop-start;
            if ( elapsed > 0L ) {
                System.out.println( "LongMap: "+(numIterations*1000L/elapsed)+
                    " contains per second" );
            }
            start = System.currentTimeMillis();
            for( long i=0 ; i<numIterations; i+=1 ) {
                intHastable.containsKey(0);
                intHastable.containsKey(100);
                intHastable.containsKey(99);
                intHastable.containsKey(101);
                intHastable.containsKey(102);
            }
            stop = System.currentTimeMillis();
            elapsed = stop-start;
            if ( elapsed > 0L ) {
                System.out.println( "IntHashTable: "+(numIterations*1000L/elapsed)+
                    " contains per second" );
            }
            
            start = System.currentTimeMillis();
            for( long i=0 ; i<numIterations; i+=1 ) {
                // Uses the same five probes as the two loops above, so all three timings measure
                // identical lookups.
                dummyLongMap.containsKey(0L);   
                dummyLongMap.containsKey(100L);
                dummyLongMap.containsKey(99L);
                dummyLongMap.containsKey(101L);
                dummyLongMap.containsKey(102L);
            }
            stop = System.currentTimeMillis();
            elapsed = stop-start;
            if ( elapsed > 0L ) {
                System.out.println( "DummyLongMap: "+(numIterations*1000L/elapsed)+
                    " contains per second" );
            }
        } catch( Exception ex ) {
            assertTrue( "Unexpected Exception "+ex, false );
        }
    }
    public void testSerialization() 
    {
    }
}
