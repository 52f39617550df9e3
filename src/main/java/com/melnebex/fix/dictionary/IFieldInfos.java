/*
 * Holds FIX field definitions, looked up by numeric or string tag or by name; the ZONE_ constants
 * number header, body and trailer, with ZONE_NumZones as their count.
 */
package com.melnebex.fix.dictionary;

import com.melnebex.fix.configuration.FieldInfo;

import java.util.Collection;
import java.util.List;

public interface IFieldInfos
{
	public static int ZONE_Header  = 0;
	public static int ZONE_Body    = 1;
	public static int ZONE_Trailer = 2;
	public static int ZONE_NumZones= 3;

	public void addAll(Collection fields);
	public void addFieldInfo(IFieldInfo field);
	public FieldInfo getFieldInfo(int intTag);
	public FieldInfo getFieldInfo(String tag);
	public FieldInfo getFieldInfoByName(String name);
	public int size();
	public List getFieldInfosAsList();
}
