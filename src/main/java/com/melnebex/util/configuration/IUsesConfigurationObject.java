package com.melnebex.util.configuration;

/**
 * Objects that utilize a configuration object internally
 * should implement this interface.  It provides the ability 
 * to get the internal configuration object and to optionally 
 * set a different configuration object.
 */
public interface IUsesConfigurationObject {
	
	
	/**
	 * Returns the configuration object this object works from.
	 */
	public IConfigurationObject getConfiguration();
	
	/**
	 * Replaces the configuration object this object works from.
	 */
	public void setConfiguration(IConfigurationObject conf);

}
