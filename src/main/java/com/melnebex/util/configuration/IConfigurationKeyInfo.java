package com.melnebex.util.configuration;

import java.util.Set;

/**
 * This interface represents the metadata of a specific configuration key.
 */
public interface IConfigurationKeyInfo {

	/**
	 * This method returns a description of the attribute.
	 * @return the description.
	 */
	public String getDescription();

	/**
	 * This method sets a description of the attribute.
	 * @param newDescription
	 */
	public void setDescription(String newDescription);

	/**
	 * This method returns the set of values assignable to an attribute.
	 * @return the set of allowed values, or <code>null</code> if 
	 * unrestricted.
	 */
	public Set getValues();

	/**
	 * This method sets the set of values assignable to an attribute.  Call
	 * with <code>null</code> makes it unlimited.
	 * @param newValues
	 */
	public void setValues(Set newValues);

	/**
	 * This method returns whether the value of the attribute is
	 * required to be set.
	 * @return <code>true</code> if value is not optional.
	 */
	public boolean isRequired();

	/**
	 * This method sets whether the value of the attribute is
	 * required to be set.
	 * @param required
	 */
	public void setRequired(boolean required);

}
