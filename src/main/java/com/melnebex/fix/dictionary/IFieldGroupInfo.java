/*
 * Describes a named group of message entries that FieldIterator expands, with lookup of one entry
 * by field name.
 */
package com.melnebex.fix.dictionary;

import java.util.List;

public interface IFieldGroupInfo extends IMessageComponent
{
	public String getDescription();
	public List   getAliases();
	public String getName();
	public List   getMessageFields();
	public IMessageFieldInfo  getField(String fieldName);
}
