package com.melnebex.util.xml;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceRegistry;

import org.w3c.dom.Element;

/**
 *  An object factory for loading new instances of arbitrary classes and
 *    throwing them into a registry.
 */
public class ClassInstanceFactory extends AbstractClassInstanceFactory
{
  /**
   * Default constructor.
   */
  public ClassInstanceFactory()
  {
  }

  /**
   * Constructs an instance of this class with a specified class to enforce
   * that instances created by this factory are subclasses of.
   *
   * @param aClass The class objects created by this factory must conform to.
   */
  public ClassInstanceFactory(Class aClass)
  {
    super(aClass);    
  }

  /**
   * Constructs an instance of this class with a given registry.
   *
   * @param registry The desired class instance registry.
   */
  public ClassInstanceFactory(IClassInstanceRegistry registry)
  {
    super(registry);    
  }

  /**
   * Creates and returns a new instance of a dynamically specified
   * <code>Object</code> using configuration information in the <code>input</code>
   * parameter. The input parameter must be of type <code>org.w3c.dom.Element</code>
   * containing the required information to specify a
   * <code>java.lang.Object</code> instance.
   *
   * @param  input the object containing the configuration
   *   information used to construct an instance.
   * @return a new instance of an <code>Object</code>.
   */
  public Object create(Object input) throws Exception
  {
    // Input must be an Element. Any other type fails here with ClassCastException.
    Element e = (Element)input;

    // Create Object instance
    Object obj = XMLUtility.createObject(e);

    // If this factory is in generic mode, skip the type check.
    Class aClass = getRegistryClass();
    // With no registry class, any created object is accepted.
    if(aClass != null)
    {
      // Check that the created object conforms to the registry class
      if(!aClass.isAssignableFrom(obj.getClass()))
      {
        // The object was already created but is never registered when the type check fails.
        throw new Exception("ClassInstanceFactory.create: " +
          obj.getClass() + " is not an instance of " + aClass);
      }
    }

    // Store object in the registry
    String id = e.getAttribute("id");
    // Registration happens only after the type check, so the registry never holds a non-conforming
    // object.
    register (id, obj);
    return obj;
  }
}
