package com.melnebex.util.collection;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Fast map implementation for int keys, the twin of SmallIntSet. Keys from 0
 * up to (but excluding) MAX_SMALL_INT are held in an array, so put, get,
 * containsKey and remove are constant time for them; other keys are held in a
 * HashMap. Keys seen as Objects must be Integers.
 */
public class SmallIntMap extends AbstractMap implements Serializable {

  /**
   * Constant indicating the maximum int key for storage in an array. Keys
   * larger than this will be held in a HashMap.
   */
  public static final int MAX_SMALL_INT = 1024;

  /**
   * Array of values for small int keys.
   */
  private Object[] values = new Object[MAX_SMALL_INT];

  /**
   * Marks which small int keys are set, so null values can be held.
   */
  private boolean[] set = new boolean[MAX_SMALL_INT];

  /**
   * HashMap implementation for larger keys.
   */
  private Map bigIntMap = new HashMap();

  /**
   * number of small keys in map.
   */
  private int nSmallElements = 0;

  /**
   * Put a value for an int key.
   * 
   * @param key
   *          the key
   * @param value
   *          the value
   * @return the previous value for the key, null if none
   */
  public final Object put(final int key, final Object value) {
    Object old;
    // small key
    if (key >= 0 && key < values.length) {
      old = values[key];
      values[key] = value;
      if (!set[key]) {
        set[key] = true;
        nSmallElements++;
      }
    }
    // big key
    else {
      old = bigIntMap.put(new Integer(key), value);
    }
    return old;
  }

  /**
   * Put a value for an Integer key.
   * 
   * @throws ClassCastException
   *           if key is not an Integer
   */
  public Object put(Object key, Object value) {
    return put(toInt(key), value);
  }

  /**
   * Get the value for an int key.
   * 
   * @param key
   *          the key
   * @return the value, null if none
   */
  public final Object get(final int key) {
    // small key
    if (key >= 0 && key < values.length) {
      return values[key];
    }
    // big key
    return bigIntMap.get(new Integer(key));
  }

  /**
   * Get the value for an Integer key.
   * 
   * @throws ClassCastException
   *           if key is not an Integer
   */
  public Object get(Object key) {
    return get(toInt(key));
  }

  /**
   * See if an int key is set.
   * 
   * @param key
   *          the key
   * @return true if key is set
   */
  public final boolean containsKey(final int key) {
    // small key
    if (key >= 0 && key < values.length) {
      return set[key];
    }
    // big key
    return bigIntMap.containsKey(new Integer(key));
  }

  /**
   * See if an Integer key is set.
   * 
   * @throws ClassCastException
   *           if key is not an Integer
   */
  public boolean containsKey(Object key) {
    return containsKey(toInt(key));
  }

  /**
   * Remove an int key.
   * 
   * @param key
   *          the key
   * @return the value removed, null if none
   */
  public final Object remove(final int key) {
    Object old;
    // small key
    if (key >= 0 && key < values.length) {
      old = values[key];
      values[key] = null;
      if (set[key]) {
        set[key] = false;
        nSmallElements--;
      }
    }
    // big key
    else {
      old = bigIntMap.remove(new Integer(key));
    }
    return old;
  }

  /**
   * Remove an Integer key.
   * 
   * @throws ClassCastException
   *           if key is not an Integer
   */
  public Object remove(Object key) {
    return remove(toInt(key));
  }

  /**
   * Clear all entries from the map.
   */
  public void clear() {
    for (int i = 0; i < values.length; i++) {
      values[i] = null;
      set[i] = false;
    }
    nSmallElements = 0;
    bigIntMap.clear();
  }

  public int size() {
    return nSmallElements + bigIntMap.size();
  }

  /**
   * Entries of small keys in ascending order, then entries of big keys in
   * HashMap order. The iterator does not support remove.
   */
  public Set entrySet() {
    return new AbstractSet() {
      public Iterator iterator() {
        return new Itr();
      }

      public int size() {
        return SmallIntMap.this.size();
      }
    };
  }

  private static int toInt(Object key) {
    if (!(key instanceof Integer)) {
      throw new ClassCastException("Not an Integer - " + key);
    }
    return ((Integer) key).intValue();
  }

  /**
   * Entry for a small key; setValue writes through to the map.
   */
  private class SmallEntry extends AbstractMap.SimpleEntry {
    SmallEntry(int key) {
      super(new Integer(key), values[key]);
    }

    public Object setValue(Object value) {
      values[((Integer) getKey()).intValue()] = value;
      return super.setValue(value);
    }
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
     * Iterator on big keys, not created until we get beyond small ones.
     */
    Iterator bigIterator = null;

    private Iterator getBigIterator() {
      if (bigIterator == null) {
        bigIterator = bigIntMap.entrySet().iterator();
      }
      return bigIterator;
    }

    public boolean hasNext() {
      while (cursor < set.length && !set[cursor]) {
        cursor++;
      }
      return cursor < set.length || getBigIterator().hasNext();
    }

    public Object next() {
      while (cursor < set.length && !set[cursor]) {
        cursor++;
      }
      if (cursor < set.length) {
        return new SmallEntry(cursor++);
      }
      // When both parts are exhausted, the HashMap iterator's
      // NoSuchElementException reaches the caller.
      return getBigIterator().next();
    }

    public void remove() {
      throw new UnsupportedOperationException("SmallIntMap iterator does not support iterator remove method");
    }
  }
}
