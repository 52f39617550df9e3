/*
 * Pairs a required name with an optional value; equality and hashing cover both, and the value
 * stays settable after construction.
 */
package com.melnebex.util.data;

import java.io.Serializable;

/**
 * This class models a name and value pair.
 */
public final class NameValue implements Serializable, Cloneable {
	private String name;
	private Object value;
	
    static final long serialVersionUID = 4000989637801521944L;

	
	public NameValue(String name, Object value) {
		// Refusing a null name lets equals, hashCode and toString call name methods without
		// checks.
		if (name==null) {
			throw new IllegalArgumentException("NameValue name cannot be null");
		}
		
		this.name = name;
		setValue(value);
	}
	
	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cloneable is implemented, so this is not reached; the shallow clone shares the value
			// object.
			throw new InternalError();
		}
	}
	
	
	public String getName() {
		return name;
	}
	
	
	public Object getValue() {
		return value;
	}
	
	
	public boolean equals(Object other) {
		if (other instanceof NameValue == false) {
			return false;
		}
		
		NameValue nv = (NameValue)other;
		// A null value matches only another null value with the same name.
		if (value == null) {
			if (nv.getValue() == null) {
				return name.equals(nv.getName());
			} else {
				return false;
			}
		}
		return name.equals(nv.getName()) && (value.equals(nv.getValue()));
	}
	
	public int hashCode() {
		return 31 * name.hashCode() + (value == null ? 0 : value.hashCode());
	}
	
	public void setValue(Object o) {
		value = o;
	}
	
	
	public String toString() {
		return name + "=" + value;
	}

}
