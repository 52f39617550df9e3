package com.melnebex.util.configuration;

import java.util.Set;

/**
 * Default implementation of IConfigurationKeyInfo. A new key info is
 * optional and allows any value.
 */
public class ConfigurationKeyInfo implements IConfigurationKeyInfo {

	private String description;

	private Set values;

	private boolean required;

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	public Set getValues() {
		return values;
	}

	public void setValues(Set newValues) {
		values = newValues;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
