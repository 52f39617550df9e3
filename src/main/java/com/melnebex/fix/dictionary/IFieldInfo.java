/*
 * Describes one FIX field definition: tag, name, data type, optional length tag, aliases, encoding
 * flag and zone. Its allowed values can be looked up by value or by name.
 */
package com.melnebex.fix.dictionary;

import com.melnebex.fix.configuration.ValueInfo;

import java.util.Iterator;
import java.util.List;

public interface IFieldInfo extends IMessageComponent
{
	public String getDescription();
	public List   getAliases();
	public int    getDataType();
	public String getLengthTag();
	public String getName();
	public String getTag();
	public ValueInfo getValueInfo(Object value);
	public ValueInfo getValueInfoByName(String name);
	public Iterator getValueInfos();
	public void   setZone(int zone);
	public int    getZone();
	public boolean isEncoded();
}
