/*
 * Pairs an int tag with a nullable string value, with equality and hashing over both.
 */
package com.melnebex.util.data;

import java.io.Serializable;

/**
 * This class models an integer and string value pair.
 */
public class TagStringPair implements ITagStringPair, Cloneable, Serializable {
    private int    tag;
	private String value;
	static final long serialVersionUID = 3425476498997722484L;
	
	
	public TagStringPair(int tag, String value) {
        this.tag = tag;
		setValue(value);
	}
	
	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	
	
	public int getTag() {
		return tag;
	}
	
	public String getValue() {
		return value;
	}
	
	
	public boolean equals(Object other) {
		// A subclass instance passes this test, so only tag and value are compared here.
		if (other instanceof TagStringPair == false) {
			return false;
		}
		
		TagStringPair nv = (TagStringPair)other;
		if (value == null) {
			if (nv.getValue() == null) {
				return tag == nv.getTag();
			} else {
				return false;
			}
		}
		return tag == nv.getTag() && (value.equals(nv.getValue()));
	}
	
	public int hashCode() {
		// Hash is 31 times the tag plus the value's hash, or 0 for a null value; e.g. tag 2 with a
		// null value gives 62.
		return 31 * tag + (value == null ? 0 : value.hashCode());
	}
	
	public void setValue(String o) {
		value = o;
	}
	
	
	public String toString() {
		return "" + tag + "=" + value;
	}

}
