/*
 * Holds one key-value pair of the long-keyed map, with next chaining it to the following entry in
 * its bucket; the fields are package-visible so LongMap can relink and reuse entries in place.
 */
package com.melnebex.util.collection;

import java.util.Map;

class MapEntry implements Map.Entry
{
	long key;
	Object value;
	MapEntry next;

	MapEntry(long key, Object value, MapEntry next)
    {
		this.value = value;
		this.next = next;
        this.key = key;
	}

	public Object getKey() {
        return new Long(key);
	}

	public Object getValue() {
		return value;
	}

	public Object setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		return oldValue;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MapEntry))
			return false;
        MapEntry e = (MapEntry)o;
		if (key == e.key)
        {
            Object value1 = getValue();
            Object value2 = e.getValue();
            if (value1 == value2 || (value1 != null && value1.equals(value2)))
                return true;
        }
		return false;
	}

	public int hashCode() {
		// The long key is XORed with the value's hash and cut to an int, so key 5 with a null
		// value hashes to 5.
		return (int)(key ^ (value == null ? 0 : value.hashCode()));
	}

	public String toString() {
		return key + "=" + getValue();
	}
}
