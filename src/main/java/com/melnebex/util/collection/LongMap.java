package com.melnebex.util.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A hash map that uses a long as the key for the set
 */
public class LongMap extends AbstractMap implements ILongMap, Cloneable, Serializable
{

    /**
	 * The default initial capacity - MUST be a power of two.
	 */
	static final int DEFAULT_INITIAL_CAPACITY = 16;

	/**
	 * The maximum capacity, used if a higher value is implicitly specified by
	 * either of the constructors with arguments. MUST be a power of two <=
	 * 1<<30.
	 */
	static final int MAXIMUM_CAPACITY = 1 << 30;

	/**
	 * The load factor used when none specified in constructor.
	 */
	static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * The table, resized as necessary. Length MUST Always be a power of two.
	 */
	transient MapEntry[] table;

	/**
	 * The number of key-value mappings contained in this map.
	 */
	transient int size;

	/**
	 * The next size value at which to resize (capacity * load factor).
	 * @serial
	 */
	int threshold;

	/**
	 * The load factor for the hash table.
	 *
	 * @serial
	 */
	final float loadFactor;

	/**
	 * The number of times this LongMap has been structurally modified
	 * Structural modifications are those that change the number of mappings in
	 * the LongMap or otherwise modify its internal structure (e.g.,
	 * rehash). This field is used to make iterators on Collection-views of the
	 * LongMap fail-fast. (See ConcurrentModificationException).
	 */
	transient volatile int modCount;
	
	// Views

	private transient Set entrySet = null;
    private transient volatile Set keySet = null;
    private transient volatile Collection values = null;
    private transient Object freeListMutex = new Object();
    private transient MapEntry freeList = null;
    private boolean reuseEntries = false;
    private static final long serialVersionUID = -2902804839589425871L;
    
    /**
	 * Constructs an empty <tt>ILongMap</tt> with the specified initial
	 * capacity and load factor.
	 *
	 * @param  initialCapacity The initial capacity.
	 * @param  loadFactor      The load factor.
	 * @exception IllegalArgumentException if the initial capacity is negative or
	 *            the load factor is nonpositive.
	 */
	public LongMap(int initialCapacity, float loadFactor) {
		// Negative capacities are rejected and oversized ones are clamped to MAXIMUM_CAPACITY. The
		// result is then rounded up to a power of two so indexFor can mask instead of divide.
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal initial capacity: " +
											   initialCapacity);
		// Find a power of 2 >= initialCapacity
        int capacity = initialCapacity;
		if (capacity > MAXIMUM_CAPACITY)
			capacity = MAXIMUM_CAPACITY;
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal load factor: " +
											   loadFactor);

		// Doubling from 1 gives the smallest power of two not below the request: 20 becomes 32, 16
		// stays 16, and 0 gives a single bucket.
		int internalCapacity = 1;
		while (internalCapacity < capacity)
			internalCapacity <<= 1;
		this.loadFactor = loadFactor;
		// With 32 buckets and load factor 0.75 the threshold is 24; put grows the table once size
		// reaches it.
		threshold = (int)(internalCapacity * loadFactor);
		table = new MapEntry[internalCapacity];
		init();
	}

	/**
	 * Constructs an empty <tt>ILongMap</tt> with the specified initial
	 * capacity and the default load factor (0.75).
	 *
	 * @param  initialCapacity The initial capacity .
	 * @exception IllegalArgumentException if the initial capacity is negative.
	 */
	public LongMap(final int initialCapacity) {
		this(initialCapacity, DEFAULT_LOAD_FACTOR);
	}

	/**
	 * Constructs an empty <tt>ILongMap</tt> with the default initial capacity
	 * (16) and the default load factor (0.75).
	 */
	public LongMap() {
		loadFactor = DEFAULT_LOAD_FACTOR;
		threshold = (int)(DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
		table = new MapEntry[DEFAULT_INITIAL_CAPACITY];
		init();
	}
	
	public LongMap(final Map map) {
		// Sizes the table so the copied entries fit without a resize, because putAllForCreate
		// never resizes. For example, 100 entries give 100 / 0.75 + 1 = 134, rounded up to 256
		// buckets. Every key of the source map must be a Long.
		this(Math.max((int) (map.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY), DEFAULT_LOAD_FACTOR);
		putAllForCreate(map);
	}

	/**
	 * Takes an entry from the free list when reuse is on and one is available. Key, value and next
	 * are all overwritten so nothing from its earlier use survives; otherwise a new entry is
	 * allocated.
	 */
	private MapEntry makeEntry(final long key, final Object value, final MapEntry next) {
		MapEntry result;
		
		if (reuseEntries == true && freeList != null) {
		    synchronized (freeListMutex)
            {
		        result = freeList;
		        freeList = result.next;		        
		        result.key = key;
                result.value = value;
                result.next = next;
            }
		}
		else {
		    result = new MapEntry(key, value, next);  
		}
		
		return result;
	}

	/**
	 * Removes all mappings from this map.
	 */
	public void clear() {
		// Bumping modCount makes any open iterator fail on its next step. Cleared entries are not
		// added to the free list, and the table keeps its current length.
		modCount++;
		final MapEntry[] globalTable = table;
		final int tableLength = globalTable.length;
		for (int j = 0; j < tableLength; j++)
			globalTable[j] = null;	// help gc		
		
		size = 0;
	}

	/**
	 * Returns a shallow copy of this <tt>ILongMap</tt> instance: the keys and
	 * values themselves are not cloned.
	 *
	 * @return a shallow copy of this map.
	 */
	public Object clone() {
		// super.clone copies the table reference, so the clone gets its own empty table of the
		// same length and is refilled from this map; otherwise both would share buckets. Views,
		// free list and mutex are reset because they belong to the original. The catch is empty
		// because this class implements Cloneable.
		LongMap clone = null;
        try { 
            clone = (LongMap)super.clone(); 
        } catch(CloneNotSupportedException e) {
        }

        clone.table = new MapEntry[table.length];
		clone.entrySet = null;
		clone.keySet = null;
		clone.values = null;
		clone.freeList = null;
		clone.freeListMutex = new Object();
		clone.modCount = 0;
		clone.size = 0;
		clone.init();
		clone.putAllForCreate(this);
		return clone;
	}

	/**
	 * Returns <tt>true</tt> if this map contains a mapping for the specified
	 * key.
	 *
	 * @param  key The key whose presence in this map is to be tested
	 * @return <tt>true</tt> if this map contains a mapping for the specified
	 * key.
	 */
	public boolean containsKey(final long key) {
		// The bucket is chosen from the low bits of the key alone, with no extra mixing.
		final int hashCode = indexFor(key, table.length);
		MapEntry e = table[hashCode];
		while (e != null) {
			if (e.key == key)
				return true;
			e = e.next;
		}
		return false;
	}

    /**
     * Unlike the primitive overloads, the Object overloads throw NullPointerException for null and
     * ClassCastException for non-Long keys, rather than returning false or null.
     */
    public boolean containsKey(Object key) { 
        if(key == null) throw new NullPointerException("Null keys are not supported");
        if(key instanceof Long == false) throw new ClassCastException("Key must be Long. Was "+key.getClass());
        
        return containsKey(((Long)key).longValue());
        
    }
	
	/**
	 * Returns <tt>true</tt> if any key is mapped to <tt>null</tt>.
	 */
	private boolean containsNullValue() {
		final MapEntry[] tab = table;
		for (int i = 0; i < tab.length; i++)
			for (MapEntry e = tab[i]; e != null; e = e.next)
				if (e.value == null)
					return true;
		return false;
	}

	/**
	 * Returns <tt>true</tt> if this map maps one or more keys to the specified
	 * value.
	 *
	 * @param value value whose presence in this map is to be tested.
	 * @return <tt>true</tt> if this map maps one or more keys to the specified
	 * value.
	 */
	public boolean containsValue(final Object value) {
		if (value == null)
			return containsNullValue();

		final MapEntry[] tab = table;
		for (int i = 0; i < tab.length; i++)
			for (MapEntry e = tab[i]; e != null; e = e.next)
				if (value.equals(e.value))
					return true;
		return false;
	}

	/**
	 * Returns a collection view of the mappings contained in this map. Each
	 * element in the returned collection is a <tt>MapEntry</tt>. The
	 * collection is backed by the map, so changes to the map are reflected in
	 * the collection, and vice-versa. The collection supports element removal,
	 * which removes the corresponding mapping from the map, via the
	 * <tt>Iterator.remove</tt>, <tt>Collection.remove</tt>, <tt>removeAll</tt>,
	 * <tt>retainAll</tt>, and <tt>clear</tt> operations. It does not support the
	 * <tt>add</tt> or <tt>addAll</tt> operations.
	 *
	 * @return a collection view of the mappings contained in this map.
	 */
	public Set entrySet() {
        Set es = entrySet;
		
        return (es != null ? es : (entrySet = new EntrySet(this)));
	}

	/**
	 * Returns the value to which this map maps the specified key. Returns
	 * <tt>null</tt> if the map contains no mapping for this key. A return
	 * value of <tt>null</tt> does not <i>necessarily</i> indicate that the map
	 * contains no mapping for the key; it's also possible that the map
	 * explicitly maps the key to <tt>null</tt>. The containsKey operation may
	 * be used to distinguish these two cases.
	 *
	 * @return the value to which this map maps the specified key.
	 * @see #put(java.lang.Object, java.lang.Object)
	 */
	public Object get(final long key) {
		final int hashCode = indexFor(key, table.length);
		MapEntry e = table[hashCode];
		while (e != null) {
			if (e.key == key)
				return e.value;
			e = e.next;
		}
		return null;
	}

    public Object get(Object key) { 
        if(key == null) throw new NullPointerException("Null keys are not supported");
        if(key instanceof Long == false) throw new ClassCastException("Key must be Long. Was "+key.getClass());
        
        return get(((Long)key).longValue());
        
    }
	
	/**
	 * Looks up the entry for the specified key, or <tt>null</tt> if there is
	 * none.
	 */
	MapEntry getEntry(final long key) {
		final int hashCode = indexFor(key, table.length);
		MapEntry e = table[hashCode];
		while (e != null && e.key != key)
			e = e.next;
		return e;
	}

	/**
	 * Returns an index for the supplied hash code and index length
	 */
	static int indexFor(final long hashCode, final int length) {
		// Masking equals modulo only because length is a power of two. With 16 buckets, key 37
		// lands in 37 & 15 = 5 and key -1 in 15. Keys differing only above the low bits, such as 0
		// and 1L << 32, share bucket 0.
		return (int)(hashCode & (length - 1));
	}

	/**
	 * Initialization hook for subclasses. This method is called in all
	 * constructors and pseudo-constructors (clone, readObject) after LongMap
	 * has been initialized but before any entries have been inserted.
	 */
	void init() {
	}

	/**
	 * Returns <tt>true</tt> if this map contains no key-value mappings.
	 *
	 * @return <tt>true</tt> if this map contains no key-value mappings.
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	public boolean isReuseEntries() {
		return reuseEntries;
	}

	/**
	 * Returns a set view of the keys contained in this map. The set is backed
	 * by the map, so changes to the map are reflected in the set, and
	 * vice-versa. The set supports element removal, which removes the
	 * corresponding mapping from this map, via the <tt>Iterator.remove</tt>,
	 * <tt>Set.remove</tt>, <tt>removeAll</tt>, <tt>retainAll</tt>, and
	 * <tt>clear</tt> operations. It does not support the <tt>add</tt> or
	 * <tt>addAll</tt> operations.
	 *
	 * @return a set view of the keys contained in this map.
	 */
	public Set keySet() {
		final Set ks = keySet;
		return (ks != null ? ks : (keySet = new KeySet(this)));
	}

	Iterator newEntryIterator() {
		return new EntryIterator();
	}

	Iterator newKeyIterator() {
		return new KeyIterator();
	}

	Iterator newValueIterator() {
		return new ValueIterator();
	}

    /**
     * Associates the specified value with the specified key in this map. If the
     * map previously contained a mapping for this key, the old value is
     * replaced.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return previous value associated with specified key, or <tt>null</tt>
     *         if there was no mapping for key. A <tt>null</tt> return can
     *         also indicate that the map previously associated <tt>null</tt>
     *         with the specified key.
     */
    public Object put(final long key, final Object value) {
		// Replacing the value of an existing key is not a structural change, so modCount is left
		// alone and iterators stay valid.
		final int hashCode = indexFor(key, table.length);
		MapEntry e = table[hashCode];
		while (e != null) {
			if (e.key == key) {
				final Object oldValue = e.value;
				e.value = value;
				return oldValue;
			}
			e = e.next;
		}

		modCount++;

        MapEntry entry = null;
        
        // Same free-list reuse as makeEntry; the new entry becomes the head of its bucket chain.
        if (reuseEntries == true && freeList != null) {
            synchronized (freeListMutex)
            {
                entry = freeList;
                freeList = entry.next;              
                entry.key = key;
                entry.value = value;
                entry.next = table[hashCode];
            }
        }
        else {
            entry = new MapEntry(key, value, table[hashCode]);  
        }
		
        table[hashCode] = entry;
		// size is compared before it is incremented. With the default 16 buckets and threshold 12,
		// the 13th insertion doubles the table to 32 with threshold 24.
		if (size++ >= threshold)
			resize(2 * table.length);
		return null;
	}

    public Object put(final Object key, final Object value) {
        if(key == null) throw new NullPointerException("Null keys are not supported");
        if(key instanceof Long == false) throw new ClassCastException("Key must be Long. Was "+key.getClass());
        
        return put(((Long)key).longValue(), value);
        
    }
	
	/**
	 * Copies all of the mappings from the specified map to this map These
	 * mappings will replace any mappings that this map had for any of the keys
	 * currently in the specified map.
	 *
	 * @param t mappings to be stored in this map.
	 * @throws NullPointerException if the specified map is null.
	 */
	public void putAll(final Map t) {
        // An empty source returns before touching the table.
        int numKeysToBeAdded = t.size();
		if (numKeysToBeAdded == 0)
			return;

		// Grows once up front rather than doubling repeatedly during the copy: 100 entries at 0.75
		// need 134 slots, so a 16 bucket table becomes 256. The table is never shrunk here. Keys
		// still go through the Object overload, so each must be a Long.
		if (numKeysToBeAdded > threshold) {
			int newCapacity = (int)(numKeysToBeAdded / loadFactor + 1);
			if (newCapacity > MAXIMUM_CAPACITY)
				newCapacity = MAXIMUM_CAPACITY;
			int internalSize = table.length;
			while (internalSize < newCapacity)
				internalSize <<= 1;
			if (internalSize > table.length)
				resize(internalSize);
		}

        for (final Iterator i = t.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry)i.next();
			put(e.getKey(), e.getValue());
		}
	}

	/**
	 * This method is used instead of put by constructors and pseudoconstructors
	 * (clone, readObject).  It does not resize the table, check for
	 * comodification, etc.
	 */
	void putAllForCreate(final Map t) {
		// No resize happens here, so the caller must size the table first.
		for (final Iterator i = t.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry)i.next();
			putForCreate(e.getKey(), e.getValue());
		}
	}

	/**
	 * This method is used instead of put by constructors and pseudoconstructors
	 * (clone, readObject).  It does not resize the table, check for
	 * comodification, etc.  It calls makeEntry to create new entries.
	 */
	private void putForCreate(final long key, final Object value) {
		// Leaves modCount unchanged and never resizes; entries come from makeEntry and may be
		// taken from the free list.
		final int hashCode = indexFor(key, table.length);
		MapEntry e = table[hashCode];
		while (e != null) {
			if (e.key == key) {
				// Replace the value without returning the previous one
				e.value = value;
				return;
			}
			e = e.next;
		}
		table[hashCode] = makeEntry(key, value, table[hashCode]);
		size++;
	}

    private void putForCreate(Object key, final Object value)
    {
        if(key == null) throw new NullPointerException("Null keys are not supported");
        if(key instanceof Long == false) throw new ClassCastException("Key must be Long. Was "+key.getClass());
        
        putForCreate(((Long)key).longValue(), value);
    }
	
	/**
	 * Removes the mapping for this key from this map if present.
	 *
	 * @return previous value associated with specified key, or <tt>null</tt>
	 * if there was no mapping for key. A <tt>null</tt> return can also
	 * indicate that the map previously associated <tt>null</tt> with the
	 * specified key.
	 */
	 public Object remove(long key) {
		 final Object value = get(key);
		 return (removeEntryForKey(key) == null ? null : value);
	 }    

    public Object remove(Object key)
    {
        if(key == null) throw new NullPointerException("Null keys are not supported");
        if(key instanceof Long == false) throw new ClassCastException("Key must be Long. Was "+key.getClass());
        
        return remove(((Long)key).longValue());
        
    }
	/**
	 * Removes and returns the entry associated with the specified key in the
	 * ILongMap.  Returns null if the ILongMap contains no mapping for this
	 * key.
	 */
	MapEntry removeEntryForKey(final long key) {
		// prev starts equal to e, which is how the loop tells a match at the bucket head from one
		// further down the chain. Returns null when the key is absent.
		final int hashCode = indexFor(key, table.length);
		MapEntry prev = table[hashCode];
		MapEntry e = prev;

		while (e != null) {
			final MapEntry next = e.next;
			if (e.key == key) {
				modCount++;
				size--;
				if (prev == e)
					table[hashCode] = next;
				else
					prev.next = next;

				// If we are allowed to reuse entries then put on free list
				if (reuseEntries == true) {
				    // The value is cleared so a pooled entry does not keep it reachable. Pushing
				    // onto the free list is done under freeListMutex.
				    e.value = null;
					synchronized (freeListMutex) {
					    e.next = freeList;
					    freeList = e;	
					}					
				}
				
				return e;
			}
			prev = e;
			e = next;
		}

		return e;
	}

	/**
	 * Special version of remove for EntrySet
	 */
	MapEntry removeMapping(final Object o) {
		// Removes only when key and value both match as defined by MapEntry.equals; other
		// Map.Entry types are ignored.
		if (!(o instanceof MapEntry))
			return null;

		final MapEntry entry = (MapEntry)o;
        final long key = entry.key;
		final int i = indexFor(key, table.length);
		MapEntry prev = table[i];
		MapEntry e = prev;

		while (e != null) {
			final MapEntry next = e.next;
			if (e.key == key && e.equals(entry)) {
				modCount++;
				size--;
				if (prev == e)
					table[i] = next;
				else
					prev.next = next;

				// If we are allowed to reuse entries then put on free list
				if (reuseEntries == true) {
				    e.value = null;
					synchronized (freeListMutex) {
					    e.next = freeList;
					    freeList = e;	
					}					
				}
				
				return e;
			}
			prev = e;
			e = next;
		}

		return e;
	}

	/**
	 * Rehashes the contents of this map into a new array with a larger capacity.
	 * This method is called automatically when the number of keys in this map
	 * exceeds ILongMap's capacity and load factor.
	 *
	 * @param newCapacity the new capacity, MUST be a power of two.
	 */
	void resize(final int newCapacity) {
		// Once the table is at MAXIMUM_CAPACITY, the threshold is raised to Integer.MAX_VALUE so
		// put stops asking to grow. newCapacity must be a power of two for indexFor to mask
		// correctly.
		final MapEntry[] oldTable = table;
		final int oldCapacity = oldTable.length;
		if (oldCapacity == MAXIMUM_CAPACITY) {
			threshold = Integer.MAX_VALUE;
			return;
		}

		final MapEntry[] newTable = new MapEntry[newCapacity];
		transfer(newTable);
		table = newTable;
		threshold = (int)(newCapacity * loadFactor);
	}

	public void setReuseEntries(boolean reuseEntries) {
		this.reuseEntries = reuseEntries;
	}

	/**
	 * Returns the number of key-value mappings in this map.
	 *
	 * @return the number of key-value mappings in this map.
	 */
	public int size() {
		return size;
	}

	/** Transfers all entries from current table to newTable.
	 *
	 * @param newTable new table to place elements in
	 */
	void transfer(final MapEntry[] newTable) {
		// Old slots are nulled as they are emptied. Each entry is pushed onto the head of its new
		// bucket, so chain order is reversed. Going from 16 to 32 buckets, key 37 stays in bucket
		// 5 while key 21 moves from 5 to 21.
		final MapEntry[] src = table;
		final int newCapacity = newTable.length;
        int i = 0;
		while (i < src.length) {
			MapEntry e = src[i];
			if (e != null) {
				src[i] = null;
				do {
					final MapEntry next = e.next;
					final int hashCode = indexFor(e.key, newCapacity);
					e.next = newTable[hashCode];
					newTable[hashCode] = e;
					e = next;
				}
				while (e != null);
			}
			i++;
		}
	}

	/**
	 * Returns a collection view of the values contained in this map. The
	 * collection is backed by the map, so changes to the map are reflected in
	 * the collection, and vice-versa. The collection supports element removal,
	 * which removes the corresponding mapping from this map, via the
	 * <tt>Iterator.remove</tt>, <tt>Collection.remove</tt>,
	 * <tt>removeAll</tt>, <tt>retainAll</tt>, and <tt>clear</tt> operations.
	 * It does not support the add or <tt>addAll</tt> operations.
	 *
	 * @return a collection view of the values contained in this map.
	 */
	public Collection values() {
        Collection vs = values;
		return (vs != null ? vs : (values = new Values(this)));
	}

	/**
	 * Save the state of the <tt>ILongMap</tt> instance to a stream (i.e.,
	 * serialize it).
	 *
	 * @serialData The <i>capacity</i> of the LongMap (the length of the bucket
	 * array) is emitted (int), followed by the <i>size</i> (an int, the number
	 * of key-value mappings), followed by the keys (as longs) and
	 * values (Object) for each key-value mapping represented by the
	 * ILongMap The key-value mappings are emitted in the order that they are
	 * returned by <tt>entrySet().iterator()</tt>.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException
    {
		// Write out the threshold, loadfactor, and any hidden stuff
		s.defaultWriteObject();

		// Write out number of buckets
        s.writeInt(table.length);

		// Write out size (number of Mappings)
		s.writeInt(size);

		// Write out keys and values (alternating)
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            // Pairs are written in iterator order, the key as a primitive long followed by the
            // value; readObject reads them back in the same order.
            final MapEntry e = (MapEntry)i.next();
			s.writeLong(e.key);
			s.writeObject(e.getValue());
		}
	}

	/**
	 * Reconstitute the <tt>ILongMap</tt> instance from a stream (i.e.,
	 * deserialize it).
	 */
	private void readObject(ObjectInputStream s)
		 throws IOException, ClassNotFoundException
    {
		// Read in the threshold, loadfactor, and any hidden stuff
		s.defaultReadObject();

		// The mutex is transient and must be recreated
		freeListMutex = new Object();

		// Read in number of buckets and allocate the bucket array;
        table = new MapEntry[s.readInt()];

		init();  // Give subclass a chance to do its thing.

		// Read in size (number of Mappings)
        int numKeys = s.readInt();

		// Read the keys and values, and put the mappings in the ILongMap
		for (int i = 0; i < numKeys; i++) {
            // putForCreate never resizes, so the table keeps the serialized bucket count, which
            // must be a power of two for indexFor. The free list is transient and starts empty.
            long key = s.readLong();
			Object value = s.readObject();
			putForCreate(key, value);
		}
	}

	// Key view backed by the owning map.
	private static class KeySet extends AbstractSet
    {

        private final LongMap owner;

        private KeySet(LongMap owner) {
			this.owner = owner;
		}

		public Iterator iterator() {
			return owner.newKeyIterator();
		}

		public int size() {
			return owner.size;
		}

		public boolean contains(final Object v) {
            // Non-Long arguments give false here instead of the ClassCastException the map's
            // Object overloads throw.
            if (!(v instanceof Long)) {
				return false;
			}
            return owner.containsKey(v);
		}

		public boolean remove(final Object v) {
			if (!(v instanceof Long)) {
				return false;
			}
            long key = ((Long)v).longValue();
            return owner.removeEntryForKey(key) != null;
		}

		public void clear() {
			owner.clear();
		}
	}

	private static class Values extends AbstractCollection
    {

        private final LongMap owner;

        private Values(LongMap owner) {
			this.owner = owner;
		}

		public Iterator iterator() {
			return owner.newValueIterator();
		}

		public int size() {
			return owner.size;
		}

		public boolean contains(final Object v) {
			return owner.containsValue(v);
		}

		public void clear() {
			owner.clear();
		}
	}

	// Entry view backed by the owning map.
	private static class EntrySet extends AbstractSet
    {

        private final LongMap owner;

        private EntrySet(LongMap owner) {
			this.owner = owner;
		}

		public Iterator iterator() {
			return owner.newEntryIterator();
		}

		public boolean contains(final Object o) {
			if (!(o instanceof MapEntry))
                return false;

            final MapEntry e = (MapEntry)o;
			final MapEntry candidate = owner.getEntry(e.key);
			return candidate != null && candidate.equals(e);
		}

		public boolean remove(final Object o) {
			return owner.removeMapping(o) != null;
		}

		public int size() {
			return owner.size;
		}

		public void clear() {
			owner.clear();
		}
	}

	/**
	 * Walks the table from the last bucket down to bucket 0, and each chain from head to tail.
	 * index is the slot holding next; expectedModCount is the modCount this iterator last saw.
	 */
	private abstract class HashIterator implements Iterator
    {
        MapEntry next;    // next entry to return
		int expectedModCount;  // For fast-fail
		int index;             // current slot
		MapEntry current; // current entry

		HashIterator() {
			expectedModCount = modCount;
			final MapEntry[] t = table;
			int i = t.length;
			MapEntry n = null;
			// An empty map skips the scan, leaving next null so hasNext is false at once.
			if (size != 0) { // advance to first entry
				while (i > 0) {
					n = t[--i];
					if (n != null)
						break;
				}
			}
			next = n;
			index = i;
		}

		public boolean hasNext() {
			return next != null;
		}

		MapEntry nextEntry() {
			if (modCount != expectedModCount)
                throw new ConcurrentModificationException();

            final MapEntry e = next;
			if (e == null)
                throw new NoSuchElementException();

            MapEntry n = e.next;
			int i = index;
			final MapEntry[] t = table;
            // When the chain ends, step down to the next non-empty bucket; i reaching 0 ends the
            // iteration.
            while (n == null && i > 0) {   
                n = t[--i];
            }
            index = i;
            next = n;
			current = e;
			return e;
		}

		public void remove() {
			if (current == null)
                throw new IllegalStateException();

            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();

            // current is cleared first so a second remove without next throws
            // IllegalStateException. next was captured before the unlink, so iteration carries on.
            // Resyncing expectedModCount keeps this iterator's own removal from tripping the
            // fail-fast check.
            final long k = current.key;
			current = null;
			removeEntryForKey(k);
			expectedModCount = modCount;
		}
	}

    private class ValueIterator extends HashIterator
    {
        public Object next() {
            return nextEntry().value;
        }
	}

    private class KeyIterator extends HashIterator
    {
        public Object next()
        {
            return nextEntry().getKey();
        }
    }

    private class EntryIterator extends HashIterator
    {
        public Object next()
        {
            return nextEntry();
        }
    }
}
