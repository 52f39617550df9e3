package com.melnebex.util.collection;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Fast collection implementation for a set of int values. Values from 0 up to
 * (but excluding) MAX_SMALL_INT are held in an array, so add, contains and
 * remove are constant time for them; other values are held in a HashSet.
 */
public class SmallIntSet extends AbstractSet implements Serializable {

  /**
   * Fixed so previously serialized sets stay readable; changing it makes them fail to deserialize.
   */
  private static final long serialVersionUID = -5481555011061137871L;

  /**
   * Constant indicating the maximum int value for storage in an array. Values
   * larger than this will be held in a HashSet. This value is public so users
   * can know the dividing line for performance.
   */
  public static final int MAX_SMALL_INT=1024;

  /**
   * Array implementation for small int values.
   */
  private boolean[] arr = new boolean[MAX_SMALL_INT];

  /**
   * HashSet implementation for larger values.
   */
  private Set bigIntSet = new HashSet();

  /**
   * number of small elements in list.
   */
  private int nSmallElements = 0;

  /**
   * Construct with no entries.
   */
  public SmallIntSet() {
    // clear array
    for (int i = 0; i < arr.length; i++) {
      arr[i] = false;
    }
  }

  /**
   * Construct with existing array of ints.
   * 
   * @param sIntArr
   *          array
   */
  public SmallIntSet(final int[] sIntArr) {
    // this() runs first so the array exists before values are added; duplicates in sIntArr are
    // stored once.
    this();
    for (int i = 0; i < sIntArr.length; i++) {
      add(sIntArr[i]);
    }
  }

  /**
   * Set an int value in.
   * 
   * @param value
   *          the value to set
   * @return true if value was not set previously
   */
  public final boolean add(final int value) {
    // Negative values and values of arr.length or more take the HashSet path; e.g. -1 and 1024 are
    // boxed, while 0 and 1023 use the array.
    boolean set;
    // small value
    if (value >= 0 && value < arr.length) {
      // set is true only when the slot flips from false to true, so repeated adds never inflate
      // nSmallElements.
      set = !arr[value];
      arr[value] = true;
      if (set) {
        nSmallElements++;
      }
    }
    // big value
    else {
      set = bigIntSet.add(new Integer(value));
    }
    return set;
  }

  /**
   * Set an integer value.
   * 
   * @param value
   *          the value to set
   * @return true if the value was not there previously
   */
  public boolean add(Object value) {
    // instanceof is false for null, so null raises ClassCastException here, as in contains and
    // remove.
    if (!(value instanceof Integer)) {
      throw new ClassCastException("Not an Integer - " + value);
    }
    return add(((Integer) value).intValue());
  }

  /**
   * Clear all entries from the list.
   */
  public void clear() {
    for (int i = 0; i < arr.length; i++) {
      arr[i] = false;
    }
    // The count is reset along with the array; size relies on the two agreeing.
    nSmallElements = 0;
    bigIntSet.clear();
  }

  /**
   * See if a value is set.
   * 
   * @param value
   *          the value to check
   * @return true if value is set
   */
  public final boolean contains(final int value) {
    boolean set;
    // small value
    if (value >= 0 && value < arr.length) {
      set = arr[value];
    }
    // big value
    else {
      set = bigIntSet.contains(new Integer(value));
    }
    return set;
  }

  /**
   * See if a value is set.
   * 
   * @param value
   *          the value to check - must be an Integer, otherwise
   *          ClassCastException
   * @return true if value is set
   * @throws ClassCastException
   *           if value is not an Integer
   */
  public boolean contains(Object value) {
    if (!(value instanceof Integer)) {
      throw new ClassCastException("Not an Integer - " + value);
    }
    return contains(((Integer) value).intValue());
  }

  /**
   * Unset an int value.
   * 
   * @param value
   *          the value to unset
   * @return true if value was set previously
   */
  public final boolean remove(final int value) {
    boolean notSet;
    // small value
    if (value >= 0 && value < arr.length) {
      // The count drops only if the slot was set, so removing an absent small value leaves size
      // unchanged.
      notSet = arr[value];
      arr[value] = false;
      if (notSet) {
        nSmallElements--;
      }
    }
    // big value
    else {
      notSet = bigIntSet.remove(new Integer(value));
    }
    return notSet;
  }

  /**
   * Unset an integer value.
   * 
   * @param value
   *          the value to remove
   * @return true if value existed previously
   */
  public boolean remove(final Object value) {
    if (!(value instanceof Integer)) {
      throw new ClassCastException("Not an Integer - " + value);
    }
    return remove(((Integer) value).intValue());
  }

  public Iterator iterator() {
    return new Itr();
  }

  /**
   * Implementation of Itr.
   */
  private class Itr implements Iterator {
    /**
     * current cursor position.
     */
    int cursor = 0;

    /**
     * Iterator on big values, not created until we get beyond small ones.
     */
    Iterator bigIterator = null;

    /**
     * Get iterator for big values, create first if necessary.
     * 
     * @return big value iterator
     */
    private Iterator getBigIterator() {
      // Created only once the small values are used up.
      if (bigIterator == null) {
        bigIterator = bigIntSet.iterator();
      }
      return bigIterator;
    }

    /**
     * Leaves cursor on the next set slot without consuming it, so repeated hasNext calls skip
     * nothing; once cursor reaches arr.length the small scan is never entered again.
     */
    public boolean hasNext() {
      boolean bool = false;

      // try small set
      if (cursor >= 0 && cursor < arr.length) {
        while (cursor < arr.length && !arr[cursor]) {
          cursor++;
        }
        bool = cursor < arr.length;
      }

      // no more small values, try big set
      if (!bool) {
        bool = getBigIterator().hasNext();
      }

      return bool;
    }

    /**
     * Repeats the scan so next works without a prior hasNext. Small values come in ascending
     * order, then big values in HashSet order.
     */
    public Object next() {
      Object obj = null;

      // try small set
      if (cursor >= 0 && cursor < arr.length) {
        while (cursor < arr.length && !arr[cursor]) {
          cursor++;
        }
        if (cursor < arr.length) {
          obj = new Integer(cursor);
          cursor++;
        }
      }

      // no more small values, try big set
      if (obj == null) {
        // When both parts are exhausted, the HashSet iterator's NoSuchElementException reaches the
        // caller.
        obj = getBigIterator().next();
      }

      return obj;
    }

    /**
     * Inherited operations that remove through the iterator, such as retainAll, also throw when
     * they need to remove an element.
     */
    public void remove() {
      throw new UnsupportedOperationException("SmallIntSet iterator does not support iterator remove method");
    }
  }

  public int size() {
    // Sums both parts without scanning the array.
    return nSmallElements + bigIntSet.size();
  }
}
