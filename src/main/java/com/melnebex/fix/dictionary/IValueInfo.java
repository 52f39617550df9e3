/*
 * Describes one allowed value of a field with its name and description.
 */
package com.melnebex.fix.dictionary;

public interface IValueInfo
{
	public String getDescription();
	public String getName();
	public Object getValue();
}
