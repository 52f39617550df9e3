package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IValueInfo;

import java.util.Properties;

/** This class is used for representing a value description for a FIX field (e.g. Buy for side field).
 */
public class ValueInfo implements IValueInfo
{
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";

	private String description;
	/**
	 * This stays null for objects built from Properties until setFieldInfo is called.
	 */
	private FieldInfo fieldInfo;
	private String name;
	private Object value;

	/** Creates a new instance of ValueInfo
	 * @param fieldInfo FieldInfo object to which this value is associate.
	 * @param value Value as an Object--could represent an int, string, time stamp, etc.
	 * @param name Symbolic name (e.g., pink elephant).
	 * @param description Description of the value.
	 */
	public ValueInfo(FieldInfo fieldInfo,Object value,String name,String description)
	{
		this.fieldInfo = fieldInfo;
		this.name = name;
		this.description = description;
		this.value = value;
	}

	/** Creates a ValueInfo object from a Properties object.
	 * @param props Properties object used to initialize this object.
	 * @see #KEY_DESCRIPTION
	 * @see #KEY_NAME
	 * @see #KEY_VALUE
	 */
	public ValueInfo(Properties props)
	{
		// A missing key leaves the matching field null. Here the value is always a String or null.
		this.name = props.getProperty(KEY_NAME);
		this.description = props.getProperty(KEY_DESCRIPTION);
		this.value = props.getProperty(KEY_VALUE);
	}

	/** Description of the value.
	 * @return Description of the value.
	 */
	public String getDescription()
	{
		return(description);
	}

	/** Returns the field information object that uses this value.
	 * @return The field information object that uses this value.
	 */
	public FieldInfo getFieldInfo()
	{
		return(fieldInfo);
	}

	/** Symbolic name (e.g., pink elephant).
	 * @return Symbolic name (e.g., pink elephant).
	 */
	public String getName()
	{
		return(this.name);
	}

	/** Value as an Object. Could be a String, Integer, a Field, etc.
	 * @return Value of the Object -- could be a String, Int, Field, etc.
	 */
	public Object getValue()
	{
		return(value);
	}

	/** Sets the field to which this value belongs.
	 * @param fieldInfo Field to which this value belongs.
	 */
	void setFieldInfo(FieldInfo fieldInfo)
	{
		// Package-private, so only classes in this package can link a value to its field.
		this.fieldInfo = fieldInfo;
	}

	/** Returns a string representation of this object. No specific format is guaranteed.
	 * @return A string representation of this object.
	 */
	public String toString()
	{
		// The format is value, colon, then name. For example, value 1 named Buy prints as "1:
		// Buy", and null parts print as "null".
		StringBuffer buff = new StringBuffer();

		buff.append(value);
		buff.append(": ");
		buff.append(name);

		return(buff.toString());
	}
	
}
