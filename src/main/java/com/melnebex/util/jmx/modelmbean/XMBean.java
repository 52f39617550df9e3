package com.melnebex.util.jmx.modelmbean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeChangeNotificationFilter;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

/**
 * ModelMBean implementation driven by its ModelMBeanInfo metadata.
 */
public class XMBean implements ModelMBean, MBeanRegistration, XMBeanConstants
{
    // MBeanServer handle
    protected MBeanServer server = null;
    
    // Object name for this MBean
    protected ObjectName name = null;
     
    // Used for notification listeners and broadcasters
    private NotificationBroadcasterSupport notifier = new NotificationBroadcasterSupport();
    // Attribute change registrations per listener: {filter, handback}
    private Map attrChangeRegistrations = new HashMap();
    protected long notifierSequence = 0;
    protected long attrNotifierSequence = 0;
    
    // Maps for the attributes and operations
    protected Map attributeMap = new HashMap();
    protected Map operationMap = new HashMap();

    // Resource that this MBean wraps
    protected Object resource = null;

    // Resource type that this MBean wraps
    protected String resourceType = null;

    // Model MBean metadata
    protected ModelMBeanInfo metadata = null;
       
    /**
     * Construct a default ModelMBean.
     */
    public XMBean()
    {
        super();
    }   
    
    /**
     * Construct a ModelMBean with an imported MBeanInfo.
     */
    public XMBean(ModelMBeanInfo info) throws MBeanException
    {
        this();
        setModelMBeanInfo(info);
        try
        {
            load();
        }
        catch (InstanceNotFoundException e)
        {
             // State maintenance error... ignoring
        }
    }

    /**
     * Set the metadata for this ModelMBean.
     *
     * @param metadata Model MBean metadata
     */
    public void setModelMBeanInfo(ModelMBeanInfo metadata) 
                 throws MBeanException, RuntimeOperationsException
    {
        if (metadata == null)
            throw new IllegalArgumentException("The Model MBeanInfo cannot be null.");        
        this.metadata = metadata;
    }
  
    /**
     * Store the managed resource in the Model MBean.  This will used as
     * the implementation object for all operations specified in
     * the Model MBean.
     *
     */
    public void setManagedResource(Object ref, String resourceType)
                 throws MBeanException,
                        InstanceNotFoundException,
                        InvalidTargetObjectTypeException
    {
        if (ref == null)
        {
            throw new IllegalArgumentException("Resource reference cannot be null.");
        }
        else if (!isSupportedResourceType(resourceType))
        {
            throw new InvalidTargetObjectTypeException("Unsupported resource type: " + resourceType);
        }
        else
        {
            this.resource = ref;
            this.resourceType = resourceType;
        }
    }
    
    /**
     * Check that the given resource type is supported for this resource.
     *
     * @param resourceType Resource type
     */
    protected boolean isSupportedResourceType(String resourceType)
    {
        if (resourceType == null)
        {
            return false;
        }
        else if (resourceType.equals("ObjectReference"))
        {
            return true;
        }

        return false;
    }

    /**
     * Add an NotificationListener.
     */
    public void addNotificationListener(NotificationListener l, NotificationFilter filter, Object hback) 
    {
        notifier.addNotificationListener(l, filter, hback);
    }
    
    /**
     * Remove notification listener.
     */
    public void removeNotificationListener(NotificationListener l) throws
                 ListenerNotFoundException 
    {
        notifier.removeNotificationListener(l);
        attrChangeRegistrations.remove(l);
    }
    
     public void addAttributeChangeNotificationListener(NotificationListener l, String attributeName, Object hback)
            throws MBeanException 
     {
        AttributeChangeNotificationFilter filter = new AttributeChangeNotificationFilter();
        filter.enableAttribute(attributeName);
        notifier.addNotificationListener(l, filter, hback);
        List regs = (List) attrChangeRegistrations.get(l);
        if (regs == null)
        {
            regs = new ArrayList();
            attrChangeRegistrations.put(l, regs);
        }
        regs.add(new Object[] {filter, hback});
    } 
     
    public void removeAttributeChangeNotificationListener(NotificationListener l, String attributeName)
            throws MBeanException, ListenerNotFoundException
    {
        List regs = (List) attrChangeRegistrations.get(l);
        if (attributeName == null || regs == null)
        {
            attrChangeRegistrations.remove(l);
            notifier.removeNotificationListener(l);
            return;
        }
        boolean found = false;
        for (Iterator it = regs.iterator(); it.hasNext(); )
        {
            Object[] reg = (Object[]) it.next();
            AttributeChangeNotificationFilter filter = (AttributeChangeNotificationFilter) reg[0];
            if (filter.getEnabledAttributes().contains(attributeName))
            {
                found = true;
                filter.disableAttribute(attributeName);
                if (filter.getEnabledAttributes().isEmpty())
                {
                    it.remove();
                    notifier.removeNotificationListener(l, filter, reg[1]);
                }
            }
        }
        if (regs.isEmpty())
            attrChangeRegistrations.remove(l);
        if (!found)
            throw new ListenerNotFoundException("Listener not registered for attribute " + attributeName);
    }
     
  
    public void sendNotification(String message) throws MBeanException 
    {
        javax.management.Notification notif = new javax.management.Notification(
                "jmx.modelmbean.generic", this, ++notifierSequence, message);
        this.sendNotification(notif);
    }
     
    public void sendNotification(javax.management.Notification notif) throws MBeanException
    {
        notifier.sendNotification(notif);
    }
  
    public void sendAttributeChangeNotification(javax.management.AttributeChangeNotification notif)
            throws MBeanException 
    {
        notifier.sendNotification(notif);
    }

    public void sendAttributeChangeNotification(Attribute oldValue, Attribute newValue)
                 throws MBeanException 
    {
    	String attr = oldValue.getName();
        Object oldVal = oldValue.getValue();
        Object newVal = newValue.getValue();
        Object sample = (oldVal != null) ? oldVal : newVal;
        String type = (sample != null) ? sample.getClass().getName() : Object.class.getName();
        AttributeChangeNotification notif = new AttributeChangeNotification(this, ++attrNotifierSequence,
                System.currentTimeMillis(), "" + attr + " changed from " + oldVal + " to " + newVal, attr, type,
                oldVal, newVal);
        notifier.sendNotification(notif);
    }
    
    public MBeanNotificationInfo[] getNotificationInfo() 
    {
        int size = ((MBeanNotificationInfo[]) metadata.getNotifications()).length;
        MBeanNotificationInfo [] notifInfo = (MBeanNotificationInfo[])
                metadata.getNotifications();
        MBeanNotificationInfo[] modelInfo = new MBeanNotificationInfo[size+2];
         
        for (int i = 0; i < size; i++) 
        {
            modelInfo[i] = notifInfo[i];
        }
         
        Descriptor descr1 = new DescriptorSupport();
        descr1.setField("name", "generic");
        descr1.setField("descriptorType", "notification");
        descr1.setField("severity", "5");
         
        ModelMBeanNotificationInfo generic = new ModelMBeanNotificationInfo(
                new String[] {"jmx.modelmbean.generic"},
                "generic", "A generic Model MBean notification.", descr1);

        Descriptor descr2 = new DescriptorSupport();
        descr2.setField("name", (attributeChangeNotificationClass == null
                ? (attributeChangeNotificationClass = classForName("javax.management.AttributeChangeNotification"))
                : attributeChangeNotificationClass).getName());
        descr2.setField("descriptorType", "notification");
        ModelMBeanNotificationInfo attrChange = new ModelMBeanNotificationInfo(
                new String[] {AttributeChangeNotification.ATTRIBUTE_CHANGE}, 
                (attributeChangeNotificationClass == null
                    ? (attributeChangeNotificationClass = classForName("javax.management.AttributeChangeNotification"))
                    : attributeChangeNotificationClass).getName(),
                "Notifies a change in attribute's value.", descr2);

        modelInfo[size] = generic;
        modelInfo[size+1] = attrChange;

        return modelInfo;
    }
     
    /**
     * Load this ModelMBean from its Descriptor.
     */
    public void load() throws MBeanException, InstanceNotFoundException
    {    
        if (metadata == null)
            return;        
        Descriptor d = metadata.getMBeanDescriptor();
        String dir = (String) d.getFieldValue("persistLocation");
        String file = (String) d.getFieldValue("persistName");
        if (file != null)
        {
            try
            {
                File f = new File(dir, file);
                FileInputStream fis = new FileInputStream(f);
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    metadata = (ModelMBeanInfoSupport) ois.readObject();
                }
                finally
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                System.out.println("Error loading MBean state");
            }
        }    
    }
    
    /**
     * Store this ModelMBean to the location named in its Descriptor.
     */    
    public void store() throws MBeanException, InstanceNotFoundException
    {
        try
        {
            Descriptor d = metadata.getMBeanDescriptor();
            String dir = (String) d.getFieldValue("persistLocation");
            String file = (String) d.getFieldValue("persistName");
            if (file == null)
                throw new MBeanException(new IllegalStateException("No persistName in MBean descriptor."),
                        "Error in persisting MBean.");
            File f = new File(dir, file);
            FileOutputStream fos = new FileOutputStream(f);
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(metadata);
                oos.close();
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException e)
        {
            throw new MBeanException(e, "Error in persisting MBean.");
        }
    }
    
    /**
     * Prepare a model MBean after creation by instantiating the attribute and
     * operation maps.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
           throws Exception
    {
        // Store the MBean server
        this.server = server;
        
        // Create an ObjectName if necessary
        if (name == null || name.equals(""))
	    {
            name = new ObjectName(server.getDefaultDomain()
                                  + ":" + "type=XMBean,name=Default");
        }
        this.name = name;
        
        // Initialize the attribute and operation maps
        attributeMap = createAttributeMap(((MBeanAttributeInfo[])
                metadata.getAttributes()));
        operationMap = createOperationMap(((MBeanOperationInfo[])
                metadata.getOperations()));
        
        return name;
    }
    
    /**
     * Create a Map containing the attributes for this MBean.
     */
    private Map createAttributeMap(MBeanAttributeInfo[] attributes)
    {
        Map attrMap = new HashMap();

        // Loop over each attribute
        for (int i = 0; i < attributes.length; i++)
        {
            // Get the attribute name
            String name = attributes[i].getName();

            // Get the XMBeanAttribute object
            XMBeanAttribute attr = 
                new XMBeanAttribute(this, (ModelMBeanAttributeInfo)attributes[i]);

            attrMap.put(name, attr);
        }

        return attrMap;
    }

    /**
     * Create a Map containing the operations for this MBean.
     */
    private Map createOperationMap(MBeanOperationInfo[] operations) 
            throws MBeanException
    {
        XMBeanOperation operation;

        Map operMap = new HashMap();

        // Loop over each operation
        for (int i = 0; i < operations.length; i++)
        {
            // Get the operation name
            String name = operations[i].getName();

            // Add the signature types to the name
            MBeanParameterInfo[] params = operations[i].getSignature();
            for (int j = 0; j < params.length; j++)
            {
                name += (params[j]).getType();
            }

            // Get the XMBeanOperation object
            operation = new XMBeanOperation(this, (ModelMBeanOperationInfo)operations[i]);

            operMap.put(name, operation);
        }

        return operMap;
    }
    
    /**
     * Nothing to do post registration.
     */
    public void postRegister(java.lang.Boolean registrationSuccessful)
    {
    }
    
    /**
     * Nothing to do pre deregistration.
     */
    public void preDeregister() throws Exception
    {
    }
    
    /**
     * Nothing to do post deregistration.
     */
    public void postDeregister()
    {
    }
    
    /**
     * Get the value of an attribute of a Model MBean.
     *
     * @param attribute The attribute name
     * @return The attribute value.
     */
    public Object getAttribute(String attribute)
        throws AttributeNotFoundException, MBeanException, ReflectionException 
    {
        // Get the XMBeanAttribute
        XMBeanAttribute attr = (XMBeanAttribute) attributeMap.get(attribute);

        if (attr == null) 
            throw new AttributeNotFoundException();

        return attr.getValue();
    }
    
    /**
     * Get the values of multiple attributes.
     */
    public AttributeList getAttributes(String[] attributes) 
    {
        if (attributes == null) 
            throw new IllegalArgumentException("null array");
        
        final AttributeList list = new AttributeList();
         
        for (int i = 0; i < attributes.length; i++) 
        {
            try 
            {
                list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
            }
            catch (JMException x)
            {
                // Ignore
            }
        }
         
        return(list);
    }
    
    /**
     * Set the value of a specific attribute of this Model MBean.
     */
    public void setAttribute(Attribute attribute)
            throws AttributeNotFoundException, InvalidAttributeValueException,
                    MBeanException, ReflectionException 
    {
        String attrName = attribute.getName();
        Object attrValue = attribute.getValue();

        // Get the XMBeanAttribute
        XMBeanAttribute attr = (XMBeanAttribute) attributeMap.get(attrName);

        if (attr == null)
            throw new AttributeNotFoundException();
        
        try 
        {
            attr.setValue(attrValue);
        } 
        catch (InstanceNotFoundException e) 
        {
            throw new MBeanException(e);
        }
    }
    
    /**
     * Set the values of several attributes.
     */
    public AttributeList setAttributes(AttributeList list) 
    {
        if (list == null)
            throw new IllegalArgumentException("null list");

        final AttributeList results = new AttributeList();

        for (final Iterator it = list.iterator(); it.hasNext(); ) 
        {
            try 
            {
                final Attribute attr = (Attribute) it.next();
                setAttribute(attr);
                results.add(attr);
            }
            catch (JMException x)
            {
                // Ignore
            }
        }
        return(results);
    }
    
    /**
     * Invoke an operation for a Model MBean.
     *
     * @param actionName The name of the operation to be invoked.
     * @param params An array containing the parameters to be set when
     *  the operation is invoked
     * @param signature An array containing the signature of the operation,
     *  used together with the name to look up the operation.
     */
    public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException
    {
        // Find the correct operation
        String method = actionName;

        // Work up the unique operation name
        if (signature != null)
        {
            for (int i = 0; i < signature.length; i++)
                method += signature[i];
        }

        // Get the XMBeanOperation
        XMBeanOperation operation = (XMBeanOperation) operationMap.get(method);

        if (operation == null) 
            throw new ReflectionException(new IllegalArgumentException("unknown operation"));
        
        // Invoke the method
        return operation.invoke(params);
    }
    
    /**
     * Get the ModelMBeanInfo instance associated to this Model MBean.
     */
    public MBeanInfo getMBeanInfo() 
    {
        // Return the Modelmbean info in metadata
        return((MBeanInfo) metadata);
    }

    // Loads the named class, turning a missing class into an error.
    static Class classForName(String className) 
    {
        try 
        {
            return(Class.forName(className));
        }
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }

    static Class attributeChangeNotificationClass;
}
