package com.melnebex.util.jmx;

import com.sun.jdmk.comm.AuthInfo;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JMXUtility {

	/*
	 * Permits the defining a different HTTP/browser port for JMX.
	 */
	public static final String HTTP_PORT = "jmxHttpPort";

	/*
	 * The login and password that the HTTP/browser console asks for. Without both the console
	 * is not started.
	 */
	public static final String HTTP_USER = "jmxHttpUser";
	public static final String HTTP_PASSWORD = "jmxHttpPassword";



public static void startMBeanServer(Hashtable preferences)
{
	int port = 8082;
	Object user = null;
	Object password = null;

	if (preferences != null)
	{
		user = preferences.get(HTTP_USER);
		password = preferences.get(HTTP_PASSWORD);
		try
		{
			Object p = preferences.get(HTTP_PORT);
			if (p != null && p instanceof String)
			{
				port = Integer.parseInt((String) p);
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}


	if (port >= 1)
	{
		if (JMXCheck.isJMXAvailable())
		{
			try
			{
				if (getMBeanServer() == null)
				{
					MBeanServer mBeanServer = MBeanServerFactory.createMBeanServer();

					if (!(user instanceof String) || !(password instanceof String))
					{
						System.out.println("JMX HTTP (browser) console not started: " + HTTP_USER + " and " + HTTP_PASSWORD + " are not set");
						return;
					}

					//Register and start up the Html Adaptor, which asks each browser for the login.
					HtmlAdaptorServer adaptor = new HtmlAdaptorServer();
					adaptor.addUserAuthenticationInfo(new AuthInfo((String) user, (String) password));
					mBeanServer.registerMBean(adaptor, new ObjectName("adapter:protocol=HTTP"));

					//Start the adaptor port.
					System.out.println("Using JMX HTTP (browser) port " + port);
					adaptor.setPort(port);
					adaptor.start();
				}
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			System.out.println("JMX classes not available");
		}
	}
}



	/**
	 * Get the first registered MBeanServer. If there is no registered instance, 
	 * this method will return null.
	 */
public static MBeanServer getMBeanServer() 
{
	List mBeanServerList = null;
	MBeanServer mBeanServer = null;
	mBeanServerList = MBeanServerFactory.findMBeanServer(null);
	if (mBeanServerList.size() > 0)
	{
		mBeanServer = (MBeanServer) mBeanServerList.get(0);
	}
	return mBeanServer;
}



	/**
	 * Builds a new ObjectName.
	 * @param domain Domain name.
	 * @param props Properties.
	 * @param isQuery If the ObjectName is a query.
	 */
public static ObjectName buildObjectName(String domain, Map props, boolean isQuery)
	throws MalformedObjectNameException 
	{
	StringBuffer bf = new StringBuffer(32);

	bf.append(domain).append(':');

	Iterator it = props.entrySet().iterator();
	while (it.hasNext()) 
	{
		Map.Entry e = (Map.Entry) it.next();
		bf.append(e.getKey()).append('=').append(ObjectName.quote((String) e.getValue()));
		if (it.hasNext())
			bf.append(',');
	}

	if (isQuery) 
	{
		if (props.size() == 0)
			bf.append('*');
		else
			bf.append(",*");
	}

	return new ObjectName(bf.toString());
}


}
