package com.melnebex.util.collection;

import junit.framework.TestCase;

/**
 * SmallIntSet unit tests.
 */
public class SmallIntSetTestCase extends TestCase {
  /**
   * Constructor for SmallIntSetTestCase.
   * 
   * @param name
   *          test name
   */
  public SmallIntSetTestCase(final String name) {
    super(name);
  }

  /**
   * Test clear.
   */
  public void testClear() {
    SmallIntSet s = new SmallIntSet();
    assertEquals(0, s.size());
    // 56 is held in the array and 1034 in the HashSet, so clear must empty both.
    s.add(56);
    s.add(1034);
    assertEquals(2, s.size());
    s.clear();
    assertEquals(0, s.size());
  }

  /**
   * Test add and contains.
   */
  public void testContains() {
    try {
      // create set
      SmallIntSet s = new SmallIntSet();
      // check
      assertFalse(s.contains(12));

      // add
      s.add(56);
      // add returns true only when 12 was absent.
      boolean added = s.add(12);
      s.add(7);
      assertTrue(added);

      // check
      assertTrue(s.contains(12));

      // re-add
      added = s.add(12);
      // Re-adding an existing value reports false.
      assertFalse(added);

      // check
      assertTrue(s.contains(12));
    }
    // unexpected exception
    catch (Exception e) {
      assertTrue("Unexpected Exception " + e, false);
    }
  }

  /**
   * Test add and remove.
   */
  public void testAddRemove() {
    try {
      // create set
      SmallIntSet s = new SmallIntSet();

      // add small value
      boolean added = s.add(56);
      // A second add of 56 below must leave the size at 1 and return false.
      assertEquals(1, s.size());
      assertTrue(added);

      // add small value again
      added = s.add(56);
      assertEquals(1, s.size());
      assertFalse(added);

      // add big value
      added = s.add(560000);
      // 560000 is past MAX_SMALL_INT, so this checks the HashSet path.
      assertEquals(2, s.size());
      assertTrue(added);

      // re-add large value, not added
      added = s.add(560000);
      assertEquals(2, s.size());
      assertFalse(added);

      // remove small value that was never added
      boolean removed = s.remove(99);
      // Removing absent values, 99 in the array range and 990000 outside it, must return false and
      // keep the size at 2.
      assertEquals(2, s.size());
      assertFalse(removed);

      // remove big value that was never added
      removed = s.remove(990000);
      assertEquals(2, s.size());
      assertFalse(removed);

      // remove small value
      removed = s.remove(56);
      assertEquals(1, s.size());
      assertTrue(removed);

      // remove removed small value
      removed = s.remove(56);
      // A second remove must not lower the count again.
      assertEquals(1, s.size());
      assertFalse(removed);

      // remove big value
      removed = s.remove(560000);
      assertEquals(0, s.size());
      assertTrue(removed);

      // remove removed big value
      removed = s.remove(560000);
      assertEquals(0, s.size());
      assertFalse(removed);
    }

    // unexpected exception
    catch (Exception e) {
      assertTrue("Unexpected Exception " + e, false);
    }

  }

  /**
   * Test big numbers in contains method.
   */
  public void testContainsBigNumbers() {
    try {
      // create set
      SmallIntSet s = new SmallIntSet();
      // check
      assertFalse(s.contains(120000));

      // add
      s.add(560000);
      // All values here are past MAX_SMALL_INT, so add and contains use only the HashSet.
      boolean added = s.add(120000);
      s.add(70000);
      assertTrue(added);

      // check
      assertTrue(s.contains(120000));

      // re-add
      added = s.add(120000);
      assertFalse(added);

      // check
      assertTrue(s.contains(120000));
    }
    // unexpected exception
    catch (Exception e) {
      assertTrue("Unexpected Exception " + e, false);
    }
  }

  /**
   * Check entry set contents.
   * 
   * @param s
   *          SmallIntSet to check
   * @return number of elements checked
   * @throws Exception
   *           if dectect error
   */
  private int checkEntries(final SmallIntSet s) throws Exception {
    int i = 0;
    int val;
    // Iterates the set itself; each element must be an Integer found by both contains overloads.
    for (Object element : s) {
      assertTrue(element instanceof Integer);
      val = ((Integer) element).intValue();
      assertTrue(s.contains(val));
      assertTrue(s.contains(element));
      i++;
    }
    return i;
  }

  /**
   * Test iterator.
   * 
   * @throws Exception
   *           if detect error
   */
  public void testIterator() throws Exception {

    SmallIntSet s = new SmallIntSet();

    // add some entries
    final int from = -10, to = 1034;
    // -10 to 1034 gives 1045 values: 1024 in the array and 21 in the HashSet. Removing 1023, the
    // last array slot, must leave 1044 as the iterator passes from array to HashSet.
    for (int i = from; i <= to; i++) {
      s.add(i);
    }

    // check
    assertEquals((to - from) + 1, checkEntries(s));

    // remove an entry
    s.remove(1023);

    // check
    assertEquals(to - from, checkEntries(s));

  }

  /**
   * Test performance.
   */
  public void testPerformance() {
    int numer = 30;
    long times = 1000000;
    try {
      LongMap ihash = new LongMap();
      SmallIntSet oh = new SmallIntSet();

      // Keys 0 to 87 in steps of 3 all fall in the array range; 0 hits and 99 to 102 miss.
      for (int ii = 0; ii < numer; ii++) {
        int ki = ii * 3;
        oh.add(ki);
        ihash.put(ki, "");
      }

      System.out.println("\nTiming");
      long start2 = System.currentTimeMillis();
      for (long i = 0; i < times; i++) {
        oh.contains(0);
        oh.contains(100);
        oh.contains(99);
        oh.contains(101);
        oh.contains(102);
      }
      long stop2 = System.currentTimeMillis();
      long diff2 = stop2 - start2;
      // Guards against dividing by zero when the loop ends within the clock's resolution.
      if (diff2 > 0) {
        System.out.println("Set: " + ((times * 1000) / (diff2)) + " contains per second");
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
        System.out.println("Hash: " + ((times * 1000) / (diff)) + " contains per second");
      }

    }
    // unexpected exception
    catch (Exception e) {
      // Turns any exception into a test failure that names it.
      assertTrue("Unexpected Exception " + e, false);
    }
  }
  
}
