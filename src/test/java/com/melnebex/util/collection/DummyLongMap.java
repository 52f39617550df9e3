package com.melnebex.util.collection;

import java.util.HashMap;

/**
 * An implementation of the ILongMap interface that just wraps
 * an underlying HashMap after creating appropriate wrapper objects
 * as necessary.
 * <p>
 */
public class DummyLongMap extends HashMap implements ILongMap {

	/**
	 * implements the corresponding ILongMap method. Simply converts primitive to wrapper.
	 */
	public boolean containsKey(long key) {
		// An int argument such as containsKey(5) widens to long and lands here, not in the Object
		// overload, because widening is preferred over boxing.
		return super.containsKey(new Long(key));
	}

	/**
	 * implements the corresponding ILongMap method. Simply converts primitive to wrapper.
	 */
	public Object get(long key) {
		return super.get(new Long(key));
	}

	/**
	 * implements the corresponding ILongMap method. Simply converts primitive to wrapper.
	 */
	public Object put(long key, Object value) {
		return super.put(new Long(key), value);
	}

	/**
	 * implements the corresponding ILongMap method. Simply converts primitive to wrapper.
	 */
	public Object remove(long key) {
		return super.remove(new Long(key));
	}

	/**
	 * implements the corresponding java.util.Map method. Confirms that the key passed is a Long.
	 */
	public boolean containsKey(Object key) {
		// Null and non-Long keys throw instead of returning false. This stops an Integer key from
		// quietly missing a Long entry, since Integer 5 never equals Long 5.
		if (key == null)
			throw new NullPointerException("Null keys are not supported");
		if (!(key instanceof Long))
			throw new ClassCastException("Key must be Long. Was " + key.getClass());
	    return super.containsKey(key);
	}

	/**
	 * implements the corresponding java.util.Map method. Confirms that the key passed is a Long.
	 */
	public Object get(Object key) {
		if (key == null)
			throw new NullPointerException("Null keys are not supported");
		if (!(key instanceof Long))
			throw new ClassCastException("Key must be Long. Was " + key.getClass());
	    return super.get(key);
	}

	/**
	 * implements the corresponding java.util.Map method. Confirms that the key passed is a Long.
	 */
	public Object put(Object key, Object value) {
		// Inserts are checked too, so every stored key is a non-null Long.
		if (key == null)
			throw new NullPointerException("Null keys are not supported");
		if (!(key instanceof Long))
			throw new ClassCastException("Key must be Long. Was " + key.getClass());
	    return super.put(key, value);
	}

	/**
	 * implements the corresponding java.util.Map method. Confirms that the key passed is a Long.
	 */
	public Object remove(Object key) {
		if (key == null)
			throw new NullPointerException("Null keys are not supported");
		if (!(key instanceof Long))
			throw new ClassCastException("Key must be Long. Was " + key.getClass());
	    return super.remove(key);
	}

}
