package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The <i>FieldGroupInfo</i> contains
 * group information.
 */
public class FieldGroupInfo
	implements IFieldGroupInfo
{
	/** Whether this class should use extra debugging info. */
	private static boolean debugging = System.getProperty("debug") != null;

	/** The logger. */
    static Class fieldGroupInfoClass;
	private static ILogger logger = LoggerManager.getLogger((fieldGroupInfoClass == null) ? (fieldGroupInfoClass = loadClass("com.melnebex.fix.configuration.FieldGroupInfo")) : fieldGroupInfoClass);

    /** The name. */
	private String name;
	
	/** The description. */
	private String description;
	
	/** The list of aliases. */
	private List aliases;
	
	/** The list of {@link IMessageFieldInfo}s */
	private List messageFields;

	/**
	 * Contains the {@link IMessageFieldInfo}s
	 * by reference.
	 */
	private Map fieldMap;

	/**
	 * Constructor.
	 *
	 *
	 * @param name the name.
	 * @param description the description.
	 * @param messageFields the field group's fields.
	 * @param aliases the aliases.
	 */
	public FieldGroupInfo(String name,
		String description,
		List messageFields,
		List aliases)
	{
		// The trace prints every argument, so it needs both debug level and the "debug" system
		// property.
		if (logger.isDebugEnabled()&&debugging)
		{
			logger.debug("<init>("+name+", "+description+", "+messageFields+", "+aliases+") called");
		}
		this.name = name;
		// The caller's list is kept, not copied. Later changes to it show in getMessageFields but
		// not in fieldMap, which is built once below.
		this.messageFields = messageFields;
		this.description = description;
		this.aliases = aliases;
		// Hashtable rejects null keys and values, so every field's data reference must be
		// non-null. messageFields itself must not be null.
		fieldMap = new Hashtable();
		int fieldCount = messageFields.size();
		for (int i = 0; i < fieldCount; i++)
		{
			IMessageFieldInfo fieldInfo = (IMessageFieldInfo) messageFields.get(i);
			// If two fields share a reference, the later one wins in the map, but both stay in
			// messageFields.
			fieldMap.put(fieldInfo.getData().getReference(), fieldInfo);
		}
	}

	/**
	 * Returns the {@link IMessageFieldInfo}
	 * for the specified override.
	 *
	 * @param referenceOverride the specified override
	 *
	 * @return the {@link IMessageFieldInfo}.
	 */
	public IMessageFieldInfo getField(String referenceOverride)
	{
		// Returns null when no field has that reference. A null argument throws
		// NullPointerException from the Hashtable.
		return (IMessageFieldInfo) fieldMap.get(referenceOverride);
	}

	/**
	 * Returns the field's messageFields.
	 *
	 * @return the field's messageFields.
	 */
	public List getMessageFields()
	{
		return messageFields;
	}

	/**
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the description.
	 *
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the aliases.
	 *
	 * @return the aliases
	 */
	public List getAliases()
	{
		return aliases;
	}

	/**
	 * Return the reference
	 *
	 * @return the reference.
	 */
	public String getReference()
	{
		// A group's reference is its name.
		return name;
	}

	/**
	 * Returns whether this instance and
	 * the specified instance are equal.
	 *
	 * @param message the specified instance.
	 * @return whether this instance and
	 * the specified instance are equal.
	 */
	public boolean equals(Object message)
	{
		// Equal to any IFieldGroupInfo with the same name, whatever its fields, aliases or
		// description.
		if (message == null)
			return false;
		if (!(message instanceof IFieldGroupInfo))
			return false;
		IFieldGroupInfo that = (IFieldGroupInfo) message;
		return this.name.equals(that.getName());
	}

	/**
	 * Returns the hash code, based on the name.
	 *
	 * @return the hash code.
	 */
	public int hashCode()
	{
		return name.hashCode();
	}

	/**
	 * Returns the <code>String</code> representation
	 * for this instance.
	 *
	 * @return the <code>String</code> representation
	 * for this instance.
	 */
	public String toString()
	{
		// For example, name "Header" with description "Std header" gives "Header (Std header)".
		// Without a description, only the name is returned.
		StringBuffer buffer = new StringBuffer(name);
		if (description != null)
		{
			buffer.append(" (").append(description).append(")");
		}
		return buffer.toString();
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
