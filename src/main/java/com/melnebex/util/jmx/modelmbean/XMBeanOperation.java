package com.melnebex.util.jmx.modelmbean;

import java.lang.reflect.Method;

import javax.management.MBeanException;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;
import javax.management.loading.DefaultLoaderRepository;
import javax.management.modelmbean.ModelMBeanOperationInfo;

/**
  * Class to hold information needed to perform an operation.
  */
public class XMBeanOperation implements XMBeanConstants {
  protected Object managedResource = null;
  protected Class[] signature = null;
  protected Method operationMethod = null;
  protected String operationName = null;

  /**
   * Resolves the target method once, when the operation is built, so every later invoke reuses the
   * same Method. A missing method surfaces here as an MBeanException naming the operation, not at
   * call time.
   */
  public XMBeanOperation(XMBean mbean, ModelMBeanOperationInfo operationInfo)
    throws MBeanException // May be thrown due to reflection error. Since we do reflection during construction, many exceptions can happen.
  {
    try {
      operationName = operationInfo.getName();
      managedResource = mbean.resource;
      signature = createSignature(operationInfo);
      // getMethod only sees public methods, including inherited ones, and needs an exact
      // parameter-type match. A null signature is treated as no parameters.
      operationMethod = managedResource.getClass().getMethod(operationName, signature); // Find the specific method we're supposed to invoke.
    } catch (NoSuchMethodException e) {
      throw new MBeanException(e, "Resource method " + operationName + " not found.");
    }
  }

  /**
   * Primitive type names cannot be loaded as classes, so they map to the TYPE constants. All other
   * names go through DefaultLoaderRepository. A null parameter array from the info yields a null
   * signature.
   */
  private Class[] createSignature(ModelMBeanOperationInfo info)
      throws MBeanException // May be thrown due to reflection error. Since we do reflection during construction, many exceptions can happen.
  {
    Class[]  sign       = null;
    MBeanParameterInfo[] signParms = info.getSignature();

    if (signParms != null) { // Build the data
      sign = new Class[signParms.length];

      for (int i = 0; i < sign.length; i++) {
        try {
          Class cl;
          String type = signParms[i].getType();
          if (type.equals("int"))          cl = Integer.TYPE;
          else if (type.equals("long"))    cl = Long.TYPE;
          else if (type.equals("boolean")) cl = Boolean.TYPE;
          else if (type.equals("byte"))    cl = Byte.TYPE;
          else if (type.equals("short"))   cl = Short.TYPE;
          else if (type.equals("float"))   cl = Float.TYPE;
          else if (type.equals("double"))  cl = Double.TYPE;
          else if (type.equals("char"))    cl = Character.TYPE;
          else if (type.equals("void"))    cl = Void.TYPE;
          else          cl = DefaultLoaderRepository.loadClass(type);
          sign[i] = cl;
        } catch (ClassNotFoundException e) {
          throw new MBeanException(e, "Error loading parameter class " + signParms[i].getType());
        }
      }
    }

    return sign;
  }

  public Object invoke(Object[] args)
        throws ReflectionException
  {
    // Guards invoke if the method was never resolved. The constructor throws before this can
    // happen through normal construction.
    if (operationMethod == null) {
      throw new ReflectionException(new Exception("Method " + operationName + " not found."));
    }

    try {
      return operationMethod.invoke(managedResource, args);
    } catch (Exception e) {
      throw new ReflectionException(e);
    }
  }
}
