package com.melnebex.util.jmx.modelmbean;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;

/**
 * Attribute of an XMBean, with value caching and persistence driven by its descriptors.
 */
public class XMBeanAttribute implements XMBeanConstants
{
    // MBean handle
    protected XMBean mbean;
    
    // Resource that this MBean wraps
    protected Object managedResource = null;

    // Name of this attribute
    protected String name = null;

    // Time of the last store triggered by this attribute, in milliseconds
    private long lastPersist = 0;

    /**
     * Create an XMBeanAttribute
     */
    public XMBeanAttribute(XMBean mbean, ModelMBeanAttributeInfo attrInfo)
    {
        this.mbean = mbean;
        
        // Get the managed resource
        this.managedResource = mbean.resource;

        // Get the attribute name
        this.name = attrInfo.getName();
    }

    /**
     * Get the current value of this attribute.
     */
    public Object getValue()
                     throws MBeanException, 
                            ReflectionException,
                            AttributeNotFoundException
    {
        ModelMBeanInfo mbeanInfo = (ModelMBeanInfo)mbean.getMBeanInfo();
        ModelMBeanAttributeInfo attrInfo = mbeanInfo.getAttribute(name);
        if (!attrInfo.isReadable()) 
        {
            throw new AttributeNotFoundException("Attribute is not readable");
        }

        // Get the descriptor for this attribute
        Descriptor desc = attrInfo.getDescriptor();
        Descriptor mmbDesc = mbeanInfo.getMBeanDescriptor();
        
        long lastUpdate = 0, currTimeLimit = -1;
        Object result1 = null;
        Object result2 = null;
        Object field = null;
        
        // Get the value, value timestamp, and the cached value timeout
        result1 = desc.getFieldValue("value");
        result2 = desc.getFieldValue("getMethod");
        field = desc.getFieldValue("lastUpdatedTimeStamp");
        if (field != null)
        {
            lastUpdate = Long.parseLong(field.toString());
        }     
        field = mmbDesc.getFieldValue("currencyTimeLimit");
        if (field != null)            
        {
            // 'Currency timeout' MBean property, in seconds
            currTimeLimit = Long.parseLong(field.toString()) * 1000;
        }
        field = desc.getFieldValue("currencyTimeLimit");
        if (field != null)            
        {
            // 'Currency timeout' Attribute Descriptor field override, in seconds
            currTimeLimit = Long.parseLong(field.toString()) * 1000;
        }
        
        // Invoke the getter method if defined and the cached value has expired
        if (result2 != null)
        {            
            long time = System.currentTimeMillis();            
            if (time > lastUpdate + currTimeLimit)
            {
                // Assign the result from the method invocation
                result1 = mbean.invoke((String)result2, null, null);
                
                // Cache the value and assign the timestamp
                desc.setField("value", result1);
                desc.setField("lastUpdatedTimeStamp", "" + time);
                mbeanInfo.setDescriptor(desc, "attribute");
            }
        }
   
        return result1;      
    }
    
    /**
     * Set the given value to this attribute.
     */
    public boolean setValue(Object value)
                      throws MBeanException, 
                             ReflectionException,
                             InstanceNotFoundException
    {
        // Get the attribute meta-data
        ModelMBeanInfo mbeanInfo = (ModelMBeanInfo)mbean.getMBeanInfo();
        ModelMBeanAttributeInfo attrInfo = mbeanInfo.getAttribute(name);
        if (!attrInfo.isWritable()) 
        {
            throw new RuntimeException("Attribute is not writeable");
        }
        
        // Get the descriptor for this attribute
        Descriptor desc = attrInfo.getDescriptor();
        Descriptor mmbDesc = mbeanInfo.getMBeanDescriptor();
        
        Object setMethod = desc.getFieldValue("setMethod");
        Object oldValue = desc.getFieldValue("value");
        Object newValue = value;
        
        // Invoke the setter method if defined
        if (setMethod != null)
        {
            mbean.invoke((String)setMethod, new Object[] {value}, 
                         new String[] {attrInfo.getType()});
        }
        
        long persistPeriod = 0, lastUpdate = 0;
        String persisPolicy = null;
        Object field = null;
                
        // 'Persist policy' MBean property
        Object pPolicy = mmbDesc.getFieldValue("persistPolicy");
        if (pPolicy != null)
            persisPolicy = pPolicy.toString();
        
        // 'Persist policy' Attribute Descriptor field override
        field = desc.getFieldValue("persistPolicy");
        if (field != null)
            persisPolicy = field.toString();
            
        // 'Persist period' MBean property, in seconds
        field = mmbDesc.getFieldValue("persistPeriod");
        if (field != null)
        {
            persistPeriod = Long.parseLong(field.toString()) * 1000;
        }
        
        // 'Persist period' Attribute Descriptor field override, in seconds
        field = desc.getFieldValue("persistPeriod");
        if (field != null)            
        {
            persistPeriod = Long.parseLong(field.toString()) * 1000;
        }
        
        field = desc.getFieldValue("lastUpdatedTimeStamp");
        if (field != null)
        {
            lastUpdate = Long.parseLong(field.toString());
        }
        
        // Set the value and the timestamp
        desc.setField("lastUpdatedTimeStamp", "" + System.currentTimeMillis());
        desc.setField("value", value);        
        mbeanInfo.setDescriptor(desc, "attribute");
 
        // Send an attribute change notification
        mbean.sendAttributeChangeNotification(
            new Attribute(name, oldValue), new Attribute(name, newValue));

        // Persist according to the persist policy
        if (persisPolicy != null)
        {
            if (persisPolicy.equalsIgnoreCase("OnUpdate")) 
            {
                mbean.store();
                return true;
            }
            // Check the 'persist every' value
            else if (persisPolicy.equalsIgnoreCase("NoMoreOftenThan"))
            {
                long now = System.currentTimeMillis();
                long interval = now - lastPersist;
                if (interval > persistPeriod)
                {
                    mbean.store();
                    lastPersist = now;
                    return true;
                }
                return false;
            }           
        }
        return false;
    }
}
