/*
 * Wraps one component of a message with its required flag and description.
 */
package com.melnebex.fix.dictionary;

public interface IMessageFieldInfo
{
	public IMessageComponent getData();
	public String getRequired();
	public String getDescription();
}
