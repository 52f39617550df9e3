package com.melnebex.util.collection;

import org.apache.commons.collections.map.ReferenceMap;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements a caching version of the List interface. The class
 * internally maintains both a List and a Map. The Map holds
 * "soft" references to objects returned for "get" requests.
 * Subsequent "get" requests first check the Map to see if a 
 * cached value is available. 
 * <p>
 * As with all SoftReferences there is no guarantee that they
 * will be returned (or not) except to say that for most implementations 
 * the referent (the object requested) will be returned if there
 * are no memory constraints.
 * <p>
 */
public class CachedList implements List {
    // the underlying cache
    private Map     cache = new ReferenceMap();
    // the underlying list
    private List    list;
    // a view that changes the list through this class, so its iterators and sublists keep the
    // cache in step
    private List    view = new AbstractList() {
        public Object get(int index) {
            return CachedList.this.get(index);
        }
        public int size() {
            return CachedList.this.size();
        }
        public Object set(int index, Object element) {
            return CachedList.this.set(index, element);
        }
        public void add(int index, Object element) {
            CachedList.this.add(index, element);
        }
        public Object remove(int index) {
            return CachedList.this.remove(index);
        }
    };
    
    /**
     * @param list the list object to cache
     */
    public CachedList(List list) {
        // The list is held, not copied. Only changes made through this class keep the cache in
        // step with it.
        this.list = list;
    }

    /**
     * Clear the cache but not the list. Subsequent gets will
     * return to querying the underlying list.
     */
    public void clearCache() {
        cache.clear();    
    }
    
    /**
     * @return the current number of entries cached
     */
    public long getNumCachedEntries() {
        return cache.size();    
    }
    
    /**
     * See List.add(int, Object).
     */
    public void add(int index, Object element) {
        // Inserting shifts every later index up by one, so all cached positions are stale. Only
        // the new element is cached afterwards.
        cache.clear();
        list.add(index, element);
        // Null elements are never cached, because get treats a null from the cache as a miss.
        if (element != null) {
            cache.put(new Integer(index), element);
        }
    }

    /**
     * See List.add(Object).
     */
    public boolean add(Object element) {
        // size() is read before list.add, so the key is the new element's index. With 2 elements
        // already present it is cached under 2. Earlier positions do not move, so the cache is
        // kept.
        int index = size();
        boolean ret = list.add(element);
        if (element != null) {
            cache.put(new Integer(index), element);
        }
        return ret;
    }

    /**
     * See List.addAll(Collection).
     */
    public boolean addAll(Collection collection) {
        // Appending leaves existing elements where they are, so cached positions stay valid.
        return list.addAll(collection);
    }

    /**
     * See List.addAll(int, Collection).
     */
    public boolean addAll(int index, Collection collection) {
        // Insertion shifts later elements, so every cached index is dropped.
        cache.clear();
        return list.addAll(index, collection);
    }

    /**
     * See List.clear().
     */
    public void clear() {
        cache.clear();
        list.clear();
    }

    /**
     * See List.get(int).
     */
    public Object get(int index) {
        Integer i = new Integer(index);
        Object ret = cache.get(i);
        // A null means the index was never cached, its referent was reclaimed, or the element is
        // null. In all three cases the lookup falls back to the list.
        if (ret == null) {
            ret = list.get(index);
            if (ret != null) {
                cache.put(i, ret);
            }
        }
        return ret;
    }

    /**
     * See List.remove(int).
     */
    public Object remove(int index) {
        // Removal shifts later elements down, so cached indices would point at the wrong elements.
        cache.clear();
        return list.remove(index);
    }

    /**
     * See List.remove(Object).
     */
    public boolean remove(Object o) {
        cache.clear();
        return list.remove(o);
    }

    /**
     * See List.removeAll(Collection).
     */
    public boolean removeAll(Collection collection) {
        cache.clear();
        return list.removeAll(collection);
    }

    /**
     * See List.retainAll(Collection).
     */
    public boolean retainAll(Collection collection) {
        cache.clear();
        return list.retainAll(collection);
    }

    /**
     * See List.set(int, Object).
     */
    public Object set(int index, Object element) {
        Object ret = list.set(index, element);
        if (element != null) {
            cache.put(new Integer(index), element);
        } else {
            cache.remove(new Integer(index));
        }
        return ret;
    }

    /**
     * See List.size().
     */
    public int size() {
        return list.size();
    }

    /**
     * See List.isEmpty().
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * See List.contains(Object).
     */
    public boolean contains(Object o) {
        return list.contains(o);
    }

    /**
     * See List.iterator().
     */
    public Iterator iterator() {
        return view.iterator();
    }

    /**
     * See List.toArray().
     */
    public Object[] toArray() {
        return list.toArray();
    }

    /**
     * See List.toArray(Object[]).
     */
    public Object[] toArray(Object[] array) {
        return list.toArray(array);
    }

    /**
     * See List.containsAll(Collection).
     */
    public boolean containsAll(Collection collection) {
        return list.containsAll(collection);
    }

    /**
     * See List.equals(Object).
     */
    public boolean equals(Object o) {
        return list.equals(o);
    }

    /**
     * See List.indexOf(Object).
     */
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    /**
     * See List.lastIndexOf(Object).
     */
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    /**
     * See List.listIterator().
     */
    public ListIterator listIterator() {
        return view.listIterator();
    }

    /**
     * See List.listIterator(int).
     */
    public ListIterator listIterator(int index) {
        return view.listIterator(index);
    }

    /**
     * See List.subList(int, int).
     */
    public List subList(int fromIndex, int toIndex) {
        return view.subList(fromIndex, toIndex);
    }
}
