package com.melnebex.util.collection;

/**
 * The <code>IClassInstanceFactory</code> interface defines the API for a factory capable of
 * creating objects from an instance description, with an optional instance registry.
 */

public interface IClassInstanceFactory extends IClassInstanceRegistry {

    /** Class attribute name. */
    public static final String CLASS = "class";
    
    /**
     * Method to create a new instance from its description.
     * @param classInstanceDescription the instance description used to create the object.
     * @return the new instance.
     * @throws Exception thrown if the object can not be instantiated.
     */
    public Object create(Object classInstanceDescription) throws Exception;
    
    /**
     * Method to get the optional instance registry used to register instances by
     * <code>ID</code> or by a combination of class and <code>ID</code>.
     * @return the optional instance registry, may be null if not present.
     */
    public IClassInstanceRegistry getRegistry();

    /**
     * Method to set the optional instance registry used to register instances by
     * <code>ID</code> or by a combination of class and <code>ID</code>.
     * @param registry the optional instance registry to set as the registry,
     * or null if no registry is being set.
     */
    public void setRegistry(IClassInstanceRegistry registry);

} /* end IClassInstanceFactory */
