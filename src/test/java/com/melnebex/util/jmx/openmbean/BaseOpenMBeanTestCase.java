/*
 * Registers a BaseOpenMBean subclass on the platform MBean server. The subclass's description,
 * attributes and operations come from an XML resource. The test then reads, sets and invokes
 * through the server, so every call passes through BaseOpenMBean's dispatch to the Safe methods.
 */
package com.melnebex.util.jmx.openmbean;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.TestCase;

/**
 * An Open MBean whose management interface comes from CounterOpenMBean.xml, used through the
 * platform MBean server.
 */
public class BaseOpenMBeanTestCase extends TestCase {

	public static class CounterOpenMBean extends BaseOpenMBean {
		private int count;

		protected String getMBeanInfoResource() {
			return "com/melnebex/util/jmx/openmbean/CounterOpenMBean.xml";
		}

		protected Object getAttributeSafe(String attributeName) throws Exception {
			return Integer.valueOf(count);
		}

		protected void setAttributeSafe(Attribute attribute) throws Exception {
			count = ((Integer) attribute.getValue()).intValue();
		}

		/**
		 * Ignores the operation name and adds the first parameter to the count.
		 */
		protected Object invokeSafe(String operationName, Object[] params, String[] signature) throws Exception {
			count += ((Integer) params[0]).intValue();
			return Integer.valueOf(count);
		}
	}

	public void testThroughMBeanServer() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.melnebex.test:type=Counter");
		server.registerMBean(new CounterOpenMBean(), name);
		try {
			assertEquals("A counter", server.getMBeanInfo(name).getDescription());
			assertEquals(Integer.valueOf(0), server.getAttribute(name, "Count"));
			server.setAttribute(name, new Attribute("Count", Integer.valueOf(5)));
			// Count is set to 5, and adding 3 gives 8.
			assertEquals(Integer.valueOf(8),
					server.invoke(name, "add", new Object[] { Integer.valueOf(3) }, new String[] { "java.lang.Integer" }));
			assertEquals(Integer.valueOf(8), server.getAttribute(name, "Count"));
			try {
				server.getAttribute(name, "Missing");
				fail();
			}
			catch (AttributeNotFoundException e) {
				assertEquals("Cannot find attribute Missing in " + CounterOpenMBean.class.getName(), e.getMessage());
			}
		}
		finally {
			// The platform server is shared by the whole JVM, and registering a name it already
			// holds throws, so the name is freed even when an assertion fails.
			server.unregisterMBean(name);
		}
	}
}
