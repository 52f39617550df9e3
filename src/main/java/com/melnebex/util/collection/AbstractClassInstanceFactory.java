package com.melnebex.util.collection;

/**
 * This class enhances the IClassInstanceRegistry by providing
 * a mechanism to represent and use a class factory. An AbstractClassInstanceFactory
 * acts as the front end for an IClassInstanceRegistry as well as a factory
 * for the class itself.
 * <p>
 */
public abstract class AbstractClassInstanceFactory implements IClassInstanceFactory {
    // the class instance registry for the concrete type
    private IClassInstanceRegistry registry;

    /**
     * Base constructor
     * @param registry the registry that the factory will use to store and retrieve instances
     */     
    public AbstractClassInstanceFactory(IClassInstanceRegistry registry) {
        // Goes through setRegistry so that a null registry is rejected with NullPointerException
        // here too.
        setRegistry(registry);
    }
    
    /**
     * Base constructor
     * @param type the type of the registry to use as its ID. The type can be
     * an interface if one is associated with a particular factory.
     */ 
    public AbstractClassInstanceFactory(Class type) {
        // Assigned directly because a newly built registry is never null. A null type gives an
        // untyped registry, which keys each instance by its concrete class.
        this.registry = new ClassInstanceRegistry(type);
    }
    
    /**
     * Base constructor
     */     
    public AbstractClassInstanceFactory() {
        // The cast selects the Class constructor, since a bare null would match both one-argument
        // constructors and fail to compile. The result is an untyped registry, where find(String)
        // throws UnsupportedOperationException.
        this((Class) null);
    }
    
    /**
     * Instantiates and/or returns the class identified by the
     * required parameter.
     */
    public abstract Object create(Object param) throws Exception;
    
    /**
     * @return the IClassInstanceRegistry responsible for storing and retrieving 
     * class instances for this factory.
     */
    public IClassInstanceRegistry getRegistry() {
        return registry;    
    }
    
    /**
     * Set the instance registry responsible for this factory. This defaults to a plain
     * ClassInstanceRegistry but any implementation of IClassInstanceRegistry can be used.
     */
    public void setRegistry(IClassInstanceRegistry registry) {
        if (registry == null) {
            throw new NullPointerException("AbstractClassInstanceFactory.setRegistry: Registry cannot be null");
        }
        // Replacing the registry drops access to everything registered in the old one, because
        // nothing is copied across.
        this.registry = registry;
    }

    /**
     * Clear the contents of the registry.
     */
    public void clear() {
        registry.clear();
    }
    
    /**
     * Find the instance using the registry's find method.
     * See IClassInstanceRegistry.find(String).
     * @param id the name of the instance to find
     * @return the instance of the named ID using the factory's default type
     */
    public Object find(String id) {
        // Uses the registry's fixed type, so on an untyped registry this throws instead of
        // returning null.
        return registry.find(id);
    }
        
    /**
     * Find the instance using the registry's find method.
     * See IClassInstanceRegistry.find(Class, String).
     * @param type the type of the object to find
     * @param id the name and type of the object to find
     * @return the instance of the named ID and type
     */
    public Object find(Class type, String id) {
        return registry.find(type, id);
    }

    /**
     * @return the factory's default type
     */
    public Class getRegistryClass() {
        return registry.getRegistryClass();
    }
    
    /**
     * Register an instance with the factory under the given id.
     * (see IClassInstanceRegistry.register(String, Object)).
     * If the factory was created with a default type then 
     * only an instance of the default type is allowed.
     * If the factory is not for a specific class then the 
     * type used for the key will be the concrete class of the object
     * being registered.
     * 
     * @param id the user specified id used to identify the instance
     * @param instance the instance to register
     * @return the previous instance associated with the id and type. Null is returned
     * if there was no previous instance for that id and type combination.
     * @throws Exception if the instance class is not an instance of the factory's 
     * default type (if one was used).
     */
    public Object register(String id, Object instance) throws Exception {
        return registry.register(id, instance);
    }
}
