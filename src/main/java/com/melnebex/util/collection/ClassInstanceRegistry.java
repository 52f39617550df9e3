package com.melnebex.util.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the ability to store identifiable
 * instances. If the registry is associated with a class then
 * all instances registered with it must be of that class.
 * They are stored in a Map under the id String associated
 * with them.
 * <p>
 */
public class ClassInstanceRegistry implements IClassInstanceRegistry {
    // the class or interface that the registry shares
    private Class myClass;

    // contains the instance repository
    private Map instances = new HashMap();

    /**
     * @param myClass the type all instances to be registered must be instances of
     */     
    public ClassInstanceRegistry(Class myClass) {
        this.myClass = myClass;
    }
    
    /**
     * @see ClassInstanceRegistry#ClassInstanceRegistry(Class)
     */
    public ClassInstanceRegistry() {
        this((Class) null);
    }
    
    /**
     * See IClassInstanceRegistry.clear.
     */
    public void clear() {
        instances.clear();
    }

    /**
     * See IClassInstanceRegistry.find(String). If the registry does
     * not have a single, fixed, type associated with it then
     * this call will fail.
     */
    public Object find(String key) {
        if (myClass == null) {
            throw new UnsupportedOperationException("ClassInstanceRegistry.find(String) " +
                    "can only be used in a single class registry ");
        }
        return find(myClass, key);
    }

    /**
     * See IClassInstanceRegistry.find(Class, String).
     */
    public Object find(Class type, String key) {
        return instances.get(new ClassInstanceIndex(type, key));
    }
    
    /**
     * See IClassInstanceRegistry.getRegistryClass.
     */ 
    public Class getRegistryClass() {
        return myClass;
    }
    
    /**
     * See IClassInstanceRegistry.register(String, Object).
     */
    public Object register(String key, Object instance) throws Exception {
        Object ret = null;
        if (myClass != null) {
            // instance must be non-null whenever a type is set. Subclasses and implementations of
            // an interface type pass this check.
            if (!myClass.isAssignableFrom(instance.getClass())) {
                throw new Exception("ClassInstanceRegistry.create: " + 
	            	   instance.getClass() +
	            	   " is not an instance of " + myClass);
            }
        }
        // A null or empty key skips storage. The instance is still type-checked, but it is not
        // stored and null is returned.
        if ((key != null) && (!"".equals(key))) {
            // assigned id
            Class type = (myClass != null) ? myClass : instance.getClass();
            // put returns the instance previously stored for the same type and key, which this one
            // replaces.
            ret = instances.put(new ClassInstanceIndex(type, key), instance);
        }
        return ret;
    }
}
