package com.melnebex.util.collection;

import java.util.Map;

import junit.framework.TestCase;

/**
 * SmallIntMap unit tests.
 */
public class SmallIntMapTestCase extends TestCase {
  /**
   * Constructor for SmallIntMapTestCase.
   * 
   * @param name
   *          test name
   */
  public SmallIntMapTestCase(final String name) {
    // Passes the test name to JUnit, which runs the matching test method.
    super(name);
  }

  /**
   * Check entry set contents.
   * 
   * @param map
   *          SmallIntMap to check
   * @return number of elements checked
   * @throws Exception
   *           if dectect error
   */
  private int checkEntries(final SmallIntMap map) throws Exception {
    int i = 0;
    Map.Entry entry;
    Object key, value;
    int keyInt;
    // Each entry must pair an Integer key with that key's decimal string, and be found by both the
    // int and the Object forms of containsKey.
    for (Object element : map.entrySet()) {
      entry = (Map.Entry) element;
      key = entry.getKey();
      assertTrue(key instanceof Integer);
      keyInt = ((Integer) key).intValue();
      // The check is that the stored value equals the key's decimal string, as put by the tests.
      assertEquals(Integer.toString(keyInt), (value = entry.getValue()));
      assertTrue(map.containsKey(keyInt));
      assertTrue(map.containsKey(key));
      i++;
    }
    return i;
  }

  /**
   * Check key set contents.
   * 
   * @param map
   *          SmallIntMap to check
   * @return number of elements checked
   * @throws Exception
   *           if detect error
   */
  private int checkKeys(final SmallIntMap map) throws Exception {
    int i = 0;
    for (Object element : map.keySet()) {
      assertTrue(element instanceof Integer);
      assertTrue(map.containsKey(((Integer) element).intValue()));
      assertTrue(map.containsKey(element));
      i++;
    }
    return i;
  }

  /**
   * Test key set.
   * 
   * @throws Exception
   *           if detect error
   */
  public void testKeySet() throws Exception {

    SmallIntMap map = new SmallIntMap();

    // add some entries
    final int from = -10, to = 1034;
    // From -10 to 1034 covers negative keys and keys on both sides of 1024, giving 1034 - (-10) +
    // 1 = 1045 entries; after removing 1023 the count must be 1044.
    for (int i = from; i <= to; i++) {
      map.put(i, Integer.toString(i));
    }

    // check
    assertEquals((to - from) + 1, checkKeys(map));

    // remove an entry
    map.remove(1023);

    // check
    assertEquals(to - from, checkKeys(map));

  }

  /**
   * Test entry set.
   * 
   * @throws Exception
   *           if detect error
   */
  public void testEntrySet() throws Exception {

    SmallIntMap map = new SmallIntMap();

    // add some entries
    final int from = -10, to = 1034;
    // Same range as testKeySet: 1045 entries, then 1044 after removing 1023, counted through the
    // entry set.
    for (int i = from; i <= to; i++) {
      map.put(i, Integer.toString(i));
    }

    // check
    assertEquals((to - from) + 1, checkEntries(map));

    // remove an entry
    map.remove(1023);

    // check
    assertEquals(to - from, checkEntries(map));

  }

  /**
   * Test getting and putting.
   */
  public void testGetPut() {
    try {
      // create map
      SmallIntMap map = new SmallIntMap();
      // test
      assertFalse(map.containsKey(12));

      // add
      map.put(56, "56");
      // put returns the previous value, so null here means 12 was absent before.
      Object oldValue = map.put(12, "12");
      map.put(7, "7");
      assertNull(oldValue);

      // test
      assertTrue(map.containsKey(12));
      assertEquals("12", map.get(12));

      // modify
      assertNotNull(map.put(12, "12 again"));

      // test
      assertTrue(map.containsKey(12));
      assertEquals("12 again", map.get(12));
    }
    // unexpected exception
    catch (Exception e) {
      // Turns any exception into a test failure that names it.
      assertTrue("Unexpected Exception " + e, false);
    }
  }

  /**
   * Test add and contains.
   */
  public void testContains() {
    try {
      // create map
      SmallIntMap map = new SmallIntMap();
      // test
      assertFalse(map.containsKey(12));

      // add
      map.put(56, "");
      // Values are empty strings, so only key presence and the put return value are checked.
      Object oldValue = map.put(12, "");
      map.put(7, "");
      assertNull(oldValue);

      // test
      assertTrue(map.containsKey(12));

      // modify
      assertNotNull(map.put(12, ""));

      // test
      assertTrue(map.containsKey(12));
    }
    // unexpected exception
    catch (Exception e) {
      assertTrue("Unexpected Exception " + e, false);
    }
  }

  
  /**
   * Test performance.
   */
  public void testPerformance() {
    int numer = 30;
    long times = 1000000;
    try {
      LongMap ihash = new LongMap();
      SmallIntMap oh = new SmallIntMap();

      // Keys are 0, 3, ... 87, so probing 0 hits and 99 to 102 all miss.
      for (int ii = 0; ii < numer; ii++) {
        int ki = ii * 3;
        oh.put(ki, "");
        ihash.put(ki, "");
      }

      System.out.println("\nTiming");
      long start2 = System.currentTimeMillis();
      for (long i = 0; i < times; i++) {
        oh.containsKey(0);
        oh.containsKey(100);
        oh.containsKey(99);
        oh.containsKey(101);
        oh.containsKey(102);
      }
      long stop2 = System.currentTimeMillis();
      long diff2 = stop2 - start2;
      // Guards against dividing by zero when the loop ends within the clock's resolution. times
      // counts loops and diff is in milliseconds: 1,000,000 loops over 250 ms prints 4000000.
      if (diff2 > 0) {
        System.out.println("SmallIntMap: " + ((times * 1000) / (diff2)) + " contains per second");
      }

      long start = System.currentTimeMillis();
      for (long i = 0; i < times; i++) {
        ihash.containsKey(0);
        ihash.containsKey(100);
        ihash.containsKey(99);
        ihash.containsKey(101);
        ihash.containsKey(102);
      }
      long stop = System.currentTimeMillis();
      long diff = stop - start;
      if (diff > 0) {
        System.out.println("IntHashTabl: " + ((times * 1000) / (diff)) + " contains per second");
      }

    }
    // unexpected exception
    catch (Exception e) {
      assertTrue("Unexpected Exception " + e, false);
    }
  }

}
