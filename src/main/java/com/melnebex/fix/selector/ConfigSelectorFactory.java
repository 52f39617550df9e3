package com.melnebex.fix.selector;

import com.melnebex.util.configuration.ConfigClassInstanceFactory;
import com.melnebex.util.configuration.IConfigurationObject;

/*
 * Creates an ISelector from configuration data
 */
public class ConfigSelectorFactory extends ConfigClassInstanceFactory {

	/**
	 * Single eager instance. The private constructor prevents others, and all selectors are
	 * created through the SelectorRegistry passed to super.
	 */
	private static ConfigSelectorFactory instance = new ConfigSelectorFactory();

	private ConfigSelectorFactory() {
		super(SelectorRegistry.getInstance());
	}

	public static ConfigSelectorFactory getInstance() {
		return instance;
	}

	/**
	 * The configuration item must have an attribute id, which uniquely identifies
	 * the selector that is created.
	 * @param configObject com.melnebex.util.configuration.IConfigurationObject
	 * @return Object
	 */
	public Object create(Object configObject) throws Exception {
		IConfigurationObject configItem = (IConfigurationObject) configObject;
		String id = (String) configItem.getProperty("id");
		// A missing or empty id is rejected before anything is created.
		if (id == null || id.length() == 0) {
			throw new Exception(
				"ConfigSelectorFactory.create: missing id attribute - "
					+ configItem);
		}
		// Check the id has not already been used
		if (find(id) != null) {
			throw new Exception(
				"ConfigSelectorFactory.create: Selector already exists with id = " + id);
		}
		// Only reached with a non-empty id that find does not yet know, so duplicate ids never
		// produce a second selector.
		return super.create(configObject);
	}
}
