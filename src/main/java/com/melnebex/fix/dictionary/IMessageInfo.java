/*
 * Describes a FIX message type: name, type code, aliases, required fields as strings or ints, and
 * groups.
 */
package com.melnebex.fix.dictionary;

import java.util.List;

public interface IMessageInfo
{
	public String getDescription();
	public List   getAliases();
	public String getMsgName();
	public String getMsgType();
	public String[] getRequiredFields();
	public int[] getRequiredFieldsAsInts();
	public List   getFieldGroups();
}
