package com.melnebex.util.collection;

/**
 * The <code>IClassInstanceRegistry</code> defines the API
 * for an object registration and instance source, where objects
 * can be registered by an <i>ID</i> value, or looked up by a class and 
 * <i>ID</i> combination.
 */

public interface IClassInstanceRegistry {

    /** Registry ID attribute. */
    public static final String ID = "id";
    /** Registry category attribute. */
    public static final String CATEGORY = "category";
    /** Registry reference ID attribute. */
    public static final String REFID = "refid";
    
    /**
     * Method to return the class of objects resident in the registry.
     * @return the class of objects accepted by this registry.
     */
    public Class getRegistryClass();
    
    /**
     * Method to clear the contents of the registry.
     */
    public void clear();
    
    /**
     * Method to find an object in the registry by its assigned <i>ID</i> value.
     * @param id the ID value that identifies the object, assigned when the object
     * was registered.
     * @return the object, or null if there is no object by the given <i>ID</i> value.
     */
    public Object find(String id);
    
    /**
     * Method to find an object in the registry by its assigned <i>ID</i> value and class.
     * @param category the category, and type, of object being accessed.
     * @param id the ID value that identifies the object, assigned when the object
     * was registered.
     * @return the object, or null if there is no matching object.
     */
    public Object find(Class category, String id);
    
    /**
     * Method to register an object with a particular <i>ID</i> value, so that it may
     * be referred to by its <i>ID</i> in the future.
     * @param id the <i>ID</i> value to use when registering the object.
     * @param clazz the object to register.
     * @return the registered object.
     * @throws Exception thrown if the object can not be registered.
     */
    public Object register(String id, Object clazz) throws Exception;
    
} /* end IClassInstanceRegistry */
