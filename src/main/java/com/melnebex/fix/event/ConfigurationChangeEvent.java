/*
 * Event of a caller-chosen type that may carry the changed configuration object.
 */
package com.melnebex.fix.event;

import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.notification.CSEventObject;

public class ConfigurationChangeEvent extends CSEventObject
{
	private static final long serialVersionUID = 7177409141602134361L;

	private IConfigurationObject config;

	public ConfigurationChangeEvent(Object source, int type, IConfigurationObject config)
	{
		super(source, type);
		this.config = config;
	}
	
	/**
	 * Leaves the configuration null, so getConfig returns null for such events.
	 */
	public ConfigurationChangeEvent(Object source, int type)
	{
		this(source, type, null);
	}

	public IConfigurationObject getConfig()
	{
		return config;
	}

}
