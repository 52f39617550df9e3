package com.melnebex.fix.configuration;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Party;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.crypto.IEncryptionEngine;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.message.IMessageFactory;
import com.melnebex.fix.processor.MessageProcessingTemplate;
import com.melnebex.fix.processor.MessageProcessorRegistry;
import com.melnebex.fix.rmi.CameronFixApplicationBase;
import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.schedule.IScheduledTask;
import com.melnebex.util.schedule.IScheduledTaskList;
import com.melnebex.util.schedule.SchedulingFactory;
import com.melnebex.util.text.TextConversion;
import com.melnebex.util.xml.XMLUtility;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores all parties, sessions and connections, etc from an XML file
 */

public class PartyConfigInXml extends PartyConfigInMemory {
	
	/**
	 * For log entries
	 */
	private static ILogger logger = LoggerManager.getLogger(PartyConfigInXml.class);

	/**
	 * Maps each party, connection, etc with it's match in the DOM tree
	 */
	private Map objectElementMap;

	/**
	 * Tag name for Connection group in xml
	 */
	public static final String CONNECTION_GROUP = "Connections";
	
	/**
	 * Tag name for encryption in xml
	 */
	public static final String ENCRYPTION_GROUP = "Encryption";
	
	/**
	 * Tag name for message factory in xml
	 */
	public static final String MESSAGE_FACTORY_GROUP = "MessageFactory";
	
	/**
	 * Tag name for the Party group in xml
	 */
	public static final String PARTY = "Party";
	
	/**
	 * Tag name for Persister in xml
	 */
	public static final String PERSISTER_GROUP = "Persister";
	
	/**
	 * Tag name for message processors group in xml
	 */
	public static final String PROCESSORS_GROUP = "MessageProcessors";
	
	/**
	 * Tag name for Session in xml
	 */
	public static final String SESSION = "Session";
	
	/**
	 * Tag name for Session Manager in xml 
	 */
	public static final String SESSION_MANAGER = "SessionManager";

	/** 
	 * The Element node to the &lt;FIX> tag in the document.
	*/
	private Element partyConfigElement;

	/**
	 * The Classes to run when a Session starts. One per Session
	 */
	private Hashtable startTaskClassByConnectionPoint;

	/**
	 * The Classes to run when a Session stops. One per Session
	 */
	private Hashtable stopTaskClassByConnectionPoint;

	/**
	 * Construct a new PartyConfigInXml object
	 */
	public PartyConfigInXml() {
		// Creating the task-class maps here means they exist before setAttributes or load is
		// called.
		clear();
	}

	/**
	 * Clear the object. You shouldn't use this unless you're sure you really want to.
	 */
	public void clear() {
		super.clear();
		// Fresh maps, so start/stop task classes recorded by an earlier load never match tasks in
		// a later one.
		startTaskClassByConnectionPoint = new Hashtable();
		stopTaskClassByConnectionPoint = new Hashtable();
	}

	/**
	 * Set the DOM node that holds the party configuration.
	 * @param args Document or Element holding the configuration
	 */
	public void setAttributes(Node args) {
		// A Document resolves to its root element. Any other node is cast to Element, so a text or
		// attribute node throws ClassCastException.
		if (args instanceof Document) {
			partyConfigElement = ((Document)args).getDocumentElement();
		}
		else {
			partyConfigElement = (Element)args;
		}
	}

	/**
	 * Store a map of each party, connection, etc with it's element in the DOM tree
	 * @param objectElementMap Map to store the parties, connections, etc
	 */
	void setObjectElementMap(Map objectElementMap) {
		this.objectElementMap = objectElementMap;
	}

	/**
	 * Create an instance of the named class.
	 * @param className The class to create an instance of
	 * @return Object as an instance of the class
	 * @exception Exception 
	 */
	private static Object createClass(String className) throws Exception {
		try {
			// The class needs an accessible no-argument constructor.
			return Class.forName(className).newInstance();
		}
		catch (ClassNotFoundException e) {
			String message = "PartyConfigInFile.createClass: Unknown class - "+className;
			throw new com.melnebex.fix.exception.BadDataException(message);
		}
		catch (InstantiationException e) {
			String message = "PartyConfigInFile.createClass: Class "+className+" does not have an empty constructor";
			throw new com.melnebex.fix.exception.BadDataException(message);
		}
		catch (Exception e) {
			// Other failures, such as IllegalAccessException, are rethrown as a plain Exception
			// rather than BadDataException.
			String message = "PartyConfigInFile.createClass: Error creating "+className+": "+e;
			throw new Exception(message);
		}
	}

	/**
	 * Get the first child element under the elem parameter
	 * @param elem Element whose children are searched
	 * @return Element the first child element, or null if there is none
	 */
	private Element getFirstChildElement(Element elem) {

		Node child = elem.getFirstChild();
		// Skips text, whitespace and comment nodes. Returns null when elem has no element child.
		while (child != null && !(child instanceof Element)) {
			child = child.getNextSibling();
		}

		return (Element) child;

	}
	
	/**
	 * Load the configuration data.
	 * @throws RemoteException If the configuration cannot be loaded
	 */
	public void load(ICameronFixApplication app) throws RemoteException {
	
		// Loading replaces earlier content rather than merging. objectElementMap is not reset by
		// clear and must be set through setObjectElementMap before loading.
		clear();
		
		try {
			
			NodeList nodeList = partyConfigElement.getChildNodes();
			int count = nodeList.getLength();
			
			// Only direct children tagged Party are processed; any other tag at this level is
			// ignored.
			for (int i = 0; i < count; i++) {
				
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element elem = (Element) node;
					String name = elem.getTagName();
					if (name.equals(PARTY)) {
						processDomPartyElement(elem, app);
					}
				}
				
			}
			
		}
		catch (Exception e) {
			// Every failure, BadDataException included, reaches the caller as a RemoteException.
			// Parties processed before the failure stay loaded.
			throw new RemoteException("Configuration error", e);
		}
		
	}

	/**
	 * Load the configuration data without an application.
	 * @throws RemoteException If the configuration cannot be loaded
	 */
	public void load() throws RemoteException {
		load(null);
	}

	/** 
	 * Check the Task class to see if its the class we're looking for
	 * @param cls The Class of the task to check
	 * @param task The scheduled task to check
	 * @return boolean true if its the class we are looking for
	 */
	private static boolean matchesTaskClass(Class cls, IScheduledTask task) {
		
		boolean result = false;
		// A null class means no start or stop task class was recorded for this connection point,
		// so nothing matches.
		if (cls != null) {
			
			// Subclasses of the configured class also match.
			result = cls.isAssignableFrom(task.getTask().getClass());
			
		}
		
		return result;
		
	}

	/**
	 * Process the Connection Group element in the config file. Add the connections to the Session and Parties.
	 * @param elem Element node that represents the Connection Group element in the config file
	 * @param party Our Party
	 * @param connectPoint Connection point of the party to the session
	 * @param config IConfiguration counterpart writing to
	 */
	private void processDomConnectionGroupElement(Element elem, IParty party, IConnectionPoint connectPoint, IConfigurationObject config) throws Exception {
		
		// For each connection in the session:
		NodeList nodeList = elem.getChildNodes();
		int count = nodeList.getLength();
		
		for (int i = 0; i < count; i++) {
			
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				
				Element connElem = (Element) node;
				Connection conn = (Connection) XMLUtility.createObject(connElem);
				Properties connProps = conn.getProperties();

				// Copy party properties, if they're not already set:
				Enumeration enames = party.getAttributeNames();
				while (enames.hasMoreElements()) {
					String name = (String) enames.nextElement();
					// A connection's own properties take precedence. Only String-valued party
					// attributes are copied; others are skipped.
					if (!connProps.containsKey(name)) {
						Object obj = party.getAttribute(name);
						if (obj instanceof String) {
							connProps.setProperty(name, (String) obj);
						}
					}
				}

				// Add this connection:
				super.addConnection(connectPoint, conn);
				objectElementMap.put(conn, connElem);

				IConfigurationObject connEntry = new ConfigurationObject();
				connEntry.addProperties(connProps);
				// config is null when no Session element preceded this Connections element. The
				// connection is then still added but not recorded in the configuration object.
				if (config != null) {
					config.addProperty(CONNECTION_GROUP, connEntry);
				}

				logger.info("    Connection "+conn, null);

			}
			
		}
		
	}

	/**
	 * Process the Message Factory element in the config file.
	 * @param elem Element node that represents the Message Factory element in the config file
	 * @return IMessageFactory The Message Factory Object
	 */
	private IMessageFactory processDomMessageFactoryGroupElement(Element elem) throws Exception {
		
		IMessageFactory messageFactory = null;
		
		NodeList nodeList = elem.getChildNodes();
		int count = nodeList.getLength();
		// If several child elements are present, the last one wins. Null is returned when there
		// are none.
		for (int i = 0; i < count; i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				messageFactory = (IMessageFactory) XMLUtility.createObject((Element) node);
				logger.info("    Message Factory "+messageFactory.getClass().getName(), null);
			}
		}
		
		return messageFactory;
		
	}

	/**
	 * Process the party element in the config file.
	 * @param partyElem Element node that represents the party element in the config file
	 * @param app Cameron Fix Application that holds config data
	 */
	private void processDomPartyElement(Element partyElem, ICameronFixApplication app) throws Exception {
		
		IParty party = (IParty) XMLUtility.createObject(partyElem);
		logger.info("Party "+party, null);
		objectElementMap.put(party, partyElem);
		IConnectionPoint connectPoint = null;
		SessionConfiguration config = null;
		Object sessionObject = null;

		NodeList nodeList = partyElem.getChildNodes();
		int count = nodeList.getLength();

		// Order of children matters. SessionManager and Connections use the connection point and
		// configuration of the most recent preceding Session element, or null if none has
		// appeared. A later Session replaces them for the siblings after it.
		for (int i = 0; i < count; i++) {
			
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				
				Element elem = (Element) node;
				String name = elem.getTagName();

				if (name.equals(SESSION_MANAGER)) {
					processDomSessionManagerElement(elem, connectPoint, config);
				}
				else if (name.equals(SESSION)) {
					connectPoint = processDomSessionElement(elem, app, party);
					config = (SessionConfiguration) getSession(connectPoint).getConfiguration();
				}
				else if (name.equals(CONNECTION_GROUP)) {
					processDomConnectionGroupElement(elem, party, connectPoint, config);
				}
				else if (name.equals("Scheduling")) {

					IScheduledTaskList schedule = ConfigurationInXml.processDomSchedulingElement(elem, app, this, connectPoint);
					if (schedule != null) {

						// This will match by the connectionpoint
						for (IScheduledTask task : (Iterable<IScheduledTask>) schedule) {
							
							// The start class is tested first, so a task matching both classes
							// becomes only the start task.
							if (matchesTaskClass((Class) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(startTaskClassByConnectionPoint, connectPoint), task)) {
								
								setStartTask(connectPoint, task);
								
							}
							else if (matchesTaskClass((Class) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(stopTaskClassByConnectionPoint, connectPoint), task)) {
								
								setStopTask(connectPoint, task);
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}

	/**
	 * Process the session element in the config file, add the Session to the connection point, persists, messageprocessors.
	 * @param sessionElem Element node that represents the session element in the config file
	 * @param app Cameron Fix Application that holds config data
	 * @param party Our Party
	 * @return IConnectionPoint The connection point created for the session
	 */
	private IConnectionPoint processDomSessionElement(Element sessionElem, ICameronFixApplication app, IParty party) throws Exception {

		// Create the ConnectionPoint:
		Properties sessionProps = XMLUtility.extractProperties(sessionElem);
		logger.info("    Session "+sessionProps, null);

		Party sessionParty = new Party(sessionProps);
		// A non-null app must be a CameronFixApplicationBase. Its "id" attribute becomes the
		// connection point's instance; without an app the instance is null.
		String instance = app == null ? null : (String)((CameronFixApplicationBase)app).getAttribute("id");
		IConnectionPoint connectPoint = new ConnectionPoint(party, sessionParty, instance);

		String side = (String)party.getAttribute("side");
		if (side != null) {
			// Only the exact, case-sensitive value "buy" marks the buy side; any other value marks
			// the sell side. A missing attribute leaves the side unset.
			setBuySide(connectPoint, side.equals("buy"));
		}

		// Task classes are recorded only when a scheduler exists; otherwise Scheduling tasks never
		// become start or stop tasks. An unknown class name throws ClassNotFoundException and
		// fails the whole load.
		if (SchedulingFactory.getInstance().getScheduler() != null) {
			String startTaskClassName = (String) party.getAttribute("startTask");
			if (startTaskClassName != null) {
				Class startTask = Class.forName(startTaskClassName);
				startTaskClassByConnectionPoint.put(connectPoint, startTask);
			}
			String stopTaskClassName = (String) party.getAttribute("stopTask");
			if (stopTaskClassName != null) {
				Class stopTask = Class.forName(stopTaskClassName);
				stopTaskClassByConnectionPoint.put(connectPoint, stopTask);
			}
		}

		// The connection point is registered before its session is built and set below.
		super.addConnectionPoint(connectPoint);

		// Add a Persister to the session (if any):
		IPersister persister = null;
		// getElementsByTagName searches all descendants, not just direct children. The first match
		// in document order is used, and only its first child element.
		NodeList nodeList = sessionElem.getElementsByTagName(PERSISTER_GROUP);
		if (nodeList.getLength() > 0) {
			Element persisterElem = getFirstChildElement( (Element) nodeList.item(0));
			if (persisterElem != null) {

				// Substitute the session string in the persister filename:
				NamedNodeMap attrMap = persisterElem.getAttributes();
				int numAttr = attrMap.getLength();
				for (int i = 0; i < numAttr; i++) {
					Node attribute = attrMap.item(i);
					String value = attribute.getNodeValue();
					if (value != null) {
						// Example: an attribute "logs/${session}.dat" becomes "logs/" +
						// connectPoint.toFileString() + ".dat". The DOM attribute is overwritten
						// in place, so the placeholder is gone from the tree afterwards.
						String str = "${session}";
						String name = connectPoint.toFileString();
						value = TextConversion.replaceAll(value, str, name);
						attribute.setNodeValue(value);
					}
				}

				persister = (IPersister) XMLUtility.createObject(persisterElem);
				objectElementMap.put(persister, persisterElem);

				logger.info("        Persister "+persister, null);

			}
		}

		// Add Encryption into the session (if any):
		Crypto crypto = null;
		nodeList = sessionElem.getElementsByTagName(ENCRYPTION_GROUP);
		if (nodeList.getLength() > 0) {
			Node encryptNode = getFirstChildElement( (Element) nodeList.item(0));
			if (encryptNode != null) {

				Properties props = XMLUtility.attributesToProperties(encryptNode.getAttributes());
				logger.info("        Encryption "+props, null);

				// Without a class attribute there is no encryption and crypto stays null.
				String encryptClass = props.getProperty("class");
				if (encryptClass != null) {

					Object obj = createClass(encryptClass);
					// The object is instantiated before its type is checked.
					if (!(obj instanceof IEncryptionEngine)) {
						throw new BadDataException("PartyConfigInFiles.load: Class " + encryptClass + " is not an IEncryptionEngine");
					}

					crypto = new Crypto( (IEncryptionEngine) obj);
					crypto.setProperties(props);

				}

			}
		}

		// Add Message Factory into the session (if any):
		IMessageFactory factory = null;
		nodeList = sessionElem.getElementsByTagName(MESSAGE_FACTORY_GROUP);
		if (nodeList.getLength() > 0) {
			// Only the first MessageFactory element, at any depth, is used. factory stays null
			// when there is none.
			factory = processDomMessageFactoryGroupElement((Element)nodeList.item(0));
		}

		Session session = new Session(connectPoint, sessionProps, persister, crypto);
		objectElementMap.put(session, sessionElem);
		session.setMessageFactory(factory);
		super.setSession(connectPoint, session);

		return connectPoint;

	}

	/**
	 * Process the session manager element in the config file, add the SessionManager to the connection point, set the properties
	 * for the SessionManager
	 * @param elem Element node that represents the session manager element in the config file
	 * @param connectPoint Connection point of the party to the session
	 * @param config IConfiguration counterpart writing to
	 */
	private void processDomSessionManagerElement(Element elem, IConnectionPoint connectPoint, IConfigurationObject config) throws Exception {
		
		logger.info("    SessionManager ");
		ISessionManager sessionMgr = (ISessionManager) XMLUtility.createObject(elem);
		// The manager is registered before its processor chains are built.
		super.setSessionManager(connectPoint, sessionMgr);
		processSessionManagerSubElements(elem, connectPoint, sessionMgr);
		
	}
	
	/**
	 * Protected method that subclasses can override to provide alternative processing of &lt;SessionManager> elements.
	 * @param elem Element node of the &lt;SessionManager> tag in the document.
	 * @param conn Connection point of the party to the session
	 * @param mgr SessionManager that holds the data from the element
	 * @throws java.lang.Exception
	 */
	protected void processSessionManagerSubElements(Element elem, IConnectionPoint conn, ISessionManager mgr) throws Exception {

		boolean useDefaultProcessorChain = true;
		NodeList nodeList = elem.getChildNodes();
		int count = nodeList.getLength();

		for (int i = 0; i < count; i++) {
			
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				
				Element innerElem = (Element) node;
				String name = innerElem.getTagName();
				if (name.equals("SourceMessageProcessors")) {
					logger.info("        SourceMessageProcessors");
					// The interface class is loaded on first use and cached in a static field. Any
					// of the three explicit groups switches off the default chain.
					mgr.createProcessorChain(ifixSourceClass == null ? (ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource")) : ifixSourceClass, innerElem);
					useDefaultProcessorChain = false;
				}
				else if (name.equals("ListenerMessageProcessors")) {
					logger.info("        ListenerMessageProcessors");
					mgr.createProcessorChain(ifixListenerClass == null ? (ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener")) : ifixListenerClass, innerElem);
					useDefaultProcessorChain = false;
				}
				else if (name.equals(PROCESSORS_GROUP)) {
					logger.info("        MessageProcessors");
					mgr.createProcessorChain(ifixMessageProcessorClass == null ? (ifixMessageProcessorClass = loadClass("com.melnebex.fix.processor.IFIXMessageProcessor")) : ifixMessageProcessorClass, innerElem);
					useDefaultProcessorChain = false;
				}
				
			}
			
		}

		// The default chain is built only when none of the three explicit processor groups is
		// present.
		if (useDefaultProcessorChain) {

			MessageProcessorRegistry registry = MessageProcessorRegistry.getInstance();
			MessageProcessingTemplate template = null;
			String attrValue = (String) mgr.getAttribute("processingid");
			// With no processingid, a missing "default" template silently skips chain creation. An
			// explicit id that is not found throws.
			if (attrValue == null) {
				attrValue = "default";
				template = registry.findMessageProcessingTemplate(attrValue);
			}
			else {
				template = registry.findMessageProcessingTemplate(attrValue);
				if (template == null) {
					throw new Exception("No MessageProcessing element found with processingid = " + attrValue);
				}
			}
			if (template != null) {

				Properties props = new Properties();
				// Property elements are collected at any depth under the SessionManager. When a
				// name is repeated, the later value wins. A missing name or value attribute gives
				// an empty string.
				NodeList propList = elem.getElementsByTagName("Property");
				int numProps = propList.getLength();
				for (int i = 0; i < numProps; i++) {
					Element propElem = (Element) propList.item(i);
					props.setProperty(propElem.getAttribute("name"), propElem.getAttribute("value"));
				}

				// Set last, so it overrides any Property named "session".
				props.setProperty("session", conn.toFileString());
				// The default builds only source and listener chains, no general message processor
				// chain.
				mgr.createProcessorChain(ifixSourceClass == null ? (ifixSourceClass = loadClass("com.melnebex.fix.processor.IFIXSource")) : ifixSourceClass, template, attrValue, props);
				mgr.createProcessorChain(ifixListenerClass == null ? (ifixListenerClass = loadClass("com.melnebex.fix.processor.IFIXListener")) : ifixListenerClass, template, attrValue, props);
				
			}
			
		}
		
	}

	/**
	 * Saving is not supported; always throws.
	 */
	public void save() throws RemoteException {
		// Throws an unchecked RuntimeException, not the declared RemoteException.
		throw new RuntimeException("Configuration cannot be updated from a program");
	}


	/**
	 * Loads a class, rethrowing a ClassNotFoundException as a NoClassDefFoundError.
	 * @param name String of the class to find
	 * @return Class to load
	 * @see java.lang.Class
	 * @see java.lang.ClassNotFoundException
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException x) {
			// Turns the checked exception into an Error, so callers need not declare it.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Cached processor interface classes, loaded on first use.
	 */
	static Class ifixSourceClass;

	static Class ifixListenerClass;


	static Class ifixMessageProcessorClass;

}
