package com.melnebex.util.jmx;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.text.TextConversion;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 
 * Provides a skeletal implementation to automatically register/unregister a JMX MBean 
 * from a class implementation.
 * 
 * 
 */
public abstract class AutoExposedClass extends ComponentHelper {


	//Not configurable
	private ObjectName			objectName;
	
	
	/**
	 * Default constructor.
	 */
	public AutoExposedClass()
	{
		super();
	}



	/**
	 * Creates and returns a copy of this object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}



	/**
	 * Creates the domain name from the domain prefix and domain suffix.
	 */
	private String createDomainName()
	{
		String prefix = getDomainPrefix();
		String suffix = getDomainSuffix();
		return (prefix == null ? suffix : prefix + "." + suffix);
	}
	
	
	
	/**
	 * Create the ObjectName of this instance of the MBean.
	 */
	private ObjectName createObjectName() throws MalformedObjectNameException
	{
		
		/*
		 * Remove any separator characters.
		 */
		String domainName = createDomainName();
		domainName = TextConversion.replaceAll(domainName, ":", ".");
		domainName = TextConversion.replaceAll(domainName, "*", ".");
		domainName = TextConversion.replaceAll(domainName, "?", ".");
		
		String propertiesString = getPropertiesString();
		propertiesString = TextConversion.replaceAll(propertiesString, ":", ".");
		propertiesString = TextConversion.replaceAll(propertiesString, "*", ".");
		propertiesString = TextConversion.replaceAll(propertiesString, "?", ".");
		
		return new ObjectName(domainName + ":" + propertiesString);
				
	}



	/**
	 * This method returns a String containing a prefix to be used in creating the domain name portion 
	 * of the MBeans JMX name.
	 */
	public String getDomainPrefix()
	{
		return null;
	}



	/**
	 * This method returns a String containing a suffix to be used in creating the domain name portion 
	 * of the MBeans JMX name.
	 */
	public abstract String getDomainSuffix();



	/**
	 * This method allows a derived class to supply the MBean for exposing.
	 */
	protected abstract Object getMBean();



	/**
	 * This method returns the objectName that represents this MBean.
	 */
	public ObjectName getObjectName()
	{
		return objectName;
	}



	/**
	 * This method returns a String of the properties of the MBeans JMX name.
	 */
	public abstract String getPropertiesString();



	/**
	 * Method invoked when a component is being opened.
	 */
	public boolean openComponent() throws Exception
	{
		if (JMXCheck.isJMXAvailable())
		{
			objectName = createObjectName();
		}

		return super.openComponent();
	}



	/**
	 * This method, when executed, registers or unregisters the MBean with the JMX MBeanServer.
	 */
	public void setRegistered(boolean register) throws Exception
	{
		if (JMXCheck.isJMXAvailable())
		{ 
			MBeanServer mBeanServer = JMXUtility.getMBeanServer();
			if (mBeanServer != null)
			{
				ObjectName objectName = getObjectName();

				if (register)
				{
					//Get the MBean.
					Object mBean = getMBean();
					
					//Register the MBean.
					mBeanServer.registerMBean(mBean, objectName);
				}
				else if ((objectName != null) && (mBeanServer.isRegistered(objectName)))
				{
					//Unregister the MBean.
					mBeanServer.unregisterMBean(objectName);
				}
			}
		}
	}
	
	
}
