package com.melnebex.util.jmx.openmbean;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeOperationsException;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;

/**
 * Abstract class providing basic functionality for a {@link javax.management.DynamicMBean}.
 * <p>
 * The management interface for a subclass is defined in an external XML resource.
 * <p>
 * This class presents management information for an <code>MBean</code> that is based solely on what exists in the XML 
 * resource specified by <code>getMBeanInfoResource</code>.
 * <p>
 * The XML resource is required to be well-defined.
 * </p>
 */
public abstract class BaseOpenMBean implements DynamicMBean {
    private static ILogger logger = 
      LoggerManager.getLogger(BaseOpenMBean.class);
    
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("resources.OpenMBeanMessages");
    /**
     * Parsed MBeanInfo is cached per concrete class and shared by all its instances. Each get and
     * put is atomic, but the check-then-put in the constructor is not. Two first instances built
     * at once may both parse the resource, and the later put replaces the earlier one.
     */
    private static Map openMBeanInfoMap = Collections.synchronizedMap(new HashMap());
    
    /**
     * Fallback info with no attributes and no operations. When it is in use, checkAttributeName
     * rejects every name with AttributeNotFoundException and checkOperation rejects every call
     * with ReflectionException.
     */
    private static MBeanInfo DEFAULT_MBEANINFO = 
      new OpenMBeanInfoSupport(
           BaseOpenMBean.class.getName(),
           "The management information of this resource was not built due to an internal error.",
           new OpenMBeanAttributeInfoSupport[]{},
           new OpenMBeanConstructorInfoSupport[]{},
           new OpenMBeanOperationInfoSupport[]{},
           new MBeanNotificationInfo[]{}
       );

    private MBeanInfo openMBeanInfo = null;
    
    /**
     * Creates a new <code>BaseOpenMBean</code> instance.
     *
     * @see #getMBeanInfoResource
     */
    protected BaseOpenMBean() {
      // buildMBeanInfo calls the overridden getMBeanInfoResource while this superclass constructor
      // is still running. The subclass's fields are not initialised yet, so the override must
      // return a value that does not depend on instance state, such as a string literal.
      super();
      // getClass() is the runtime subclass, so each subclass gets its own cache entry and its own
      // resource.
      openMBeanInfo = (MBeanInfo)openMBeanInfoMap.get(getClass());
      if (openMBeanInfo == null) {
        openMBeanInfo = buildMBeanInfo();
        // Whatever buildMBeanInfo returned is cached, the fallback info included. Later instances
        // of the class reuse it and do not re-read the resource.
        openMBeanInfoMap.put(getClass(), openMBeanInfo);    
      }
    }
    
    /**
     * Returns the name of the resource from which to build the <code>OpenMBeanInfo</code>.
     * <p>
     * The resource is loaded through the class loader of the concrete class, so its name is relative to the
     * root of the class loader repository and does not start with a slash. E.g. if it resides in the directory
     * <code>my-management</code> under the root of the classloader repository, this method must return:
     * <pre>
     *      public String getMBeanInfoResource() {
     *        return "my-management/MyInstrumentedBean.mbeaninfo.xml";
     *      }
     * </pre>
     *
     * @return java.lang.String
     */
    protected abstract String getMBeanInfoResource();
    
    /**
     * This method should be overridden in order to modify or limit which attributes can be retrieved by this method.
     * In order to safely maintain the integrity of this safe method, the overriding method should follow the pattern
     * used in <code>BaseOpenMBean</code> where this method invokes {@link #getAttribute(String)} for each attribute 
     * to be retrieved and populates <code>resultList</code>
     * with these values.
     *
     * @param attributeNames A String array of names of the attributes to be retrieved.
     * @return the list of attributes retrieved.
     * @exception RuntimeOperationsException Wraps a java.lang.IllegalArgumentException if the list of attribute names is null,
     *            or wraps the exception thrown while retrieving an attribute.
     * @see #getAttribute
     */
    public AttributeList getAttributes(String[] attributeNames) {
      // A null array is rejected, while an empty array returns an empty list.
      if (attributeNames == null) {
        throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.attributes.get.null")), 
                                             MESSAGES.getString("management.mbean.baseopenmbean.error.attributes.get.null"));
      }
              
            
      // The Attribute Values Array to be returned
      AttributeList resultList = new AttributeList();

      // building the list of Attributes
      if (attributeNames.length == 0)
        return resultList;
      // Names are processed in order with no de-duplication, so a repeated name yields a repeated
      // entry. Each name passes through getAttribute, which applies the readability check.
      for (int i = 0; i < attributeNames.length; i++)
        try {
          Object value = getAttribute(attributeNames[i]);
          resultList.add(new Attribute(attributeNames[i], value));

      } catch (Exception e) {
        // The first failure aborts the whole call with no partial list. An unknown name fails the
        // batch instead of being skipped, and the original exception sits inside a
        // RuntimeException inside the RuntimeOperationsException.
        throw new RuntimeOperationsException(new RuntimeException(e), 
                                             MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.set.exception"), 
                                                                  attributeNames[i], e.getClass().getName(), e.getMessage()));
      }

      return resultList;
    }

    /**
     * Allows the value of a management attribute to be set to a specific value by invoking {@link #setAttributeSafe}.
     * <p>
     * The name of the attribute (and thus the name of the setter) must be defined in the openMBeanInfo descriptor
     * of this OpenMBean.
     *
     * @param attribute The identification of the management attribute to be set and the value it is to be set to.
     * @exception AttributeNotFoundException   if the attribute does not exist.
     * @exception MBeanException      if the setter throws an exception.
     * @exception ReflectionException   if the setter throws a ReflectionException.
     *
     * @see #setAttributeSafe(Attribute)
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
      // A null Attribute is reported as an illegal argument.
      if (attribute == null) throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.null")), 
                                                                  MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.null"));
      
      // Only the writable flag is set, so an attribute must be declared writable before it can be
      // set.
      checkAttributeName(attribute.getName(), false, true);
      
      // The catch order matters. RuntimeErrorException and RuntimeOperationsException are
      // RuntimeExceptions, so they must be caught before RuntimeException, or they would be
      // wrapped a second time. JMX exception types pass through unchanged. Other runtime
      // exceptions become RuntimeOperationsException, other checked exceptions become
      // MBeanException, and Errors become RuntimeErrorException.
      try {
        setAttributeSafe(attribute);
      } catch (AttributeNotFoundException e) {
        throw e;
      } catch (MBeanException e) {
        throw e;
      } catch (ReflectionException e) {
        throw e;
      } catch (RuntimeErrorException e) {
        throw e;
      } catch (RuntimeOperationsException e) {
        throw e;
      } catch (RuntimeException e) {
        throw new RuntimeOperationsException(e, 
                                             MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.set.runtimeexception"), 
                                                                  attribute.getName(), e.getClass().getName(), e.getMessage()));
      } catch (Exception e) {
        throw new MBeanException(e, 
                                 MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.set.mbeanexception"), 
                                                      attribute.getName(), e.getClass().getName(), e.getMessage()));
      } catch (Error e) {
          throw new RuntimeErrorException(e, 
                                          MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.set.error"), 
                                                               attribute.getName(), e.getClass().getName(), e.getMessage()));
      }
    }

    /**
     * Sets the values of several attributes of the OpenMBean.
     * <p>
     * This method must be overridden if we want attributes values to be modifiable.
     *
     * @param attributes  A list of attributes: The identification of the
     * attributes to be set and  the values they are to be set to.
     *
     * @return  The list of attributes that were set, with their new values.
     */
    public AttributeList setAttributes(AttributeList attributes) {
        // Always returns an empty list, whatever is passed in, including null. Subclasses override
        // this to make attributes writable in bulk.
        return new AttributeList();
    }

    /**
     * Utility method to build this <code>OpenMBean</code>'s management information.
     *
     *
     * @return The <code>MBeanInfo</code> representing the management information of this <code>OpenMBean</code>.
     *
     * @exception RuntimeOperationsException throws an exception wrapping the system exception having occurred  
     *            (a <code>java.io.IOException</code> or <code>javax.management.openmbean.OpenDataException</code>).
     * @see #getMBeanInfoResource
     * @see MBeanInfo
     * @see javax.management.openmbean.OpenMBeanInfoSupport
     */
    private MBeanInfo buildMBeanInfo() {
      // The resource is read through the concrete class's loader, so its name is relative to that
      // loader's root.
      try {
        OpenMBeanInfoXMLImporter importer = 
            new OpenMBeanInfoXMLImporter(getClass().getClassLoader().getResourceAsStream(getMBeanInfoResource()));
        return importer.convertXMLToOpenMBeanInfo();
      } catch (OpenDataException e) {
        throw new RuntimeOperationsException(new RuntimeException(e), 
                                             MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.mbeaninfo.opendataexception"), getClass().getName()));
      } catch (IOException e) {
        throw new RuntimeOperationsException(new RuntimeException(e), 
                                             MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.mbeaninfo.ioexception"), getClass().getName()));
      } catch (Exception e) {
        logger.error(MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.mbeaninfo.ioexception"), getClass().getName()), e);
        return DEFAULT_MBEANINFO;
      }
    }    
    
    /**
    * Utility method to check that the attribute name is not null, and belongs to the
    * attributes metadata
    *
    * @param attributeName Attribute name to be checked.
    * @param checkReadable Whether to check if attribute is available for read.
    * @param checkWritable Whether to check if attribute is available for write.
    * @exception  RuntimeOperationsException if attribute is null or is not readable or writable when it should be
    * @exception  AttributeNotFoundException if attribute does not belong to metadata
    */
    private void checkAttributeName(String attributeName, boolean checkReadable, boolean checkWritable) throws AttributeNotFoundException {
      // If attributeName has not been provided
      
      if (attributeName == null)
        throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.null")), 
                                             MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.null"));
      
      // Look for the suitable attribute

      MBeanAttributeInfo[] attInfo = getMBeanInfo().getAttributes();
      // The first attribute with a matching name decides the result.
      for (int i = 0; i < attInfo.length; i++) {
          if (attributeName.equals(attInfo[i].getName())) {
              // Readable and writable flags are only checked for open attribute infos. Other
              // attribute info types pass on name alone.
              if (attInfo[i] instanceof OpenMBeanAttributeInfo) {
                OpenMBeanAttributeInfo info = (OpenMBeanAttributeInfo)attInfo[i];
                if (checkReadable && (!info.isReadable())) {
                  throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.nonreadable")), 
                                                       MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.nonreadable"));
                }
                if (checkWritable && (!info.isWritable())) {
                  throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.nonwritable")), 
                                                       MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.nonwritable"));
                } 
              }
            return;
          }
      }

      // If we reached this point, it means we didn't find the required attribute.
      
      // There's no such attribute.
      throw new AttributeNotFoundException(MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.not.found"), attributeName, getClass().getName()));
    }
    
    /**
     * Utility method to check that the operation invocation parameters correspond to an operation recognized in the
     * {@link #getMBeanInfo() MBeanInfo}.
     *     
     * @param operationName The name of the operation to be invoked.
     * @param params An array containing the parameters to be set when the operation is invoked.
     * @param signature An array containing the signature of the operation.
     *                
     * @exception  RuntimeOperationsException if the operation name is null
     * @exception  ReflectionException if no operation with this name and matching parameters belongs to metadata
     */
    private void checkOperation(String operationName, Object[] params, String[] signature) 
            throws ReflectionException {
      // If operationName has not been provided
      if (operationName == null) {
          throw new RuntimeOperationsException(new IllegalArgumentException(MESSAGES.getString("management.mbean.baseopenmbean.error.invoke.null")), 
                                               MESSAGES.getString("management.mbean.baseopenmbean.error.invoke.null"));
      }

      // Look for the suitable operation
      MBeanOperationInfo[] operations = getMBeanInfo().getOperations();
      // An operation matches when the name and parameter count agree and every non-null argument
      // is a value of the declared OpenType. The signature array is not compared and is only used
      // in the error message.
      for (int opIndex = 0; opIndex < operations.length; opIndex++) {
        MBeanOperationInfo operation = operations[opIndex];
        // Check names
        //
        if (operation.getName().equals(operationName)) {
            MBeanParameterInfo[] infoParameters = operation.getSignature();
            // A null params array is treated as an empty one, for an operation without arguments.
            if (infoParameters.length == (params == null ? 0 : params.length)) {
              boolean matched = true;
              for (int paramIndex = 0; paramIndex < infoParameters.length; paramIndex++) {
                // Each declared parameter is cast to OpenMBeanParameterInfo, so every parameter in
                // the info must be an open parameter.
                OpenMBeanParameterInfo infoParameter = (OpenMBeanParameterInfo)infoParameters[paramIndex];
                // Check whether ParameterOpenType is matched
                if ((params[paramIndex] != null) && (!infoParameter.getOpenType().isValue(params[paramIndex]))) {
                  matched = false;
                  break;
                }
              }
              // The first matching overload ends the search. This only proves that an operation
              // exists; invokeSafe chooses what to run.
              if (matched) {
                return; // have found the operation that matches
              }
            }
        }
      }
      // If we reached this point, it means we couldn't find method.
                
      throw new ReflectionException(new NoSuchMethodException(operationName),
                                    MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.operation.not.found"), operationName, (signature == null ? null : Arrays.asList(signature)), getClass().getName()));
    }



    // ************************** implementation of javax.management.DynamicMBean interface *******************************


    /**
     * @return  The OpenMBeanInfo for this OpenMBean.
     */
    public MBeanInfo getMBeanInfo() {
       // Returns the shared per-class instance from the cache, not a copy.
       return openMBeanInfo;
    }


    /**
     * Invokes an operation in the <code>OpenMBean</code>.
     * <br>&nbsp;
     *
     * @param actionName  The name of the operation to be invoked.
     * @param params  An array containing the parameters to be set when the operation is invoked.
     * @param signature  An array containing the signature of the operation.
     *
     * @return the value returned by the operation.
     *
     * @exception  MBeanException Wraps a <CODE>java.lang.Exception</CODE> thrown by the MBean's invoked method.
     * @exception  ReflectionException Wraps a <CODE>java.lang.Exception</CODE> thrown while trying to invoke the method
     * @exception  RuntimeOperationsException Wraps  a <CODE>java.lang.Exception</CODE> thrown while trying to invoke the method.
     * @see #invokeSafe(String, Object[], String[]) 
     */
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
      // Check that the operation exists
      checkOperation(actionName, params, signature);
      
      // checkOperation runs outside the try, so its exceptions reach the caller unwrapped.
      // Failures inside invokeSafe follow the same mapping as setAttribute: JMX types pass through
      // and other exceptions and errors are wrapped.
      try {
        return invokeSafe(actionName, params, signature);
      } catch (MBeanException e) {
        throw e;
      } catch (ReflectionException e) {
        throw e;
      } catch (RuntimeErrorException e) {
        throw e;
      } catch (RuntimeOperationsException e) {
        throw e;
      } catch (RuntimeException e) {
        throw new RuntimeOperationsException(e, 
                                              MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.invoke.runtimeexception"), 
                                                                   actionName, getClass().getName(), e.getMessage()));
      } catch (Exception e) {
        throw new MBeanException(e, 
                                 MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.invoke.exception"), 
                                                      actionName, getClass().getName(), e.getMessage()));
      } catch (Error e) {
        throw new RuntimeErrorException(e, 
                                        MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.invoke.error"), 
                                                             actionName, getClass().getName(), e.getMessage()));
      }
    }


    /**
     * Returns the value of a specific management attribute from the <code>OpenMBean</code> by invoking {@link #getAttributeSafe}.
     * <br>&nbsp;
     *
     *
     * @param attributeName The name of the attribute to be retrieved.
     *
     * @return The value of the attribute.
     *
     * @exception AttributeNotFoundException
     * @exception MBeanException
     * @exception ReflectionException
     * 
     * @see #getAttributeSafe
     */
    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
      // Check attribute normality
      checkAttributeName(attributeName, true, false);
      
      // Get the attribute value
      try {
        // Only attributes declared readable get here. Exception mapping matches setAttribute.
        return getAttributeSafe(attributeName);
      } catch (AttributeNotFoundException e) {
        throw e;
      } catch (MBeanException e) {
        throw e;
      } catch (ReflectionException e) {
        throw e;
      } catch (RuntimeErrorException e) {
        throw e;
      } catch (RuntimeOperationsException e) {
        throw e;
      } catch (RuntimeException e) {
        throw new RuntimeOperationsException(e,
                                             MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.get.runtimeexception"), 
                                                                  attributeName, getClass().getName(), e.getMessage()));
      } catch (Exception e) {
        throw new MBeanException(e, 
                                 MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.get.exception"), 
                                                      attributeName, getClass().getName(), e.getMessage()));
      } catch (Error e) {
        throw new RuntimeErrorException(e, 
                                        MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.get.error"), 
                                                             attributeName, getClass().getName(), e.getMessage()));
      }
    }
    
    /**
     * Invokes an operation in the <code>OpenMBean</code>.
     * <br>&nbsp;
     * <p>
     * This method must be overridden in order for operations to be invokable on this <code>MBean</code>.
     * </p>
     *
     * @param operationName  The name of the operation to be invoked.
     * @param params  An array containing the parameters to be set when the operation is invoked.
     * @param signature  An array containing the signature of the operation.
     *
     * @return the value returned by the operation.
     *
     * @exception  Exception Wraps any <CODE>java.lang.Exception</CODE> thrown in the execution of this method.
     * @see #invoke(String, Object[], String[])
     */
    protected Object invokeSafe(String operationName, Object[] params, String[] signature) throws Exception {
      // Check for unknown operation
      throw new ReflectionException(new NoSuchMethodException(operationName),
                                    MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.operation.not.found"), operationName, 
                                                                            Arrays.asList(signature), getClass().getName()));
    }

    /**
     * Returns the value of a specific management attribute from the <code>OpenMBean</code>.
     * <br>&nbsp;
     * <p>
     * This method must be overridden in order for attribute values to be retrievable from this <code>MBean</code>.
     * </p>
     *
     * @param attributeName The name of the attribute to be retrieved.
     *
     * @return The value of the attribute.
     *
     * @exception Exception Wraps any exception thrown in the execution of this method.
     * 
     * @see #getAttribute
     */
    protected Object getAttributeSafe(String attributeName) throws Exception {
      // There's no such attribute.
      throw new AttributeNotFoundException(MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.not.found"), attributeName, getClass().getName()));
    }
    
    /**
     * Sets the value of a specific management attribute using the passed in <code>Attribute</code>.
     * <br>&nbsp;
     * <p>
     * This method must be overridden in order for attribute values to be modifiable from this <code>MBean</code>.
     * </p>
     *
     * @param attribute
     *        The identification of the management attribute to be set and the value it is to be set to.
     *
     * @exception Exception Wraps any exception thrown in the execution of this method.
     * 
     * @see #setAttribute
     */
    protected void setAttributeSafe(Attribute attribute) throws Exception {
      // Check for unknown Attribute Name
      throw new AttributeNotFoundException(MessageFormat.format(MESSAGES.getString("management.mbean.baseopenmbean.error.attribute.not.found"), attribute.getName(), getClass().getName()));
    }
}
