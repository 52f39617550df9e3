package com.melnebex.util.configuration;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceRegistry;

import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * The ConfigClassInstanceFactory creates objects from an IConfigurationObject.
 * 
 * The configuration must contain the 'class' attribute.  If a registry class was
 * specified when the ConfigClassInstanceFactory was constructed, the created
 * object must be an instance of it.
 * 
 * If the class has a null constructor and is an IUsesConfigurationObject,
 * setConfiguration() will be called.  Otherwise, if the class has a Properties
 * constructor, it is called with the properties of the configuration.
 * 
 * The created object is registered under the configuration's 'id' value.
 */
public class ConfigClassInstanceFactory extends AbstractClassInstanceFactory {

    /**
     * These Class objects are resolved lazily on first use and cached for all factories.
     */
    static Class usesConfigurationObjectClass;
    static Class propertiesClass;

    public ConfigClassInstanceFactory() {
        super();
    }

    /**
     * Create an instance.
     * @param registryClass - the Class that all objects that are to be created and registered 
     *          must be (or extend).
     */
    public ConfigClassInstanceFactory(Class registryClass) {
        super(registryClass);
    }

    /**
     * Create an instance.
     * @param registry - the instance registry
     */
    public ConfigClassInstanceFactory(IClassInstanceRegistry registry) {
        super(registry);
    }

    /**
     * Create the instance for the configured class from the specified IConfigurationObject key values.
     * If the configured class is an IUsesConfigurationObject, then 
     * call the IUsesConfigurationObject#setConfiguration(Configuration) method with the configuration.
     * Otherwise, pass in java.util.Properties object constructed from the configuration.
     * 
     * @param configObj - the configuration object from which the object will be created; must not be null.
     * @return the new instance of the configured class.
     * @throws Exception if the class defined by configObj's 'class' property is missing, not found,
     *          or has no suitable constructor, or if configObj is null.
     */
    private Object createObject(IConfigurationObject configObj) throws Exception {
	final String cn = "ConfigClassInstanceFactory.createObject: ";
	String className = (String) configObj.getProperty("class");
	// A missing or empty class name fails before any reflection. A non-String 'class' value fails
	// earlier with ClassCastException.
	if (className == null || className.length() == 0) {
	    throw new Exception(cn + "Missing class name attribute: " + configObj);
	}
	Object obj = null;
	try {
		Class classObj = Class.forName(className);
		// We try two constructors.  The config object or a properties object.
		try {
			// Only probes for a public no-arg constructor. If it is absent, NoSuchMethodException
			// skips straight to the Properties constructor.
			classObj.getConstructor();
	        Class refclass = usesConfigurationObjectClass == null ? usesConfigurationObjectClass =
	                classForName("com.melnebex.util.configuration.IUsesConfigurationObject")
	             : usesConfigurationObjectClass;
			// A no-arg constructor alone is not enough: the class must also be an
			// IUsesConfigurationObject. Otherwise obj stays null and the Properties route is
			// tried.
			if (refclass.isAssignableFrom(classObj)) {
	                obj = classObj.newInstance();
	                ((IUsesConfigurationObject)obj).setConfiguration(configObj);
			}
       	} catch (NoSuchMethodException e) {
       		// Just a normal case, this constructor is not known to be supported.
       	}
       	if (obj == null) {
       		try {
       			// Looks for a public constructor that takes exactly one java.util.Properties
       			// argument.
       			Constructor ctor = classObj.getConstructor(propertiesClass == null ? 
       					propertiesClass = classForName("java.util.Properties") : propertiesClass);
           		// For a ConfigurationObject, only String and Boolean values survive into these
           		// Properties; lists and nested configurations are dropped.
           		Properties config = configObj.toProperties();
           		// An exception thrown inside the constructor arrives wrapped in
           		// InvocationTargetException. It is not caught here and propagates unchanged.
           		obj = ctor.newInstance(config);
       		} catch (NoSuchMethodException e) {
       			// Just a normal case, this constructor is not known to be supported
       		}
       	}
           
       	// Neither constructor route applied.
       	if (obj == null) {
       		throw new Exception(cn + "Class " + className + " does not have a suitable constructor");
        }
	} catch (InstantiationException ex) {
	    throw new Exception(cn + "Error creating " + className + ": " + ex);
	} catch (IllegalAccessException ex) {
	    throw new Exception(cn + "Class " + className + " does not have a null constructor");
	} catch (ClassNotFoundException ex) {
	    throw new Exception(cn + "Unknown class - " + className);
	}
	return obj;
    }

    /**
     * Create an object from the IConfigurationObject information.
     * If the class is an IUsesConfigurationObject, then call the 
     * IUsesConfigurationObject.setConfiguration(config) method with the configuration.
     * Otherwise, pass in a java.util.Properties object constructed from the configuration.
     * The new object is registered under the configuration's 'id' value.
     * 
     * @param configuration - the IConfigurationObject from which the object will be created; must not be null.
     * @return the new instance of the class defined by configuration's 'class' property.
     * @throws Exception in the following cases:
     *          <ol>
     *              <li>configuration is null.</li>
     *              <li>The Class defined by configuration's 'class' property is missing or not found
     *              <li>The Class defined by configuration's 'class' property is not a
     *                  IUsesConfigurationObject with a null constructor and does not have
     *                  a Properties constructor.
     *              <li>The Class defined by configuration's 'class' property is not an instance
     *                  of the registry class.
     *          </ol>
     */
    public Object create(Object configuration) throws Exception {
        // A non-IConfigurationObject argument fails with ClassCastException. A null one fails with
        // NullPointerException inside createObject.
        IConfigurationObject configObj = (IConfigurationObject)configuration;
        Object retval = createObject(configObj);

        Class registryClass = getRegistryClass();
 
        if (registryClass != null) {
            // The type check comes after construction and setConfiguration, so a rejected object
            // has already been built and configured. It is simply not registered.
            if (!registryClass.isAssignableFrom(retval.getClass())) {
    		final String cn = "ConfigClassInstanceFactory.create: ";
                throw new Exception(cn + retval.getClass() + " is not an instance of " + registryClass);
            }
        }
        // Registration happens only after the type check passes. The 'id' value must be a String
        // or null.
        register((String)configObj.getProperty("id"), retval);
        return retval;
    }

    /**
     * Call Class.forName() and wrap ClassNotFoundException exception in a NoClassDefFoundError,
     * so the caller does not need to declare throws ClassNotFoundException.
     */
    static Class classForName(String name) {
        // Turns the checked exception into an Error so the lazy field initializers above can call
        // this inside an expression.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
   
}
