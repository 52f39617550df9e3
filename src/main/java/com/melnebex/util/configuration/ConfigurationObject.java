package com.melnebex.util.configuration;

import com.melnebex.util.dataactive.IHasAttributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This class implements the IConfigurationObject interface on top of a
 * commons-configuration hierarchical configuration.
 */
public class ConfigurationObject
	extends CSBaseConfiguration
	implements IConfigurationObject, Serializable {

	/** Our configuration information. */
	private IConfigurationInfo info;

	/**
	 * This is the default constructor.  It creates an empty configuration 
	 * object with no configuration information set about it.
	 */
	public ConfigurationObject() {
		super();
	}
	
	/**
	 * This constructor takes the configuration category and class names of the
	 * configuration being done.  Either may be null.  Providing both can
	 * affect the configuration information found for this instance.
	 * @param category
	 * @param className
	 */
	public ConfigurationObject(String category, String className) {
		super();
		// Without a category, the simple class name is used. For example, "a.b.Foo" gives "Foo",
		// and "Foo" with no package stays "Foo".
		String realCategory = category;
		if (realCategory == null && className != null) {
			int index = className.lastIndexOf('.');
			if (index < 0) {
				realCategory = className;
			} else {
				realCategory = className.substring(index + 1);
			}
		}
		if (realCategory != null) {
			// The category is set before the class, so the info is found first and the 'class'
			// value is then checked against it.
			setProperty(IConfigurationInfo.NAME, realCategory);
		}
		if (className != null) {
			setProperty(IConfigurationInfo.CLASS, className);
		}
	}

	/**
	 * This constructor takes the configuration category and class of the
	 * configuration being done.  Either may be null.  Providing both can
	 * affect the configuration information found for this instance.
	 * @param category
	 * @param clazz
	 */
	public ConfigurationObject(String category, Class clazz) {
		this(category, clazz == null ? null : clazz.getName());
	}

	public ConfigurationObject(String category, Object object) {
		// object must not be null.
		this(category, object.getClass());
	}

	public ConfigurationObject(String className) {
		this(null, className);
	}

	public ConfigurationObject(Class clazz) {
		this(null, clazz);
	}

	public ConfigurationObject(Object object) {
		this(null, object);
	}

	//-- IConfiguration implementation -------------------------------

	/**
	 * {@inheritDoc}
	 */
	public void addAttributes(IHasAttributes hasAttributes)
		throws ValidationException {
		if (hasAttributes != null) {
			for (Enumeration keys = hasAttributes.getAttributeNames();
				keys.hasMoreElements();
				) {
				String key = (String) keys.nextElement();
				// setProperty replaces any existing value for the key, unlike addConfiguration,
				// which appends.
				setProperty(key, hasAttributes.getAttribute(key));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addConfiguration(Configuration other)
		throws ValidationException {
		if (other != null) {
			if (other instanceof HierarchicalConfiguration) {
				HierarchicalConfiguration hc = 
					(HierarchicalConfiguration)((HierarchicalConfiguration) other).clone();
				addNodes(null, hc.getRoot().getChildren());
			} else {
				for (Iterator iter = other.getKeys(); iter.hasNext();) {
					String key = (String) iter.next();
					// Non-hierarchical sources are copied key by key through addProperty, so each
					// value is validated.
					addProperty(key, other.getProperty(key));
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addProperties(Properties properties) throws ValidationException {
		if (properties != null) {
			for (Enumeration keys = properties.propertyNames();
				keys.hasMoreElements();
				) {
				String key = (String) keys.nextElement();
				// propertyNames also includes keys from the Properties' defaults.
				setProperty(key, properties.getProperty(key));
			}
		}
	}

	/**
	 * This method makes sure that the value can be applied to key.  Setting
	 * the category looks up the configuration information for it.
	 * @throws ValidationException if the value is not valid for key.
	 */
	protected void addPropertyDirect(String key, Object value) {
		// Setting 'category' switches the info before validating, so the category value is checked
		// against the new info. An unregistered category sets info to null, which turns off
		// validation. A null value is looked up as the string "null".
		if (IConfigurationInfo.NAME.equals(key)) {
			ConfigurationInfoRegistry registry =
				ConfigurationInfoRegistry.getInstance();
			info = 
				registry.getConfigurationInfo(
					String.valueOf(value));
		}
		// This override declares no checked exceptions, so ValidationException must stay unchecked
		// for validate to be called here.
		validate(key, value);
		super.addPropertyDirect(key, value);
	}

	/**
	 * {@inheritDoc}
	 */
	public IConfigurationInfo getConfigurationInfo() {
		return info;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getPropertyAsList(String key) {
		List answer;
		Object value = getProperty(key);
		// A missing key gives an empty list. A single value gives a one-element list.
		if (value instanceof List) {
			answer = (List)value;
		} else {
			answer = new ArrayList(1);
			if (value != null) {
				answer.add(value);
			}
		}
		return answer;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isApplicable(Object object) {
		boolean flag = false;
		// When a class name is set, only that exact class matches; subclasses do not. Without one,
		// any IUsesConfigurationObject matches.
		if (object != null && object instanceof IUsesConfigurationObject) {
			String className = 
				(String) getProperty(IConfigurationInfo.CLASS);
			if (className == null) {
				flag = true;
			} else {
				try {
					Class myClass = Class.forName(className);
					flag = object.getClass().equals(myClass);
				} catch (ClassNotFoundException e) {
					// Obviously not for this object.
				}
			}
		}
		return flag;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConfiguration(Configuration other) {
		throw new UnsupportedOperationException("setConfiguration not implemented");
	}

	//-- Other methods -----------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	public void toAttributes(IHasAttributes hasAttributes) {
		if (hasAttributes != null) {
			for (Iterator iter = getKeys(); iter.hasNext();) {
				String key = (String) iter.next();
				Object value = getProperty(key);
				// Only String and Boolean values are copied. Lists and nested configurations are
				// skipped.
				if (value instanceof String) {
					hasAttributes.setAttribute(key, value);
				} else if (value instanceof Boolean) {
					hasAttributes.setAttribute(key, ((Boolean) value).toString());
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Properties toProperties() {
		Properties properties = new Properties();
		for (Iterator iter = getKeys(); iter.hasNext();) {
			String key = (String) iter.next();
			Object value = getProperty(key);
			if (value instanceof String) {
				properties.setProperty(key, (String) value);
			} else if (value instanceof Boolean) {
				properties.setProperty(key, ((Boolean) value).toString());
			}
		}
		return properties;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator iter = getKeys();
		buffer.append("{");
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object value = getProperty(key);
			// Nested configurations print through their own toString and multi-valued keys print
			// as lists. For example: {a=x, b={c=y}, d=[p, q]}.
			buffer.append(key + "=" + value);
			if (iter.hasNext()) {
				buffer.append(", ");
			}
		}
		buffer.append("}");
		return buffer.toString();
	}
	
	/**
	 * This method checks the value against the allowed values of the key,
	 * if any configuration information is known.
	 * @throws ValidationException if the value is not allowed for key.
	 */
	protected void validate(String key, Object value)
		throws ValidationException {
		IConfigurationInfo cfg = 
			getConfigurationInfo();
		if (cfg != null) {
			IConfigurationKeyInfo keyInfo = cfg.getKeyInfo(key);
			if (keyInfo != null) {
				Set values = keyInfo.getValues();
				// The match uses Set.contains, so the type must agree as well: Boolean.TRUE does
				// not match the string "true".
				if (values != null && !values.contains(value)) {
					throw new ValidationException(
						"Invalid value",
						key,
						value);
				}
			}
		}
	}
	
	/**
	 * This method looks to see if we have any configuration information.
	 * If we do then we validate our data object, looking for required
	 * keys and that the key's value, if any, are valid.
	 */
	public void validate() throws ValidationException {
		IConfigurationInfo cfg = getConfigurationInfo();
		if (cfg != null) {
			Set keys = cfg.getKeys();
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				IConfigurationKeyInfo keyInfo = cfg.getKeyInfo(key);
				if (keyInfo != null) {
					Object value = getProperty(key);
					// Only keys known to the info are checked. Extra keys in the configuration are
					// allowed.
					if (value == null) {
						if (keyInfo.isRequired()) {
							throw new ValidationException(
								"Missing required attribute",
								key);
						}
					} else {
						Set values = keyInfo.getValues();
						if (values != null && !values.contains(value)) {
							throw new ValidationException(
								"Invalid value",
								key,
								value);
						}
					}
				}
			}
		}
	}
}
