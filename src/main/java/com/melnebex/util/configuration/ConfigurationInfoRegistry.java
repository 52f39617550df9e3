package com.melnebex.util.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a Singleton registry of IConfigurationInfo objects keyed by
 * some identifying string.  In practice, this is the name of the object the
 * configuration applies to.
 */
public class ConfigurationInfoRegistry {
	
	/**
	 * One shared, eagerly created instance. Every ConfigurationObject looks up its info here when
	 * its 'category' property is added.
	 */
	private static ConfigurationInfoRegistry instance = 
		new ConfigurationInfoRegistry();

	/**
	 * Get the singleton instance of this registry. 
	 * @return the instance.
	 */
	public static ConfigurationInfoRegistry getInstance() {
		return instance;
	}

	private Map infos = new HashMap();
	
	/**
	 * Look for the configuration information for the specified name.  If not
	 * found, return null.
	 * @param name
	 * @return a IConfigurationInfo instance, or null.
	 */
	public IConfigurationInfo getConfigurationInfo(String name) {
		// Returns null for an unknown name. In that case the configuration runs without
		// validation.
		return (IConfigurationInfo)infos.get(name);
	}

	/**
	 * Set the configuration information for specified name.
	 * @param name
	 * @param info
	 */
	public void setConfigurationInfo(String name, IConfigurationInfo info) {
		// Replaces any earlier info for the name. ConfigurationObjects that already looked up the
		// old info keep it.
		infos.put(name, info);
	}
}
