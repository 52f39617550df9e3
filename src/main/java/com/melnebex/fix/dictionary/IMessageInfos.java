/*
 * Holds FIX message definitions, added singly or in bulk, looked up by name or by message type, or
 * listed.
 */
package com.melnebex.fix.dictionary;

import java.util.Collection;
import java.util.List;

public interface IMessageInfos
{
	public void addAll(Collection messages);
	public void addMessageInfo(IMessageInfo message);
	public IMessageInfo getMessageInfoByName(String name);
	public IMessageInfo getMessageInfoByType(String type);
	public int size();
	public List getMessageInfosAsList();
}
