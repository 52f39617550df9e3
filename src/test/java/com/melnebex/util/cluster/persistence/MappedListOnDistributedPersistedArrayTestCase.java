package com.melnebex.util.cluster.persistence;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class MappedListOnDistributedPersistedArrayTestCase extends TestCase 
{ 
    /**
     * Construct a test case with the specified name.
     *
     */
    public MappedListOnDistributedPersistedArrayTestCase (String name) {
        super (name);
    }

    /**
     * The same name is used by every test, and testPreExisting reopens the stored list under it,
     * so setUp must clear it for each test to start empty.
     */
    String NAME = "MappedListOnDistributedPersistedArray";

    MappedListOnDistributedPersistedArray testMap;
    Thread addThread;
        int threadAddIndex = 100;
    String threadAddString = "Thread added";
        long threadWait = 1000;

    Thread clearThread;

    /**
     * Set up for the test by resetting the MappedListOnDistributedPersistedArray.
     */
    public void setUp() {
        testMap = new MappedListOnDistributedPersistedArray(NAME);
        // Each test first asserts a size of 0, which holds only because entries persisted under
        // NAME by earlier tests are cleared here.
        testMap.clear(); // start at a known point

        // Sleeps threadWait ms before adding key threadAddIndex. A caller waiting threadWait+1000
        // ms is therefore already blocked when the entry arrives. An interrupted sleep is ignored,
        // so the put still happens.
        addThread = new Thread() {
            public void run() {
                            try {
                                    this.sleep(threadWait);
                            } catch(Exception ex) {}
                testMap.put(new Integer(threadAddIndex), threadAddString);
            }
        };

        // Uses the same delay as addThread, so the map is cleared while a caller is blocked
        // waiting beyond the last key.
        clearThread = new Thread() {
            public void run() {
                            try {
                                 this.sleep(threadWait);
                            } catch(Exception ex) {}
                testMap.clear();
            }
        };
    }

    /**
     * Close the MappedListOnDistributedPersistedArray opened by setUp.
     */
    public void tearDown() {
        testMap.close();
    }

    /**
     * Test the getEntryFrom method.
     *
     */
    public void testGetEntryFrom() {
        try {
            //
            // Populate the List
            //

            assertEquals(0, testMap.size());

            // Keys run from startIndex to nPuts-1, so 2..9 make 8 entries, and keys 0 and 1 are
            // absent.
            int nPuts = 10;
            int startIndex = 2;

            for(int i=startIndex; i<nPuts; i++) {
                testMap.put(new Integer(i), "Entry number " + i);
            }

            //
            // Retrieve from in the middle
            //

            int seekIndex = nPuts/2;

            // !wait
            Map.Entry entry = testMap.getEntryFrom(new Integer(seekIndex), -1);
            // Seek key 5 exists, so that exact key comes back.
            assertEquals(new Integer(seekIndex), entry.getKey());
            assertEquals("Entry number " + seekIndex, entry.getValue());

            //
            // Retrieve beyond the end of stream
            //

            // !wait
            entry = testMap.getEntryFrom(new Integer(nPuts+1), -1);
            // Key 11 is past the highest key, 9, and with no wait the result is null.
            assertNull(entry);

            // !wait - before the first entry
            entry = testMap.getEntryFrom(new Integer(1), -1);
            // Key 1 is absent, so the next key at or after it, 2, is returned.
            assertEquals(new Integer(startIndex), entry.getKey());
            assertEquals("Entry number " + startIndex, entry.getValue());

            // wait - before the first entry
            entry = testMap.getEntryFrom(new Integer(1), threadWait+1000);
            // A positive wait gives the same result when a matching entry already exists.
            assertEquals(new Integer(startIndex), entry.getKey());
            assertEquals("Entry number " + startIndex, entry.getValue());

            // add an entry after a delay
            addThread.start();

            // wait (until more stuff is added)
            entry = testMap.getEntryFrom(new Integer(nPuts+1), threadWait+1000);
            // Key 11 does not exist yet. The call waits up to 2000 ms and gets the entry addThread
            // adds after 1000 ms, key 100, even though that is far past the seek key.
            assertEquals(new Integer(threadAddIndex), entry.getKey());
            assertEquals(threadAddString, entry.getValue());

            clearThread.start();

            // wait (while the map is cleared)
            entry = testMap.getEntryFrom(new Integer(threadAddIndex+1), threadWait+1000);
            // The wait ends with null once the map is cleared, without any entry arriving.
            assertNull(entry);           
        }
        catch(Exception ex) {
            // Any exception fails the test, with its text in the message.
            assertTrue("Unexpected Exception " + ex, false);
        }

    }

    /**
     * Test getEntries method.
     *
     */
    public void testGetEntries() {
        try {
            List entries;

            //
            // Populate the List
            //

            assertEquals(0, testMap.size());

            int nPuts = 10;

            int startIndex = 2;

            for(int i=startIndex; i<nPuts; i++) {
                testMap.put(new Integer(i), "Entry number " + i);
            }

            //
            // Retrieve from in the middle
            //

            int seekIndex = nPuts/2;

            // Seeking from 5 returns keys 5..9, which is nPuts - seekIndex = 5 entries.
            entries = testMap.getEntriesFrom(new Integer(seekIndex), 0);
            assertEquals(nPuts - seekIndex, entries.size());

            //
            // Retrieve beyond the end of stream
            //

            // !wait
            entries = testMap.getEntriesFrom(new Integer(nPuts+1), 0);
            assertEquals(0, entries.size());

            // !wait - before the first entry
            entries = testMap.getEntriesFrom(new Integer(1), 0);
            // Starting from absent key 1 returns all of keys 2..9, 8 entries.
            assertEquals(nPuts - startIndex, entries.size());

            // wait - before the first entry
            entries = testMap.getEntriesFrom(new Integer(1), threadWait+1000);
            assertEquals(nPuts - startIndex, entries.size());

            // add an entry after a delay
            addThread.start();

            // wait (until more stuff is added)
            entries = testMap.getEntriesFrom(new Integer(nPuts+1), threadWait+1000);
            // Only key 100, added by addThread, lies past key 11.
            assertEquals(1, entries.size());
            Map.Entry entry = (Map.Entry)entries.get(0);
            assertEquals(new Integer(threadAddIndex), entry.getKey());
            assertEquals(threadAddString, entry.getValue());

            clearThread.start();

            // wait (while the map is cleared)
            entries = testMap.getEntriesFrom(new Integer(threadAddIndex+1), threadWait+1000);
            assertEquals(0, entries.size());
        }
        catch(Exception ex) {
            assertTrue("Unexpected Exception " + ex, false);
        }
    }

    /**
     * Test if there are existant entries which get picked up.
     *
     */
    public void testPreExisting() {
        assertEquals(0, testMap.size());

        // Populate
        int nPuts = 10;

        for(int i=0; i<nPuts; i++) {
            testMap.put(new Integer(i), "Entry number " + i);
        }

        // Replace some
        int nReplaces = 4;

        for(int i=0; i<nReplaces; i++) {
            testMap.put(new Integer(i), "Replaced entry number " + i);
        }

        // Remove some
        int nRemoves = 3;

        for(int i=0; i<nRemoves; i++) {
            // Removes keys 0, 2 and 4, giving 10 - 3 = 7 entries. Replacing keys 0..3 did not
            // change the size.
            testMap.remove(new Integer(i*2));
        }

        assertEquals(nPuts-nRemoves, testMap.size());

        //
        // Now let's try to recreate the MappedListOnDistributedPersistedArray
        //

        testMap.close();
        // A new instance with the same name must see the 7 entries persisted before close.
        testMap = new MappedListOnDistributedPersistedArray(NAME);
        assertEquals(nPuts-nRemoves, testMap.size());
    }


    /**
     * Test the map functionality
     *
     */
    public void testMap() {
        assertEquals(testMap.size(), 0);

        // Try to get some of the key values before there are any
        Object obj = testMap.get(1);
        assertNull(obj);

        // The put some elements
        String value = "Element 1";
        // put returns the previous value: null for a new key, and the old value on replacement.
        obj = testMap.put(new Integer(1), value);
        assertNull(obj);

        obj = testMap.get(new Integer(1));
        assertEquals(value, obj);

        // Now try to replace one of them
        String newValue = "New Element 1";
        obj = testMap.put(new Integer(1), newValue);
        assertEquals(value, obj);

        obj = testMap.get(new Integer(1));
        assertEquals(newValue, obj);

        // Some other checks
        assertEquals(testMap.size(), 1);


        // Try to anchor to -1
        Exception actualEx = null;

        try {
            obj = testMap.put(new Integer(-1), newValue);
        }
        catch(Exception ex) {
            actualEx = ex;
        }

        assertNotNull(actualEx);
        // Compares exact classes, so a subclass of IllegalArgumentException would fail this
        // assertion.
        assertEquals(illegalArgumentExceptionClass == null ? (illegalArgumentExceptionClass = classForName("java.lang.IllegalArgumentException")) : illegalArgumentExceptionClass, actualEx.getClass());

        // Try to add a non Integer index
        actualEx = null;

        try {
            // A non-Integer key must fail with exactly ClassCastException.
            obj = testMap.put("John", newValue);
        }
        catch(Exception ex) {
            actualEx = ex;
        }

        assertNotNull(actualEx);
        assertEquals(classCastExceptionClass == null ? (classCastExceptionClass = classForName("java.lang.ClassCastException")) : classCastExceptionClass, actualEx.getClass());
    }

    /**
     * Test the Iterators
     */
    public void testIterators() {
        assertEquals(0, testMap.size());

        // Populate
        int nPuts = 10;

        for(int i=0; i<nPuts; i++) {
            testMap.put(new Integer(i), "Entry number " + i);
        }

        // Check the values iterator
        Iterator iter = testMap.values().iterator();
        int n = 0;

        // Values, keys and entries are all expected in ascending key order.
        while(iter.hasNext()) {
            Object obj = iter.next();
            assertEquals("Entry number " + n, obj);
            n++;
        }

        assertEquals(nPuts, n);

        // Check the keys iterator
        iter = testMap.keySet().iterator();
        n = 0;

        while(iter.hasNext()) {
            Object obj = iter.next();
            assertEquals(new Integer(n), obj);
            n++;
        }

        assertEquals(nPuts, n);

        // Check the entries iterator
        iter = testMap.entrySet().iterator();
        n = 0;

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            assertEquals(new Integer(n), entry.getKey());
            assertEquals("Entry number " + n, entry.getValue());
            n++;
        }

        assertEquals(nPuts, n);

        // Try the range iterator from the beginning
        iter = testMap.entryIterator(new Integer(0));
        n = 0;

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            assertEquals("Entry number " + n, entry.getValue());
            n++;
        }

        assertEquals(nPuts, n);

        int startIndex = 3;

        // Try the iterator from the middle
        iter = testMap.entryIterator(new Integer(startIndex));
        n = 0;

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            assertEquals("Entry number " + (n+startIndex), entry.getValue());
            n++;
        }

        assertEquals(nPuts-startIndex, n);

        testMap.clear();
        assertEquals(0, testMap.size());

        for(int i=0; i<nPuts; i++) {
            // Only even keys, 0..18, are stored.
            testMap.put(new Integer(i*2), "Entry number " + (i*2));
        }

        assertEquals(nPuts, testMap.size());

        // Try to start in the middle
        startIndex = 5;

        // Try the iterator from the middle
        iter = testMap.entryIterator(new Integer(startIndex));
        n = 0;

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            // (n + (5+1)/2)*2 = (n+3)*2 gives 6, 8, ..., 18.
            assertEquals("Entry number " + ((n+(startIndex+1)/2)*2), entry.getValue());
            n++;
        }

        // 10 - 3 = 7 entries, keys 6 through 18.
        assertEquals(nPuts-(startIndex+1)/2, n);

    }

    static Class illegalArgumentExceptionClass;

    static Class classCastExceptionClass;

    /**
     * Loads a class by name for the cached static fields, and turns a missing class into
     * NoClassDefFoundError.
     */
    static Class classForName(String className) {
          try {
                return Class.forName(className);
          } catch(java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
          }
    }
}
