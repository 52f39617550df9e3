package com.melnebex.util.configuration;

import com.melnebex.util.dataactive.IHasAttributes;

import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;

/**
 * Configuration that also validates its properties against its IConfigurationInfo and converts to
 * and from Properties and IHasAttributes. ValidationException is unchecked, so the throws clauses
 * here only document it.
 */
public interface IConfigurationObject extends org.apache.commons.configuration.Configuration {

	
	/**
	 * Adds some attributes of the given attributes object to the configuration.
	 * If any properties do not pass the {@link isApplicable} method of the
	 * configuration object, they are skipped.
	 * @param attrib the attributes object of values to add
	 * @throws ValidationException if a property value is invalid per the
	 *            requirements of {@link ConfigurationInfo}.
	 */
	public void addAttributes(IHasAttributes attrib) throws ValidationException;			


	/**
	 * Copies the properties of another commons Configuration into this one. It may throw
	 * ValidationException like the other add methods.
	 */
	public void addConfiguration(org.apache.commons.configuration.Configuration conf) throws ValidationException;
	

	/**
	 * Adds some properties of the given properties object to the configuration.
	 * If any properties do not pass the {@link isApplicable} method of the
	 * configuration object, they are skipped.
	 * @param props the properties object of values to add
	 * @throws ValidationException if a property value is invalid per the
	 *            requirements of {@link ConfigurationInfo}.
	 */
	public void addProperties(Properties props) throws ValidationException;		

	
	/**
	 * Clears all properties from the configuration.
	 */
	public void clearProperties();

	
	/**
	 * Returns the info object about this configuration object
	 * @return
	 */
	public IConfigurationInfo getConfigurationInfo();
	

	/**
	 * Gets a property as a list of strings.  
     * First it checks if it can make a list based on what type the value is.
     * If the value is not a string tokenizing will be done to get the list.
     *
	 * @param key
	 * @return
	 */
	public List getPropertyAsList(String key);

	
	/**
	 * Checks if the given key is actually
	 * applicable to this configuration object.
	 * @param key the key to check
	 * @return true if the key is ok
	 */
	public boolean isApplicable(Object key);
	
	
	/**
	 * Sets the configuration to have the same properties that
	 * are in the given configuration.
	 * @param config the configuration to copy and set
	 * @throws ValidationException if a property value is invalid per the
	 *            requirements of {@link ConfigurationInfo}.
	 */
	public void setConfiguration(Configuration config) throws ValidationException;
	
	
	/**
	 * Gets the number of properties in the configuration
	 * @return
	 */
	public int size();
	
	
	/**
	 * Copies the configuration properties to the given
	 * data attributes table
	 * @param target
	 */
	public void toAttributes(IHasAttributes target);
	

	/**
	 * Converts all the properties in the configuration to an equivalent
	 * properties object. Any properties that have values that are not
	 * String objects will be converted using toString.
	 * @return the properties object
	 */
	public Properties toProperties();

	
	/**
	 * Validates the configuration, throwing a ValidationException
	 * if it does not pass the configuration info.
	 * @throws ValidationException if any property value
	 * is invalid per the requirements of {@link ConfigurationInfo}.
	 */
	public void validate() throws ValidationException;

}
