package com.melnebex.util.configuration;

import java.util.Set;

/**
 * This interface represents the configuration information metadata for all
 * attributes of a configuration.
 * 
 */
public interface IConfigurationInfo {
	/**
	 * The key is "category", not "name". Setting it makes ConfigurationObject look up its info in
	 * ConfigurationInfoRegistry. Interface fields are implicitly final.
	 */
	public static String NAME = "category";
	/**
	 * The same "class" key is read by ConfigurationObject.isApplicable and
	 * ConfigClassInstanceFactory.
	 */
	public static String CLASS = "class";
	
	/**
	 * Get the class name for this configuration info.
	 * @return the className.
	 */
	public String getClassName();


	/**
	 * Set the class name for this configuration info.
	 * @param newClassName.
	 */
	public void setClassName(String newClassName);

	
	/**
	 * This method returns a description of the configuration as a whole.
	 * The interpretation of this description is left to the implementer.
	 * @return the description.
	 */
	public String getDescription();

	/**
	 * This method sets a description of the configuration as a whole.
	 * The interpretation of this description is left to the implementer.
	 * @param newDescription
	 */
	public void setDescription(String newDescription);

	/**
	 * This method returns a more readable name into the configuration
	 * information.
	 * @return the user readable name.
	 */
	public String getDisplayName();

	/**
	 * This method returns the name of the information as used in the 
	 * configuration.
	 * @return the configuration name.
	 */
	public String getName();

	/**
	 * This method sets the name of the information as used in the 
	 * configuration.
	 * @param newName
	 */
	public void setName(String newName);

	/**
	 * Get a IConfigurationKeyInfo object for the specified configuration key.
	 * @param key may not be null.
	 * @return the object, or null if none defined.
	 */
	public IConfigurationKeyInfo getKeyInfo(String key);
	
	/**
	 * Set the IConfigurationKeyInfo object for the specified configuration key
	 * replacing any that was previously set.
	 * @param key may not be null.
	 * @param info may not be null.
	 */
	public void setKeyInfo(String key, IConfigurationKeyInfo info);
	
	/**
	 * Return the set of keys used by this configuration.
	 * @return the set
	 */
	public Set getKeys();
}
