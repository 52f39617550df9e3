/*
 * Holds a collection of IFieldGroupInfo definitions, added singly or in bulk, looked up by name or
 * listed.
 */
package com.melnebex.fix.dictionary;

import java.util.Collection;
import java.util.List;

public interface IFieldGroupInfos
{
	public void addAll(Collection fieldGroups);
	public void addFieldGroupInfo(IFieldGroupInfo fieldGroup);
	public IFieldGroupInfo getFieldGroupByName(String name);
	public int size();
	public List getFieldGroupInfosAsList();
}
