/*
 * Tests CachedList by wrapping ArrayList subclasses that the test controls. MyList sets the test's
 * baseGetOccurred flag on every read, so each assertion on that flag shows whether CachedList
 * served a get from its cache or from the base list. MyList2 keeps only a small string, so the
 * large arrays added in testMemoryUse are held only by the cache.
 */
package com.melnebex.util.collection;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * TestCase to verify CachedList behavior
 */
public class CachedListTestCase extends TestCase {
    // used to track whether the base method was called
    boolean baseGetOccurred;
    
    /**
     * Constructor
     * @param name the test name
     */
    public CachedListTestCase(String name) {
        super(name);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Test caching
     */
    public void testCaching() {
        try {
            // MyList is a static nested class, so it is given this test instance explicitly in
            // order to set its flag.
            MyList listBase = new MyList(this);
            CachedList list = new CachedList(listBase);

            // add(Object) stores the element in the cache under index size() before appending, so
            // the first get below is already a cache hit.
            list.add("John");
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            list.add("was");
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertFalse(baseGetOccurred);

            // Only the map is emptied, so each index is read from the base list once and then
            // served from the cache.
            list.clearCache();
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertTrue(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertTrue(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertFalse(baseGetOccurred);

            // remove(Object) clears the whole cache, so "was", now at index 0, must be read from
            // the base list.
            list.remove("John");
            baseGetOccurred = false;
            assertEquals("was", list.get(0));
            assertTrue(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(0));
            assertFalse(baseGetOccurred);

            // add(int, Object) clears the cache and then caches only the inserted element, so
            // "was", shifted to index 1, comes from the base list.
            list.add(0, "John");
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertTrue(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertFalse(baseGetOccurred);

            // Appending caches "here" at index 2 without clearing, so all three gets below are
            // hits.
            list.add("here");
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("here", list.get(2));
            assertFalse(baseGetOccurred);

            // The values are string literals that this class still references, so they stay
            // strongly reachable and the cache's soft references to them are not cleared.
            System.gc();
            baseGetOccurred = false;
            assertEquals("John", list.get(0));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("was", list.get(1));
            assertFalse(baseGetOccurred);

            baseGetOccurred = false;
            assertEquals("here", list.get(2));
            assertFalse(baseGetOccurred);

            // Removing through the list iterator moves the cached positions as well.
            Iterator iterator = list.listIterator();
            // The iterator comes from CachedList's inner view, whose remove calls
            // CachedList.remove(0); that clears the cache, so the next gets read the shifted
            // values from the base list.
            iterator.next();
            iterator.remove();
            assertEquals("was", list.get(0));
            assertEquals("here", list.get(1));
            
        } catch (Exception e) {
            assertTrue("Unexpected Exception " + e, false);
        }
    }

    /**
     * Test memory use
     */
    public void testMemoryUse() {
        try {
            final int numEntries = 4;
            Runtime r = Runtime.getRuntime();
            long originalMem = r.freeMemory();
            System.out.println("Free mem " + r.freeMemory() + " total "
                    + r.totalMemory() + " max " + r.maxMemory());
            // For example, with 400,000,000 bytes free, each of the four blocks is 100,000,000
            // bytes, so together they equal all the memory that was free at the start.
            int entrySize = (int) (originalMem / numEntries);

            ArrayList listBase = new MyList2(this);
            CachedList list = new CachedList(listBase);
            for (int i = 0; i < numEntries; i++) {
                // Only the cache refers to each block, so the collector may clear those soft
                // values under memory pressure; the printed count shows how many remain, and
                // nothing asserts on it.
                list.add(new byte[entrySize]);
                System.out.println("nCachedEntries " + list.getNumCachedEntries());
            }
            
            System.out.println("Free mem " + r.freeMemory() + " total "
                    + r.totalMemory() + " max " + r.maxMemory());
            
        } catch (Exception e) {
            assertTrue("Unexpected Exception " + e, false);
        }
    }
    
    /**
     * Private class to allow tests to change value of
     * baseGetOccurred when base method called
     */
    static class MyList extends ArrayList {
        private final CachedListTestCase testCase;
        
        MyList(CachedListTestCase testCase) {
            this.testCase = testCase;
        }
        
        /**
         * CachedList calls this only on a cache miss, so a true flag means the base list was read.
         */
        public Object get(int index) {
            testCase.baseGetOccurred = true;
            return super.get(index);
        }
    }

    /**
     * Override add to not add blocks of memory
     * to the base list. Make sure that the cache
     * is releasing its references.
     */
    static class MyList2 extends ArrayList {
        private final CachedListTestCase testCase;
        
        MyList2(CachedListTestCase testCase) {
            this.testCase = testCase;
        }

        /**
         * The block is never stored, but CachedList.add(Object) still caches it under the index it
         * took from size() beforehand: 0, 1, 2, then 3.
         */
        public boolean add(Object element) {
            super.add("nothing much");
            return false;
        }
    }

}
