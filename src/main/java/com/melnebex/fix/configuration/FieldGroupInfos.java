package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldGroupInfos;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <i>FieldGroupInfos</i> contains a list
 * of all {@link IFieldGroupInfo}s.
 */
public class FieldGroupInfos
	implements IFieldGroupInfos
{
	/**
	 * Contains the {@link IFieldGroupInfo}s
	 * by name.
	 */
	private Map fieldGroupInfosNameMap = new HashMap();

	/** The logger. */
	private ILogger logger = LoggerManager.getLogger((fieldGroupInfosClass == null) ? (fieldGroupInfosClass = loadClass("com.melnebex.fix.configuration.FieldGroupInfos")) : fieldGroupInfosClass);
    /**
     * This is a static field, so it is set on the first instance construction and reused by later
     * ones.
     */
    static Class fieldGroupInfosClass;

	/**
	 * Constructor.
	 */
	public FieldGroupInfos()
	{
	}

	/**
	 * Constructor.
	 *
	 * @param start the initial {@link IFieldGroupInfo}s.
	 */
	public FieldGroupInfos(Collection start)
	{
		addAll(start);
	}

	/**
	 * Adds all of the contents of the specified
	 * {@link Collection}
	 *
	 * @param start the specified {@link Collection}
	 *
	 */
	public void addAll(Collection start)
	{
		// start must be non-null, and every element must be an IFieldGroupInfo.
		Iterator iterator = start.iterator();
		while (iterator.hasNext())
		{
			addFieldGroupInfo((IFieldGroupInfo) iterator.next());
		}
	}

	/**
	 * Adds the {@link IFieldGroupInfo}.
	 *
	 * @param fieldGroupInfo the
	 * 	{@link IFieldGroupInfo}.
	 */
	public void addFieldGroupInfo(IFieldGroupInfo fieldGroupInfo)
	{
		String name = fieldGroupInfo.getName();
		// Names and aliases share one map. A later group with the same key replaces the earlier
		// one, and the replacement is logged only at debug level.
		IFieldGroupInfo returnValue = (IFieldGroupInfo) fieldGroupInfosNameMap.put(name, fieldGroupInfo);
		if ((returnValue != null) && logger.isDebugEnabled())
		{
			logger.debug("Overriding original field group definition for field group name: "+name+
				" original field group: "+returnValue+
				" new field group: "+fieldGroupInfo);
		}
		List aliases = fieldGroupInfo.getAliases();
		int aliasCount = (aliases == null) ? 0 : aliases.size();
		for (int i = 0; i < aliasCount; i++)
		{
			String alias = (String) aliases.get(i);
			// An alias can displace another group's name entry, and vice versa. If group A has
			// alias "X" and group B named "X" is added later, looking up "X" returns B.
			returnValue = (IFieldGroupInfo) fieldGroupInfosNameMap.put(alias, fieldGroupInfo);
			if ((returnValue != null) && logger.isDebugEnabled())
			{
				logger.debug("Overriding original field group definition for field group alias: "+alias+
					" original field group: "+returnValue+
					" new field group: "+fieldGroupInfo);
			}
		}
	}

	/**
	 * Returns the {@link IFieldGroupInfo} for
	 * the specified name.
	 *
	 * @param name the specified name.
	 *
	 * @return the
	 * {@link IFieldGroupInfo}.
	 */
	public IFieldGroupInfo getFieldGroupByName(String name)
	{
		return (IFieldGroupInfo) fieldGroupInfosNameMap.get(name);
	}

	/**
	 * Returns the {@link List}
	 * of {@link IFieldGroupInfo}s.
	 *
	 * @return the {@link List}
	 * of {@link IFieldGroupInfo}s
	 */
	public List getFieldGroupInfosAsList()
	{
		// A fresh list, so sorting it leaves the map untouched. values() has one entry per key, so
		// a group with two aliases appears three times.
		List fieldGroupInfos = new ArrayList();
		fieldGroupInfos.addAll(fieldGroupInfosNameMap.values());
		return fieldGroupInfos;
	}

	/**
	 * Returns the size.
	 *
	 * @return the size.
	 */
	public int size()
	{
		// Counts names plus aliases, not distinct groups.
		return fieldGroupInfosNameMap.size();
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
