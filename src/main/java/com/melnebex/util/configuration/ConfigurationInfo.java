package com.melnebex.util.configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of IConfigurationInfo, holding the key infos in a
 * map. A key may be registered with null info, which leaves it unchecked.
 */
public class ConfigurationInfo implements IConfigurationInfo {

	private String className;

	private String description;

	private String name;

	private Map keyInfos = new HashMap();

	public String getClassName() {
		return className;
	}

	public void setClassName(String newClassName) {
		className = newClassName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * There is no separate display name, so this is the name.
	 */
	public String getDisplayName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public IConfigurationKeyInfo getKeyInfo(String key) {
		return (IConfigurationKeyInfo) keyInfos.get(key);
	}

	public void setKeyInfo(String key, IConfigurationKeyInfo info) {
		keyInfos.put(key, info);
	}

	/**
	 * The returned set is backed by this info.
	 */
	public Set getKeys() {
		return keyInfos.keySet();
	}
}
