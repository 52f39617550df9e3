/*
 * JUnit tests that check the XML-backed FIX configuration loads, saves and edits session settings.
 * Each setUp calls initInstance on ConfigurationFactory and then on Config, and registers an
 * application and a party configuration under the app id before Config is set up. The tests feed
 * XML through load and change sessions through Config.setSession. They then check either the text
 * written by save or the sessions, connections, managers and processors the party configuration
 * builds from a nested SessionConfiguration tree. Class objects are looked up by name once and
 * cached in static fields through classForName.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.processor.FIXSourceListenerBase;
import com.melnebex.fix.processor.MessageProcessorListEntry;
import com.melnebex.fix.rmi.CameronFixApplicationBase;
import com.melnebex.fix.selector.SelectByTagValue;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.fix.util.persistence.MemorySeqNoOnlyPersister;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.List;

import junit.framework.TestCase;

public class ConfigTestCase extends TestCase {

	/**
	 * Holds the factory's configuration cast to ConfigurationInXml; the cast throws
	 * ClassCastException if the factory returns another type.
	 */
	private ConfigurationInXml configInXml = null;
	private Config config = null;
	/**
	 * Used both as the factory's app id and as the Application id in the test XML, and passed to
	 * load, so the loaded XML targets the registered application.
	 */
	private String myAppId = "default";

	public ConfigTestCase(String name) {
		super(name);
	}

	/**
	 * The factory gets its app id before getConfiguration is called, and Config is initialised
	 * only after the application and party configuration are registered.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		ConfigurationFactory.initInstance();
		ConfigurationFactory factory = ConfigurationFactory.getInstance();
		factory.setAppID(myAppId);
		configInXml = (ConfigurationInXml) factory.getConfiguration();
		configInXml.addApplication(myAppId, new CameronFixApplicationBase());
		configInXml.setPartyConfiguration(myAppId, new PartyConfigInXml());
		Config.initInstance();
		config = Config.getInstance();
	}

	/**
	 * Only config is cleared; configInXml is replaced by the next setUp.
	 */
	protected void tearDown() throws Exception {
		config = null;
		super.tearDown();
	}

	/**
	 * Loads an Application with useDefaultLogging set and checks only that the saved XML still
	 * contains the text "Application".
	 */
	public void testDefaultLogging() throws Exception {
		String inputXml = "<Config>\n" + "  <Application id=\"" + myAppId + "\" class=\"com.melnebex.fix.rmi.CameronFixApplicationBase\" useDefaultLogging=\"true\">\n" + "    <Parties class=\"com.melnebex.fix.configuration.PartyConfigInXml\">\n"
				+ "    </Parties>\n" + "  </Application>\n" + "</Config>\n";
		ByteArrayInputStream bis = new ByteArrayInputStream(inputXml.getBytes());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		configInXml.load(bis, false, myAppId);
		configInXml.save(bos);
		assertTrue(bos.toString().indexOf("Application") != -1);
	}

	/**
	 * Creates a session by passing a null connection point, then deletes it by passing that
	 * session's point with a null configuration, checking the saved XML for "alison" after each
	 * step.
	 */
	public void testDeleteSession() throws Exception {
		String inputXml = "<Config>\n" + "  <Application id=\"" + myAppId + "\" class=\"com.melnebex.fix.rmi.CameronFixApplicationBase\">\n" + "    <Parties class=\"com.melnebex.fix.configuration.PartyConfigInXml\">\n" + "    </Parties>\n"
				+ "  </Application>\n" + "</Config>\n";
		ByteArrayInputStream bis = new ByteArrayInputStream(inputXml.getBytes());
		configInXml.load(bis, false, myAppId);

		SessionConfiguration created = new SessionConfiguration();
		created.setProperty("externalCompId", "alison");
		created.setProperty("compid", "john");
		// Captured before the session is stored so the same point can key the later delete.
		IConnectionPoint connectionPoint = created.getConnectionPoint();
		config.setSession(null, created);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		configInXml.save(bos);
		System.out.println(bos.toString());
		assertTrue(bos.toString().indexOf("alison") >= 0);

		config.setSession(connectionPoint, null);
		bos = new ByteArrayOutputStream();
		configInXml.save(bos);
		System.out.println("Deleted");
		System.out.println(bos.toString());
		assertTrue(bos.toString().indexOf("alison") < 0);
	}

	/**
	 * Builds a nested configuration with a socket connection, persister and session manager
	 * carrying two listeners and one source. The second listener has a selector and a sublistener,
	 * and the source has two subsources. The test then checks every object the party configuration
	 * creates from it.
	 */
	public void testSetSession() throws RemoteException {
		IConnectionPoint connectionPoint = null;

		SessionConfiguration created = new SessionConfiguration();
		IConfigurationObject p = null;

		created.setProperty("externalCompId", "alison");
		created.setProperty("compid", "john");
		created.setProperty("fixversion", "4.4");
		created.setProperty("heartbeat", "31");
		created.setProperty("side", "0");

		// Lazy lookup: if the static field is null, the class is loaded by name and cached,
		// otherwise the cached Class is reused.
		p = new ConfigurationObject(socketConnectionClass == null ? (socketConnectionClass = classForName("com.melnebex.fix.connection.SocketConnection")) : socketConnectionClass);
		p.setProperty("listenport", "2222");
		created.setProperty("Connections", p);

		p = new ConfigurationObject(memorySeqNoOnlyPersisterClass == null ? (memorySeqNoOnlyPersisterClass = classForName("com.melnebex.fix.util.persistence.MemorySeqNoOnlyPersister")) : memorySeqNoOnlyPersisterClass);
		p.setProperty("limit", "234");
		created.setProperty("persister", p);

		created.setProperty("dialectIgnoreIDFieldsInLogonResponse", "true");

		p = new ConfigurationObject(sessionManagerClass == null ? (sessionManagerClass = classForName("com.melnebex.fix.manager.SessionManager")) : sessionManagerClass);
		p.setProperty("updateMessageHistory", "true");
		created.setProperty("SessionManager", p);

		// The nested class is named with its binary name, using '$' between outer and inner class.
		Class cls = sourceListenerClass == null ? (sourceListenerClass = classForName("com.melnebex.fix.configuration.ConfigTestCase$SourceListener")) : sourceListenerClass;
		// Counts top-level listeners; after the two ids below it is 2, the expected listener
		// count.
		int p1 = 0;
		IConfigurationObject p2 = null;
		p2 = new ConfigurationObject();
		p2.setProperty("class", cls.getName());
		p2.setProperty("id", "listener" + p1++);
		// p still refers to the SessionManager object here, so the listeners attach to the
		// manager.
		p.addProperty("listeners", p2);

		IConfigurationObject p3 = null;
		p3 = new ConfigurationObject();
		p3.setProperty("class", cls.getName());
		p3.setProperty("id", "listener" + p1++);

		IConfigurationObject p4 = null;
		p4 = new ConfigurationObject();
		p4.setProperty("class", (selectByTagValueClass == null ? (selectByTagValueClass = classForName("com.melnebex.fix.selector.SelectByTagValue")) : selectByTagValueClass).getName());
		p4.setProperty("id", "selector");
		p4.setProperty("selection", "MsgType=D");

		// Only the second listener gets a selector; the checks later read it from listeners[p1 -
		// 1].
		p3.addProperty("selectors", p4);
		p.addProperty("listeners", p3);

		p4 = new ConfigurationObject();
		p4.setProperty("class", cls.getName());
		p4.setProperty("id", "sublistener");
		// Added to p3 after p3 was attached to p; the assertion on subs expects this sublistener
		// to appear.
		p3.addProperty("listeners", p4);

		// Counts subsources; it ends at 2, the expected number of nested sources.
		int p5 = 0;
		IConfigurationObject p6 = null;
		p6 = new ConfigurationObject();
		p6.setProperty("class", cls.getName());
		p6.setProperty("id", "source");
		p.addProperty("sources", p6);

		p4 = new ConfigurationObject();
		p4.setProperty("class", cls.getName());
		p4.setProperty("id", "subsource" + p5++);
		p6.addProperty("sources", p4);

		p4 = new ConfigurationObject();
		p4.setProperty("class", cls.getName());
		p4.setProperty("id", "subsource" + p5++);
		p6.addProperty("sources", p4);

		// connectionPoint is still null, so this adds a new session; the real point is read back
		// from created afterwards.
		config.setSession(connectionPoint, created);

		IPartyConfiguration pconf = ConfigurationFactory.getInstance().getConfiguration().getPartyConfiguration();

		connectionPoint = created.getConnectionPoint();
		// "compid" becomes our party's id and "externalCompId" becomes the external party's
		// "compid".
		assertEquals("john", connectionPoint.getOurParty().getIDProperties().getProperty("compid"));
		assertEquals("alison", connectionPoint.getExternalParty().getIDProperties().getProperty("compid"));

		Session session = pconf.getSession(connectionPoint);
		assertNotNull(session);
		assertEquals("4.4", session.getFixVersion());
		// The heartbeat is given as the string "31" and is expected back as the long 31.
		assertEquals(31L, session.getDefaultHeartbeatInterval());
		IPersister persister = session.getPersister();
		assertNotNull(persister);
		assertTrue(persister instanceof MemorySeqNoOnlyPersister);

		Connection[] connections = pconf.getConnections(connectionPoint);
		assertEquals(1, connections.length);
		assertTrue(connections[0] instanceof SocketConnection);
		assertEquals("2222", ((SocketConnection) connections[0]).getProperties().getProperty("listenport"));

		ISessionManager sman = pconf.getSessionManager(connectionPoint);
		assertNotNull(sman);
		Object x = sman.getAttribute("updateMessageHistory");
		assertNotNull(x);
		assertEquals("true", x);

		MessageProcessorListEntry[] listeners = sman.getMessageProcessorEntries(fixListenerClass == null ? (fixListenerClass = classForName("com.melnebex.fix.processor.IFIXListener")) : fixListenerClass);
		// Entries must come back in insertion order, so index i carries id "listener" + i.
		assertEquals(p1, listeners.length);
		for (int i = 0; i < p1; ++i) {
			String id = (String) listeners[i].processor.getAttribute("id");
			assertEquals("listener" + i, id);
		}

		// With p1 equal to 2 this is index 1, the listener that was given the selector.
		List selectors = listeners[p1 - 1].selectors;
		assertNotNull(selectors);
		assertEquals(1, selectors.size());
		Object oselector = selectors.get(0);
		assertTrue(oselector instanceof SelectByTagValue);
		assertEquals("selector", (String) ((SelectByTagValue) oselector).getAttribute("id"));

		MessageProcessorListEntry[] subs = listeners[p1 - 1].processor.getMessageProcessorEntries(fixListenerClass == null ? (fixListenerClass = classForName("com.melnebex.fix.processor.IFIXListener"))
				: fixListenerClass);
		assertEquals(1, subs.length);
		assertEquals("sublistener", (String) subs[0].processor.getAttribute("id"));

		// Sources are requested by the IFIXSource interface and are listed apart from the
		// IFIXListener entries.
		MessageProcessorListEntry[] sources = sman.getMessageProcessorEntries(fixSourceClass == null ? (fixSourceClass = classForName("com.melnebex.fix.processor.IFIXSource")) : fixSourceClass);
		assertEquals(1, sources.length);
		assertEquals("source", (String) sources[0].processor.getAttribute("id"));
		subs = sources[0].processor.getMessageProcessorEntries(fixSourceClass == null ? (fixSourceClass = classForName("com.melnebex.fix.processor.IFIXSource")) : fixSourceClass);
		assertEquals(p5, subs.length);
		for (int i = 0; i < p5; ++i) {
			String id = (String) subs[i].processor.getAttribute("id");
			assertEquals("subsource" + i, id);
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
	 * lookups can sit inside expressions without try blocks.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	/**
	 * Static caches filled on first use and shared by every test instance in the class loader.
	 */
	static Class socketConnectionClass = null;
	static Class memorySeqNoOnlyPersisterClass = null;
	static Class sessionManagerClass = null;
	static Class sourceListenerClass = null;
	static Class selectByTagValueClass = null;
	static Class fixListenerClass = null;
	static Class fixSourceClass = null;

	/**
	 * Processor created by class name from the configuration, so it is public static with a
	 * no-argument constructor. It is set to buy side with message-history updates on.
	 */
	public static class SourceListener extends FIXSourceListenerBase {
		public SourceListener() {
			setBuySide(true);
			setUpdateMessageHistory(true);
		}

		/**
		 * Wraps the message in a MessageEvent with this listener as its source and hands it to
		 * onEvent.
		 */
		public void sendMessage(IMessage message) throws Exception {
			onEvent(new MessageEvent(this, message));
		}
	}

}
