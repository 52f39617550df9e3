/*
 * Reads a FIX engine configuration from an XML document, builds the applications, party
 * configurations, scheduled tasks, selectors, message processors, services, monitors and links it
 * describes, and later writes party, session, connection, persister and session manager settings
 * back into that same document. setProperties must run before the no-argument load(), because it
 * supplies the file path and later the cluster and server names. Each load first clears the
 * previous state, then sets up logging for the chosen application id, processes the global
 * elements, and then processes every Application element, handing each Parties element to a party
 * configuration. objectElementMap links live objects to their DOM elements, so save can edit those
 * elements in place. Listeners get a ConfigurationChangeEvent built with 13 after clearing and
 * with 14 after a load that succeeds.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Party;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ConfigurationChangeEvent;
import com.melnebex.fix.message.ITransformer;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.LinkBase;
import com.melnebex.fix.processor.MessageProcessingTemplate;
import com.melnebex.fix.processor.MessageProcessorRegistry;
import com.melnebex.fix.processor.XmlMessageProcessorFactory;
import com.melnebex.fix.rmi.CameronFixApplicationBase;
import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.fix.selector.SelectorRegistry;
import com.melnebex.fix.selector.XmlSelectorFactory;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.configuration.ConfigUtility;
import com.melnebex.util.configuration.IConfigurationInfo;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.dataactive.IHasAttributes;
import com.melnebex.util.jmx.JMXCheck;
import com.melnebex.util.jmx.JMXUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.rmi.FixedPortRMISocketFactory;
import com.melnebex.util.schedule.IScheduledTask;
import com.melnebex.util.schedule.IScheduledTaskList;
import com.melnebex.util.schedule.IScheduler;
import com.melnebex.util.schedule.ISchedulingFactory;
import com.melnebex.util.schedule.SchedulingFactory;
import com.melnebex.util.service.IService;
import com.melnebex.util.service.ServiceManager;
import com.melnebex.util.task.ITask;
import com.melnebex.util.xml.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.configuration.Configuration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps one application and one party configuration per application id, plus the parsed document,
 * so a reload can reuse existing objects and a save can edit the document that was loaded.
 */
public class ConfigurationInXml implements IConfiguration
{
    /**
     * Keyed by application id. Entries are never removed by clear(), so a later load finds and
     * reuses the same application object.
     */
    private Map applicationMap = new Hashtable();
    /**
     * Set by setProperties. The no-argument load() reads this file and save() writes to it.
     */
    private File configFile;
    /**
     * Set to null by clear() and replaced on each load. save, getPartyElement and
     * saveMessageProcessor create elements in it and write it out.
     */
    private Document doc;
    private INotifySupport notifySupport = new DefaultNotifySupport();
    /**
     * Maps applications, external parties, sessions and persisters to their elements. It is
     * emptied on each clear() and shared with each PartyConfigInXml, so save can find the elements
     * that load produced.
     */
    private Map objectElementMap = new Hashtable();
    /**
     * Keyed by application id. clear() calls clear() on each entry but keeps it, so load can reuse
     * it through setAttributes.
     */
    private Map partyConfigurationMap = new Hashtable();
    /**
     * Supplied by setProperties. Read for the config file key and for the "server" and "cluster"
     * values.
     */
    private Properties properties;
/*
 * 
 * Static data
 */
    private static ILogger logger;
    /**
     * Tag and attribute names matched while reading the document. XML_FILE_NAME_KEY is instead a
     * key in the properties passed to setProperties.
     */
    public static final String
        ACTIVE = "active",
        APPLICATION = "Application",
        APP_ID = "id",
        USE_DEFAULT_LOGGING = "useDefaultLogging",
        CONSOLE = "console",
        CUSTOM_MONITORS = "CustomMonitors",
        HIGH_AVAILABILITY = "HighAvailabilityCluster",
        LINK = "Link",
        LOGGER = "Logger",
        MESSAGE_TO_STRING_FORMAT =	"MessageToStringFormat",
        MESSAGE_PROCESSING = "MessageProcessing",
        PARTIES = "Parties",
        PROCESSORS_LISTENER = "ListenerMessageProcessors",
        PROCESSORS_SOURCE = "SourceMessageProcessors",
        SCHEDULING = "Scheduling",
        SERVICE = "Services",
        SELECTOR = "Selector",
        SESSION_GROUP = "SessionGroup",
        SESSION_REF = "SessionRef",
        XML_FILE_NAME_KEY = "xmlconfig"
        ;
    /**
     * Per tag name, the configuration keys that copyConfigurationToElement writes as XML
     * attributes instead of nested Property entries. For example, a "port" key on a
     * SocketConnection element becomes port="..." on that element.
     */
    private static Map elementAttNamesMap = new HashMap();
    /**
     * Keys that save never copies into a Session element, in addition to the attributes already on
     * the enclosing Party element.
     */
    private static Set inheritedSessionProps = new HashSet();
    /**
     * The classpath resource for default logging, the appender whose first param gets a
     * per-application file name, and the extension appended to the application id.
     */
    private static final String
    	DEFAULT_LOG_CONFIG = "com/melnebex/util/logger/defaultLoggingConfig.xml",
    	DEFAULT_LOG_APPENDER_NAME = "LOGFILE",	
    	DEFAULT_LOG_FILE_EXTENSION = ".log"
    	;

    static {
        // Class lookups go through a lazily filled static cache. classForName turns a missing
        // class into NoClassDefFoundError.
        logger = LoggerManager.getLogger(
        		(ConfigurationInXml.configurationInXmlClass != null) ? ConfigurationInXml.configurationInXmlClass : 
        			(ConfigurationInXml.configurationInXmlClass = classForName("com.melnebex.fix.configuration.ConfigurationInXml")));

        // Session attribute names come from the keys of the local SessionConfiguration info, so
        // that list stays in one place.
        IConfigurationInfo ci = SessionConfiguration.getLocalConfigurationInfo();
        elementAttNamesMap.put(
            "Session",
            ci.getKeys()
        );

        // SocketConnection keys stored as attributes.
        Set s = new HashSet();
        s.add("hostname");
        s.add("listenport");
        s.add("port");
        s.add("localhost");
        s.add("localport");
        s.add("receiveBufferSize");
        s.add("sendBufferSize");
        elementAttNamesMap.put(
            "SocketConnection",
            s
        );

        // A plain FilePersister stores only its base log file and its sync flag as attributes.
        s = new HashSet();
        s.add("baselogfile");
        s.add("synchAfterWrite");
        elementAttNamesMap.put(
            "FilePersister",
            s
        );
        // LimitedMemoryFilePersister also keeps its cache setting as an attribute.
        s = new HashSet();
        s.add("baselogfile");
        s.add("cache");
        s.add("synchAfterWrite");
        elementAttNamesMap.put(
            "LimitedMemoryFilePersister",
            s
        );
        // ReplicatedFilePersister also keeps persistInputMessages as an attribute.
        s = new HashSet();
        s.add("baselogfile");
        s.add("persistInputMessages");
        s.add("synchAfterWrite");
        elementAttNamesMap.put(
            "ReplicatedFilePersister",
            s
        );

        // These session keys are excluded from the saved Session element.
        inheritedSessionProps.add("appId");
        inheritedSessionProps.add("externalCompId");
        inheritedSessionProps.add("externalSubId");
        inheritedSessionProps.add("externalLocationId");
    }
/*
 * 
 * Constructor
 */
    public ConfigurationInXml()
    {
    }
/*
 * 
 * IConfiguration implementation
 */
    public void addApplication(String appID, ICameronFixApplication application)
    {
        // A second call with the same id replaces the earlier application.
        applicationMap.put(appID, application);
    }
    public void setPartyConfiguration(String appID, IPartyConfiguration partyConfiguration)
    {
        // Replaces any party configuration already stored under that id.
        partyConfigurationMap.put(appID, partyConfiguration);
    }
    /**
     * Resets state before every load. Each close or clear call swallows its own exception, so one
     * failing component cannot stop the rest of the reset. The order is: monitors, element map,
     * party configurations, scheduled tasks, scheduler, factory and registries, and finally the
     * event built with 13.
     */
    private void clear()
    {
        Collection lst;
        ISchedulingFactory sf;
        IScheduler s;

        // Dropping the document here means a load that fails while parsing leaves doc null.
        doc = null;
        try {
            // On the first load no application is registered yet, so the instanceof test fails and
            // nothing is removed.
            ICameronFixApplication application = getApplication();
            if (application instanceof CameronFixApplicationBase) {
                ((CameronFixApplicationBase) application).removeMonitors();
            }
        } catch (Exception ignore) {}
        objectElementMap.clear();
        // Party configurations are emptied but stay in the map for reuse on the next load.
        lst = partyConfigurationMap.values();
        for (Iterator iterPartyConfigurations = lst.iterator(); iterPartyConfigurations.hasNext();) {
            Object next = iterPartyConfigurations.next();
            try {
                ((IPartyConfiguration) next).clear();
            } catch (Exception ignore) {}
        }
/*
 * Close and remove all scheduled tasks
 */
        sf = SchedulingFactory.getInstance();
        // A null scheduler means no scheduling option is installed. In that case only the factory
        // itself is cleared.
        s = sf.getScheduler();
        if (s != null) {
            lst = s.getScheduledTasks();
            for (Iterator iter = lst.iterator(); iter.hasNext();) {
                Object next = iter.next();
                // Every scheduled entry is cast to IScheduledTask. Both the wrapped task and the
                // scheduled entry are closed if they are components.
                ITask t = ((IScheduledTask) next).getTask();
                if (t instanceof IComponent) {
                    try {
                        ((IComponent) t).closeComponent();
                    } catch (Exception ignore) {}
                }
                if (next instanceof IComponent) {
                    try {
                        ((IComponent) next).closeComponent();
                    } catch (Exception ignore) {}
                }
            }
            // The scheduler is emptied only after every task has had its chance to close.
            s.removeAll();
        }
        sf.clear();
        SelectorRegistry.getInstance().clear();
        MessageProcessorRegistry.getInstance().clear();
        // The event is built with 13 after every registry has been emptied, including on the
        // clear() that starts each load.
        fireNotify(new ConfigurationChangeEvent(this, 13));
    }
    
    public ICameronFixApplication getApplication (String appID) throws RemoteException
    {
        // Returns null when no application was added under that id.
        return (ICameronFixApplication) applicationMap.get(appID);
    }
    public ICameronFixApplication getApplication() throws RemoteException
    {
        // Uses the application id held by the ConfigurationFactory singleton, as the other
        // no-argument lookups do.
        return getApplication(ConfigurationFactory.getInstance().getAppID());
    }
    public IPartyConfiguration getPartyConfiguration(String appID) throws RemoteException
    {
        return (IPartyConfiguration) partyConfigurationMap.get(appID);
    }
    public IPartyConfiguration getPartyConfiguration() throws RemoteException
    {
        return getPartyConfiguration(ConfigurationFactory.getInstance().getAppID());
    }
    public void setPartyConfiguration(IPartyConfiguration partyConfiguration)
    {
        setPartyConfiguration(ConfigurationFactory.getInstance().getAppID(), partyConfiguration);
    }
    public Properties getProperties()
    {
        return properties;
    }
    public void setProperties(Properties properties) throws RemoteException
    {
/*
 * This will be called before load()
 */
        String xmlFile;

        // The properties are stored before validation, so they stay set even when the checks below
        // throw.
        this.properties = properties;
        // The XML file path comes from the "xmlconfig" property. Without it, no configuration can
        // be located.
        xmlFile = properties.getProperty(XML_FILE_NAME_KEY);
        if (xmlFile == null) {
            throw new RemoteException("ConfigurationXml.load: No config file specified: " + XML_FILE_NAME_KEY);
        }
        // The file must already exist. This is checked here, but the file is not parsed until
        // load().
        configFile = new File(xmlFile);
        if (!configFile.exists()) {
            throw new RemoteException("ConfigurationXml.load: Cannot find config file: " + xmlFile);
        }
    }

    /**
     * Parses the bundled default logging document and finds its first Logger element. In the
     * appender named LOGFILE, it sets the first param's value to the application id plus ".log",
     * so appID "OMS" gives "OMS.log". The Logger element is then passed to LoggerManager. Any
     * failure is only logged as a warning, so load continues with whatever logging was in effect.
     */
    private void loadDefaultLoggingConfiguration( String appID )
    {
    try
    {
    	String postfix = appID + DEFAULT_LOG_FILE_EXTENSION;
        // This local doc hides the field, so the loaded configuration document is untouched.
        Document doc = XMLUtility.parse(this.getClass().getClassLoader().getResourceAsStream( DEFAULT_LOG_CONFIG ), false, logger );
        NodeList nl   = doc.getElementsByTagName( LOGGER );
        if ( nl.getLength() > 0 )
        {
            Element el = (Element) nl.item( 0 );
            nl = el.getElementsByTagName( "appender" );
            for(int i=0; i<nl.getLength();++i)
            {
            	Element child = (Element)nl.item(i);
            	if ( child.getAttribute("name").equals(DEFAULT_LOG_APPENDER_NAME))
            	{
            	    // Only the first param of the matching appender is changed. The loop stops at
            	    // the first appender with that name.
            	    Element param = (Element) child.getElementsByTagName( "param" ).item(0);
            	    param.setAttribute("value", postfix  );
            	    break;
            	}
            }
            // The Logger element is applied even when no LOGFILE appender was found, in which case
            // it keeps its bundled values.
            processDomLoggerElement( el );
        }
    }
    catch( Exception e )
    {
    	logger.warn("Internal logging configuarion error(default useDefaultLogging=true)."+e);
    }
}

    /**
     * Parses a File or InputStream source and configures every Application element. The element
     * whose id equals appID also drives logging, the console type, message printing, the RMI port,
     * the cluster and the RMI name suffix. Any exception, including one thrown here for an
     * unsupported source, is logged and rethrown as a RemoteException named "Configuration error".
     */
    void load(Object source, boolean validate, String appID) throws RemoteException
    {
        Element el;
        int iApp;
        NodeList nlApplication, nlElement;

        // Clearing comes first, so a failed load leaves the previous configuration already torn
        // down.
        clear();
        try {
/*
 * Parse the configuration file
 */
            if (source instanceof File) {
                doc = XMLUtility.parse((File) source, validate, logger);
            }
            else if (source instanceof InputStream) {
                doc = XMLUtility.parse((InputStream) source, validate, logger);
            }
            else {
                throw new RemoteException("ConfigurationInXml.load: Unsupported source " + source);
            }

            // getElementsByTagName searches the whole document in document order, so nested
            // Application elements are counted too.
            nlApplication = doc.getElementsByTagName(APPLICATION);
            int nApplications = nlApplication.getLength();
            for(int iApp1=0; iApp1 < nApplications; iApp1++)
            {
            	el   = (Element) nlApplication.item(iApp1);
            	String configAppID = el.getAttribute(APP_ID);
        		// Only the first Application whose id matches is used for logging. If none
        		// matches, logging is left as it was.
        		if ( configAppID.equals(appID))
        		{
                    // The Logger element may sit anywhere below the Application element. Only the
                    // first one found is applied.
                    nlElement = el.getElementsByTagName( LOGGER );
        			if ( nlElement.getLength() > 0 )
        			{
                        el = (Element) nlElement.item( 0 );
                        processDomLoggerElement( el );
        			}
        			else
        			{
        				// An absent useDefaultLogging attribute means true. Any value other than
        				// "true" in any letter case turns it off, so "yes" disables default
        				// logging.
        				boolean useDefaultLogging = true;
       					if(el.getAttribute(USE_DEFAULT_LOGGING).length() > 0)
        					useDefaultLogging = new Boolean(el.getAttribute(USE_DEFAULT_LOGGING)).booleanValue();
        				if(useDefaultLogging)
        				{
        					loadDefaultLoggingConfiguration(configAppID);
        				}
        			}
        			break;
        		}
            }
            // The logger is fetched again after logging may have been reconfigured.
            logger = LoggerManager.getLogger(
            		(configurationInXmlClass != null) ? configurationInXmlClass : 
            			(configurationInXmlClass = classForName("com.melnebex.fix.configuration.ConfigurationInXml")));            
/*
 * Process global elements
 */
            el = doc.getDocumentElement();
            // Global elements are taken from the root's direct children before any application is
            // built, so selectors and processing templates exist when applications and parties
            // need them.
            processDomGlobalElements(el);

            boolean bGotAppID = false;
            // A second pass finds the matching Application again for settings that apply
            // process-wide. The loop stops at the first match.
            for (int iApp1 = 0; !bGotAppID  && iApp1 < nApplications; iApp1++) {
                el = (Element) nlApplication.item(iApp1);
                if (el.getAttribute(APP_ID).equals(appID)) {
                    bGotAppID = true;
/*
 * Special globals
 */
                    CommandLine.setCommandLineType(el.getAttribute(CONSOLE));
                    // A missing printMessages attribute reads as "", which Boolean.valueOf treats
                    // as false.
                    Session.setPrintMessages(Boolean.valueOf(el.getAttribute("printMessages")));

                    String rmiName = el.getAttribute("rmiName");
                    // A fixed RMI port is considered only when rmiName is set and rmiFixedPort is
                    // non-empty.
                    if (rmiName.length() > 0) {
                        String port = el.getAttribute("rmiFixedPort");
                        if (port.length() > 0) {
                            try {
                                int p = Integer.parseInt(port);
                                // The JDK allows the RMI socket factory to be set only once. On a
                                // later load this throws IOException, which is logged, and the
                                // earlier factory stays in place.
                                RMISocketFactory.setSocketFactory(new FixedPortRMISocketFactory(p));
                            } catch (IOException ex) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Error setting RMISocketFactory.", ex);
                                }
                                logger.warn("The RMISocketFactory cannot be reconfigured while the server is running. It will remain in the current configuration.");
                            }
                        }
                    }
                }
            }

            logger.info("# Applications configured: " + nApplications);
            // Every Application element is built, not only the one matching appID. The others get
            // their links, selectors, monitors, services and parties as well.
            for (iApp = 0; iApp < nApplications; iApp++) {
                boolean bReusing;
                Element el0, el1;
                String appSection;

                el1 = (Element) nlApplication.item(iApp);
                appSection = el1.getAttribute(APP_ID);
                // The cast requires every application class to extend CameronFixApplicationBase.
                CameronFixApplicationBase application = (CameronFixApplicationBase) getApplication(appSection);
                bReusing = application != null;
                if (!bReusing) {
                    application = (CameronFixApplicationBase) XMLUtility.createObject(el1);
                    // The rmiName suffix is added only when the application is first created, so
                    // reloads do not append it again. For example, rmiName "FixServer" with server
                    // property "A" becomes "FixServer_A".
                    if (appSection.equals(appID)) {
/*
 * This application is the one in which we are interested
 */
                        if (properties != null) {
                            String serverPrefix = properties.getProperty("server");
                            if (serverPrefix != null) {
                                String rmiName = (String) application.getAttribute("rmiName");
                                if (rmiName != null) {
/*
 * Building RMI name from config and server name prefix
 */
                                    application.setAttribute("rmiName", rmiName + "_" + serverPrefix);
                                }
                            }
                        }
                    }
                    addApplication(appSection, application);
                }
                // This mapping lets save find the Application element of the current application.
                objectElementMap.put(application, el1);
                // Links are rebuilt from the document on each load, so the old ones are dropped
                // before the Link children are processed.
                application.clearLinks();
                logger.info((bReusing ? "Reusing" : "Loading") + " application. ID: '" + appSection + "' RMI name: '" + application.getAttribute("rmiName") + "'");
/*
 * Process elements local to this application section
 */
                nlElement = el1.getChildNodes();
                for (int k = 0, n = nlElement.getLength(); k < n; k++) {
                    Node node = nlElement.item(k);
                    if (node instanceof Element) {
                        el0 = (Element) node;
                        String category = el0.getTagName();
                        if (category.equals(CUSTOM_MONITORS)) {
                            processDomCustomMonitors(el0, application);
                        }
                        else if (category.equals(MESSAGE_TO_STRING_FORMAT)) {
                            processDomMessageToStringFormat(el0);
                        }
                        else if (category.equals(SELECTOR)) {
                            processDomSelectorElement(el0);
                        }
                        else if (category.equals(SCHEDULING)) {
                            // Scheduling at the application level has no party configuration or
                            // connection point, so both are passed as null.
                            processDomSchedulingElement(el0, application, null, null);
                        }
                        else if (category.equals(HIGH_AVAILABILITY)) {
                            // A cluster section is acted on only for the application this process
                            // runs.
                            if (appSection.equals(appID)) {
/*
 * This application is the one in which we are interested
 */
                                processDomClusterElement(el0);
                            }
                        }
                        else if (category.equals(LINK)) {
                            processDomLinkElement(el0, application);
                        }
                        else if (category.equals("Properties")) {
                            continue;
                        }
                        else if (category.equals(SERVICE)) {
                            processDomServiceElements(el0);
                        }
                        else if (category.equals(PARTIES)) {
/*
 * The parties section is processed below
 */
                            continue;
                        }
                        else if (category.equals(LOGGER)) {
/*
 * The logger section is processed elsewhere
 */
                            continue;
                        }
                        else {
                            logger.error("ConfigurationInXml.load: Application " + application + ": Unprocessed element " + category, null);
                        }
                    }
                }
/*
 * Process the one and only "Parties" element
 */
                nlElement = el1.getElementsByTagName(PARTIES);
                if (nlElement.getLength() != 1) {
                    throw new Exception("ConfigurationInXml.load: Application " + appSection + " should have exactly one " + PARTIES);
                }
                logger.info("PartyConfiguration");
                // The cast requires party configurations to be PartyConfigInXml. An existing one
                // is updated from the element rather than created again.
                PartyConfigInXml partyConfigInXml = (PartyConfigInXml) getPartyConfiguration(appSection);
                el0 = (Element) nlElement.item(0);
                if (partyConfigInXml == null) {
                    partyConfigInXml = (PartyConfigInXml) XMLUtility.createObject(el0);
                } else {
                    partyConfigInXml.setAttributes(el0);
                }
                // The shared map must be set before load, so that party, session and persister
                // objects can be mapped to their elements for a later save.
                partyConfigInXml.setObjectElementMap(objectElementMap);
                partyConfigInXml.load(application);
                setPartyConfiguration(appSection, partyConfigInXml);
            }
            // The event is built with 14 only after every application and its parties loaded
            // without an exception.
            fireNotify(new ConfigurationChangeEvent(this, 14));
        }
        catch (Exception e) {
            logger.error("load() Exception" + e, e);
            throw new RemoteException("Configuration error", e);
        }
    }
    
    public void load() throws RemoteException
    {
        // setProperties must have been called first. Without it, configFile would also be unset.
        if (properties == null) {
            throw new RemoteException("ConfigurationXml.load: Null properties.");
        }
        String appID = ConfigurationFactory.getInstance().getAppID();
        // Loading from the configured file always validates the document against its declared
        // grammar.
        load(configFile, true, appID);
    }
/*
 *
 * The entry point for a High Availability Cluster section
 */
    private void processDomClusterElement(Element el) throws Exception
    {
        // Needs both the "cluster" and "server" properties, even when no element id matches. A
        // cluster server is created only for the element whose id equals the cluster property. It
        // is created only once per process; later loads log a warning and keep the running
        // cluster.
        String clusterName, serverName;

        clusterName = properties.getProperty("cluster");
        serverName = properties.getProperty("server");
        if (clusterName == null) {
            throw new Exception("Missing attribute: cluster");
        }
        if (serverName == null) {
            throw new Exception("Missing attribute: server");
        }
/*
 * Check the name of the cluster for a match
 */
        if (el.getAttribute("id").equals(clusterName)) {
            if (ClusterHandle.getInstance() == null) {
                IClusterServer clusterServer = (IClusterServer) XMLUtility.createObject(el);
                clusterServer.init(clusterName, serverName, el);
            }
            else {
                logger.warn("HA cannot be reconfigured while the server is running. It will remain in the current configuration.");
            }
        }
    }
/*
 * 
 * Custom monitors
 */
    private void processDomCustomMonitors(Element el, CameronFixApplicationBase application) throws Exception
    {
        // Each element child is created from its own element and must be an IComponent, otherwise
        // the whole load fails. clear() removes these monitors again before the next load.
        logger.info("Custom Monitors");
        NodeList nlElement = el.getChildNodes();
        int n = nlElement.getLength();
        for (int k = 0; k < n; k++) {
            Node node = nlElement.item(k);
            if (node instanceof Element) {
                el = (Element) node;
                String monitorClassName = el.getAttribute("class");
                logger.info("    Monitor " + monitorClassName);
                Object o = XMLUtility.createObject(el);
                if (!(o instanceof IComponent)) {
                    throw new Exception("Monitor class does not implement IComponent: " + monitorClassName);
                }
                application.addMonitor((IComponent) o);
            }
        }
    }
/*
 * 
 * Global elements shared by all applications
 */
    private void processDomGlobalElements(Element el) throws Exception
    {
        // Only the root's direct Properties, Selector and MessageProcessing children are handled.
        // Application and any other tags are skipped here.
        String category;
        Node node;
        NodeList nl;

        nl = el.getChildNodes();
        int nGlobalElements = nl.getLength();
        for (int xe = 0; xe < nGlobalElements; xe++) {
            node = nl.item(xe);
            if (node instanceof Element) {
                el = (Element) node;
                category = el.getTagName();
                if (category.equals("Properties")) {
                    processDomPropertiesElement(el);
                }
                else if (category.equals(SELECTOR)) {
                    processDomSelectorElement(el);
                }
                else if (category.equals(MESSAGE_PROCESSING)) {
                    processDomMessageProcessingElement(el);
                }
            }
        }
    }
/*
 * 
 * Process a <Link> entry
 */
    private void processDomLinkElement(Element el, CameronFixApplicationBase application) throws Exception
    {
        // Builds a link whose two connection point groups come from the first two SessionGroup
        // elements below it, in document order. Each SessionRef becomes one connection point. At
        // least two groups must exist; any further groups are ignored.
        LinkBase link;
        NodeList nSessionGroup;

        link = (LinkBase) XMLUtility.createObject(el);
        nSessionGroup = el.getElementsByTagName(SESSION_GROUP);
        logger.info("Link Groups");
        // Row 0 holds the first group's references and row 1 the second's. Each row is sized to
        // its own reference count.
        IConnectionPoint cp[][] = new IConnectionPoint[2][];
        for (int k = 0; k < 2; k++) {
            // SessionRef elements are searched at any depth inside the group.
            NodeList nRefs = ((Element) nSessionGroup.item(k)).getElementsByTagName(SESSION_REF);
            int n = nRefs.getLength();
            cp[k] = new IConnectionPoint[n];
            for (int j = 0; j < n; j++) {
                IConnectionPoint cpRef = (IConnectionPoint) XMLUtility.createObject((Element) nRefs.item(j));
                cp[k][j] = cpRef;
            }
        }
        link.setGroups(cp);
        application.addLink(link);
    }

    /**
     * Static and package-visible, so code without an instance can apply a Logger element. It only
     * forwards to LoggerManager.
     */
    static void processDomLoggerElement(Element el) throws Exception
    {
        LoggerManager.setupXMLConfiguration(el);
    }

    /**
     * The factory builds a template from the element. Each direct SourceMessageProcessors or
     * ListenerMessageProcessors child then adds a processor chain typed by the matching interface
     * class. Other child tags are ignored.
     */
    private void processDomMessageProcessingElement(Element el) throws Exception
    {
        MessageProcessingTemplate messageProcessingTemplate;
        NodeList nlSections;

        messageProcessingTemplate = (MessageProcessingTemplate) XmlMessageProcessorFactory.getInstance().create(el);
        nlSections = el.getChildNodes();
        int nSections = nlSections.getLength();
        for (int iSection = 0; iSection < nSections; iSection++) {
            Node node = nlSections.item(iSection);
            if (node instanceof Element) {
                el = (Element) node;
                String processorSection = el.getTagName();
                if (processorSection.equals(PROCESSORS_SOURCE)) {
                    logger.info("        SourceMessageProcessors");
                    // The interface class is resolved once and cached in a static field for later
                    // loads.
                    messageProcessingTemplate.createProcessorChain( 
                                (iFIXSourceClass != null) ? iFIXSourceClass :
                                    (iFIXSourceClass = classForName("com.melnebex.fix.processor.IFIXSource")), el);
                }
                else if (processorSection.equals(PROCESSORS_LISTENER)) {
                    logger.info("        ListenerMessageProcessors");
                    messageProcessingTemplate.createProcessorChain( (iFIXListenerClass != null) ? iFIXListenerClass : 
                                    (iFIXListenerClass = classForName("com.melnebex.fix.processor.IFIXListener")), el);
                    
                }
            }
        }
    }

    /**
     * The format attribute must be an integer, and the created object must be an ITransformer. It
     * is then registered with Message under that number; format="2" registers it for format 2.
     * Each failure becomes a RemoteException that names the bad value or class.
     */
    private void processDomMessageToStringFormat(Element el) throws RemoteException
    {
        String formatText, className;
        int format;
        Object o;

        formatText = el.getAttribute("format");
        className = el.getAttribute("class");
        try {
            format = Integer.parseInt(formatText);
        }
        catch (NumberFormatException e) {
            throw new RemoteException("ConfigurationInXml: Bad MessageToString format " + formatText, e);
        }
        try {
            o = XMLUtility.createObject(el);
        }
        catch (Exception e) {
            throw new RemoteException("ConfigurationInXml: Could not create MessageToString class " + className, e);
        }
        if (o instanceof ITransformer) {
            Message.setTransformer(format, (ITransformer) o);
        }
        else {
            throw new RemoteException("ConfigurationInXml: MessageToString class is not an ITransformer " + className);
        }
    }

    /**
     * The created object is not kept. Any effect comes from creating it from the element.
     */
    private static void processDomPropertiesElement(Element el) throws Exception
    {
        XMLUtility.createObject(el);
    }
/*
 * The party configuration and connection point may be null,
 * as when called from ConfigurationInXml.load()
 */
    static IScheduledTaskList processDomSchedulingElement(Element el, ICameronFixApplication application, IPartyConfiguration partyConfig, IConnectionPoint cp) throws Exception
    {
        // Always builds the task list from the element and returns it. Components are opened and
        // tasks scheduled only when the current application id equals the application's id
        // attribute. A null application therefore builds the list without opening anything.
        SchedulingFactory schedulingFactory = SchedulingFactory.getInstance();

        IScheduler scheduler = schedulingFactory.getScheduler();
        if (scheduler == null) {
            throw new Exception("No scheduling option installed");
        }

        // The list is built before the application check, so callers get it back even for an
        // application other than the current one.
        IScheduledTaskList scheduledTasks = schedulingFactory.createScheduledTasks(el);
        
        String appIDProperty = ConfigurationFactory.getInstance().getAppID();
        String appIDScheduler = application == null ? null : (String) ((CameronFixApplicationBase) application).getAttribute(APP_ID);

        if ( appIDProperty.equals(appIDScheduler))
        {
            if(JMXCheck.isJMXAvailable()) {
    		    // The MBean server starts with the application's attributes, and only when JMX is
    		    // available.
    		    JMXUtility.startMBeanServer(((CameronFixApplicationBase) application).getAttributes());
            } else {
                logger.debug("ConfigurationInXml: JMX is not enabled.");
            }
            // A missing or non-"true" active attribute leaves every task unscheduled and skips the
            // new-task step.
            boolean active = Boolean.valueOf(el.getAttribute(ACTIVE)).booleanValue();
            if (active) {
/*
 * The scheduling framework has its own registry to find "new tasks"
 */
                Collection newTasks = schedulingFactory.getNewTasks();
                if (newTasks != null) {
                    for (Iterator iter = newTasks.iterator(); iter.hasNext();) {
                        Object nextTask = iter.next();
/*
 * Initial values for new task
 */
                        if (nextTask instanceof IHasAttributes) {
                            IHasAttributes ha = (IHasAttributes) nextTask;
                            ha.setAttribute("Application", application);
                            ha.setAttribute(PARTIES, partyConfig);
                            ha.setAttribute("ConnectionPoint", cp);
                            if (null != cp) {
                            	// With a connection point, the task id gets a prefix of the
                            	// application id, the external party and our party, all joined
                            	// with dots. This keeps per-party task ids apart.
                            	ha.setAttribute("id", appIDScheduler + "." + cp.getExternalParty() + "." + cp.getOurParty() + "." + ha.getAttribute("id") );
                            }
                        }
                        if (nextTask instanceof IComponent) {
                            ((IComponent) nextTask).openComponent();
                        }
                    }
                }
            }
            // Scheduled entries that are components are opened even when inactive, but they are
            // added to the scheduler only when active.
            if (scheduledTasks != null) {
                for (Iterator iter = scheduledTasks.iterator(); iter.hasNext();) {
                    Object nextScheduledTask = iter.next();
                    if (nextScheduledTask instanceof IComponent) {
                        ((IComponent) nextScheduledTask).openComponent();
                    }
                    if (active) {
                        scheduler.addScheduledTask((IScheduledTask) nextScheduledTask);
                    }
                }
            }
        }
        return scheduledTasks;
    }
    /**
     * The created selector is not kept here. The factory is only asked to build it from the
     * element.
     */
    private static void processDomSelectorElement(Element el) throws Exception
    {
        XmlSelectorFactory selectorFactory = XmlSelectorFactory.getInstance();
        selectorFactory.create(el);
    }

    /**
     * Each element child must implement IService, otherwise the load fails. It is named from its
     * id attribute, given a configuration built from its element if it takes one, and added to the
     * ServiceManager singleton.
     */
    private void processDomServiceElements(Element el) throws Exception
    {
        logger.info("Services");
        NodeList nl = el.getChildNodes();
        for (int k = 0, n = nl.getLength(); k < n; k++) {
            Node node = nl.item(k);
            if (node instanceof Element) {
                el = (Element) node;

                String className = el.getAttribute("class");
                String id = el.getAttribute("id");
                logger.info("    Service " + id + " class " + className);
                Object o = XMLUtility.createObject(el);
                if (!(o instanceof IService)) {
                    throw new Exception("Service class does not implement IService: " + className);
                }

                IService service = (IService) o;
                service.setServiceName(id);
                
                if(service instanceof IUsesConfigurationObject) {
                	IConfigurationObject configurationObject = ConfigUtility.xmlNodeToConfiguration(el);
                	((IUsesConfigurationObject) service).setConfiguration(configurationObject);
                }
                ServiceManager serviceManager = ServiceManager.getInstance();
                serviceManager.addService(service);
            }
        }
    }
/*
 * 
 * Save the configuration to the XML document
 */
    void save(Object target) throws RemoteException
    {
        // Updates the current application's Parties element from the live party configuration. For
        // each connection point it writes the party, session, connections, persister and session
        // manager. It then drops Party elements whose session no longer exists and writes the
        // document. Only the application matching the current id is saved.
        ICameronFixApplication application = getApplication();
        Element elApplication = (Element) objectElementMap.get(application);
        if (elApplication == null) {
            throw new RemoteException("Cannot locate element for application");
        }
        // The first Parties element found below the application is the one updated.
        NodeList nlElement = elApplication.getElementsByTagName(PARTIES);
        if (nlElement.getLength() <= 0) {
            throw new RemoteException("Cannot parties element for application");
        }
        Element elParties = (Element) nlElement.item(0);
        IPartyConfiguration partyConfiguration = getPartyConfiguration();
        IConnectionPoint cpa[] = partyConfiguration.getConnectionPoints();
        for (int k = 0; k < cpa.length; k++) {
            IConnectionPoint cp = cpa[k];
            // The Party element is looked up by external party. One is created and filled if the
            // map has none.
            Element elParty = getPartyElement(elParties, cp);
/*
 * Build the list of property names to exclude from the Session
 */
            Properties props = XMLUtility.attributesToProperties(elParty.getAttributes());
            Set session_pset = new HashSet(inheritedSessionProps);
            session_pset.addAll(props.keySet());
            session_pset.add("category");

            Session session = partyConfiguration.getSession(cp);
            // The session's existing element is reused. A new Session element is created and
            // mapped only for sessions that have none.
            Element elSession = (Element) objectElementMap.get(session);
            if (elSession == null) {
                elSession = doc.createElement("Session");
                elParty.appendChild(elSession);
                objectElementMap.put(session, elSession);
            }
            IConfigurationObject so = session.getConfiguration();
            copyConfigurationToElement(doc, so, elSession, session_pset);

            Connection connections[] = partyConfiguration.getConnections(cp);
            // A null connection array leaves any existing Connections element unchanged.
            if (connections != null) {
                NodeList nlConnections = elParty.getElementsByTagName("Connections");
                Element elConnections;
                if (nlConnections.getLength() <= 0) {
                    elConnections = doc.createElement("Connections");
                    elParty.appendChild(elConnections);
                }
                else {
                    elConnections = (Element) nlConnections.item(0);
                }
/*
 * Delete the existing children of the connections element
 */
                NodeList nlChildren = elConnections.getChildNodes();
                while (nlChildren.getLength() > 0) {
                    elConnections.removeChild(nlChildren.item(0));
                }
                for (int j = 0; j < connections.length; j++) {
                    Connection connection = connections[j];
                    IConfigurationObject co = connection.getConfiguration();
                    // Each connection becomes an element named after its "category" property, with
                    // the session exclusions applied.
                    elConnections.appendChild(createElementFromConfiguration(doc, co, session_pset));
                }
            }
            IPersister persister = session.getPersister();
            // Only the exact MemoryPersister class counts as in-memory, so subclasses are still
            // saved. A null persister takes the removal branch below.
            if (persister != null && persister.getClass() != ((memoryPersisterClass != null) ? memoryPersisterClass : 
                            (memoryPersisterClass = classForName("com.melnebex.fix.util.persistence.MemoryPersister")))) {
                if (persister instanceof IUsesConfigurationObject) {
                    IConfigurationObject cof = ((IUsesConfigurationObject) persister).getConfiguration();
                    Element elPersisterImpl = (Element) objectElementMap.get(persister);
                    // A persister without a mapped element replaces the first existing Persister
                    // child. The new element is named after the persister's "category" property.
                    if (elPersisterImpl == null) {
                        NodeList nlPersister = elSession.getElementsByTagName("Persister");
                        if (nlPersister.getLength() > 0) {
                            elSession.removeChild(nlPersister.item(0));
                        }
                        Element elPersister = doc.createElement("Persister");
                        elSession.appendChild(elPersister);
                        String storedCategory = (String) cof.getProperty("category");
                        elPersisterImpl = doc.createElement(storedCategory);
                        elPersister.appendChild(elPersisterImpl);
                        objectElementMap.put(persister, elPersisterImpl);
                    }
                    // A persister that does not use a configuration object leaves its element as
                    // it was.
                    copyConfigurationToElement(doc, cof, elPersisterImpl, session_pset);
                }
            }
            else {
/*
 * If this is a memory persister, make certain the persister is removed from the configuration
 */
                NodeList nlPersister = elSession.getElementsByTagName("Persister");
                if (nlPersister.getLength() > 0) {
                    elSession.removeChild(nlPersister.item(0));
                }
            }
            // The SessionManager element is rebuilt from scratch on every save, with empty source
            // and listener sections appended first.
            NodeList nlSessionManager = elParty.getElementsByTagName("SessionManager");
            Element elSessionManager;
            if (nlSessionManager.getLength() <= 0) {
                elSessionManager = doc.createElement("SessionManager");
                elParty.appendChild(elSessionManager);
            }
            else {
                elSessionManager = (Element) nlSessionManager.item(0);
            }
/*
 * Delete the existing children of the session manager element
 */
            NodeList nlChildren = elSessionManager.getChildNodes();
            while (nlChildren.getLength() > 0) {
                elSessionManager.removeChild(nlChildren.item(0));
            }
            Element elSourceMessageProcessors = doc.createElement(PROCESSORS_SOURCE);
            Element elListenerMessageProcessors = doc.createElement(PROCESSORS_LISTENER);
            elSessionManager.appendChild(elSourceMessageProcessors);
            elSessionManager.appendChild(elListenerMessageProcessors);
            IUsesConfigurationObject uco = partyConfiguration.getSessionManager(cp);
            // Without a session manager, the two processor sections are saved empty.
            if (uco != null && uco instanceof IUsesConfigurationObject) {
                IConfigurationObject c = uco.getConfiguration();
                saveMessageProcessor("sources", c, elSourceMessageProcessors);
                saveMessageProcessor("listeners", c, elListenerMessageProcessors);
            }
        }
/*
 * Existing party elements whose session is no longer configured
 * are removed from the configuration
 */
        Vector vector = new Vector();
        nlElement = elParties.getElementsByTagName("Party");
        int nParties = nlElement.getLength();

        for (int i = 0; i < nParties; i++) {
            Element element = (Element) nlElement.item(i);

            try {
                // The Party element's own properties give one party, and its first Session element
                // gives the other. A failure on one element is logged and that element is kept.
                Properties pa = XMLUtility.extractProperties(element);
                Party party = new Party(pa);
                NodeList nl1 = element.getElementsByTagName("Session");
                if (nl1.getLength() > 0) {
                    pa = XMLUtility.extractProperties((Element) nl1.item(0));
                    Party externalParty = new Party(pa);
                    ConnectionPoint cp = new ConnectionPoint(party, externalParty);
/*
 * If the party session is not in the class configuration, mark for removal
 */
                    Session session = partyConfiguration.getSession(cp);
                    // A Party element whose connection point has no session in the party
                    // configuration is marked for removal. Elements without a Session child are
                    // kept.
                    if (session == null) {
                        vector.add(element);
                    }
                }
            }
            catch (Exception e) {
                logger.error("save: Could not process existing party element", e);
            }
        }
        for (int i = 0, n = vector.size(); i < n; i++) {
            Element element = (Element) vector.get(i);
            elParties.removeChild(element);
        }

        try {
            if (target instanceof File) {
                File targetFile = (File) target;
                // An existing file is first renamed to the first free name formed as path_n. If
                // config.xml and config.xml_1 both exist, config.xml goes to config.xml_2 and the
                // new document is written as config.xml.
                if (targetFile.exists()) {
/*
 * Rename the existing file
 */
                    int n = 1;
                    String newName = targetFile.getPath();
                    File newNameFile = new File(newName);
                    while (newNameFile.exists()) {
                        newName = targetFile.getPath() + "_" + n++;
                        newNameFile = new File(newName);
                    }
                    targetFile.renameTo(newNameFile);
                }
                // Any failure during writing is logged and rethrown as a RemoteException.
                XMLUtility.save(doc, (File) target);
            }
            else if (target instanceof OutputStream) {
                XMLUtility.save(doc, (OutputStream) target);
            }
            else {
                throw new Exception("ConfigurationInXml.save: Unsupported destination " + target);
            }
        }
        catch (Exception e) {
            logger.error("save() Exception " + e, e);
            throw new RemoteException("Error saving configuration", e);
        }
    }
    public void save() throws RemoteException
    {
        // Saves to the file given by the "xmlconfig" property.
        save(configFile);
    }

    /**
     * Writes each processor configuration listed under the category. Its selectors become nested
     * elements, each placed inside the previous one, with the processor element innermost.
     * Selectors S1, S2 give el > S1 > S2 > processor. The method then recurses into that
     * processor's own list under the same category.
     */
    private void saveMessageProcessor(String category, IConfigurationObject co, Element el)
    {
        List li = co.getPropertyAsList(category);
        Set pset = new HashSet();
        // Only "category" is excluded, because it already names the element.
        pset.add("category");
        Iterator ilSources = li.iterator();
        while (ilSources.hasNext()) {
            Object o = ilSources.next();
            IConfigurationObject co1 = (IConfigurationObject) o;
            Element elCurrent = el;
            List lisel = co1.getPropertyAsList("selectors");
            Iterator ilSelectors = lisel.iterator();
            while (ilSelectors.hasNext()) {
                Object o1 = ilSelectors.next();
                IConfigurationObject sco = (IConfigurationObject) o1;
                Element elParent = elCurrent;
                elCurrent = createElementFromConfiguration(doc, sco, pset);
                elParent.appendChild(elCurrent);
            }
            Element elMessageProcessor = createElementFromConfiguration(doc, co1, pset);
            elCurrent.appendChild(elMessageProcessor);
            // The recursion ends when a processor's list under the category is empty.
            saveMessageProcessor(category, co1, elMessageProcessor);
        }
    }

    private Element getPartyElement(Element elParties, IConnectionPoint cp)
    {
        IParty externalParty = cp.getExternalParty();
        // Party elements are keyed by the external party. Our party is not used in the lookup.
        Element elParty = (Element) objectElementMap.get(externalParty);
        if (elParty == null) {
            elParty = doc.createElement("Party");
            elParties.appendChild(elParty);
            copyPartyToElement(externalParty, elParty);
            objectElementMap.put(externalParty, elParty);
        }
        return elParty;
    }

    private static Set getElementAttNames(String elTag)
    {
        // Returns null for tags without an entry; the caller then uses only the element's existing
        // attributes plus class, id and refid.
        return (Set) elementAttNamesMap.get(elTag);
    }

    /**
     * Copies only String values. A key goes to an attribute if el already has that attribute, if
     * it is class, id or refid, or if it is listed for el's tag. Otherwise, unless the key is in
     * except, it goes into a Property entry under el's first direct Properties child. Attribute
     * keys are written even when they appear in except. For example, key "foo" on a Session
     * becomes <Properties><Property name="foo" value="..."/></Properties>.
     */
    private static void copyConfigurationToElement(Document doc, Configuration co, Element el, Set except)
    {
        Element elProperties = null;
        // Existing attributes count as attribute keys, so a value first loaded as an attribute is
        // saved back as one.
        Properties props = XMLUtility.attributesToProperties(el.getAttributes());
        Set atts = new HashSet(props.keySet());
        atts.add("class");
        atts.add("id");
        atts.add("refid");
        Set elAtts = getElementAttNames(el.getTagName());
        if (elAtts != null) {
            atts.addAll(elAtts);
        }
        for (Iterator keys = co.getKeys(); keys.hasNext();) {
            String key = (String) keys.next();
            Object value = co.getProperty(key);
            if (value instanceof String) {
                String s = (String) value;
                if (atts == null || !atts.contains(key)) {
                    if (except == null || !except.contains(key)) {
                        // The first Properties element that is a direct child of el is reused. A
                        // new one is created only when none exists.
                        elProperties = null;
                        NodeList nl = el.getChildNodes();
                        for (int k = 0; k < nl.getLength() && elProperties == null; k++) {
                            Node child = nl.item(k);
                            if (child instanceof Element && ((Element) child).getTagName().equals("Properties")) {
                                elProperties = (Element) child;
                            }
                        }
                        if (elProperties == null) {
                            elProperties = doc.createElement("Properties");
                            el.appendChild(elProperties);
                        }
                        Element elProperty = null;
                        // Property elements are searched at any depth inside Properties. A
                        // matching name is reused, so repeated saves update the value instead of
                        // duplicating it.
                        nl = elProperties.getElementsByTagName("Property");
                        int n1 = nl.getLength();
                        if (n1 > 0) {
                            for (int k = 0; k < n1 && elProperty == null; k++) {
                                Element elTemp = (Element) nl.item(k);
                                String name = elTemp.getAttribute("name");
                                if (key.equals(name)) {
                                    elProperty = elTemp;
                                }
                            }
                        }
                        if (elProperty == null) {
                            elProperty = doc.createElement("Property");
                            elProperty.setAttribute("name", key);
                            elProperties.appendChild(elProperty);
                        }
                        elProperty.setAttribute("value", s);
                        continue;
                    }
                    continue;
                }
                el.setAttribute(key, s);
            }
        }
    }

    private void copyPartyToElement(IParty party, Element el)
    {
        // The party's ID properties become attributes on its element. A null property set leaves
        // the element bare.
        Properties props = party.getIDProperties();
        if (props != null) {
            for (Enumeration keys = props.propertyNames(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                String value = props.getProperty(key);
                el.setAttribute(key, value);
            }
        }
    }

    private static Element createElementFromConfiguration(Document doc, Configuration co, Set except)
    {
        // The "category" property must be a String. It becomes the element's tag name.
        Element el = doc.createElement((String) co.getProperty("category"));
        copyConfigurationToElement(doc, co, el, except);
        return el;
    }
/*
 * 
 * Change notify implementation
 */
    public void addListener(EventListener listener)
    {
        // Listener handling is delegated to DefaultNotifySupport; clear() and load() use it for
        // their change events.
        notifySupport.addListener(listener);
    }
    public void addListener(EventListener listener, boolean debug)
    {
        notifySupport.addListener(listener, debug);
    }

    public boolean removeListener(EventListener listener)
    {
        return notifySupport.removeListener(listener);
    }

    public Vector fireNotify(EventObject eventObject)
    {
        return notifySupport.fireNotify(eventObject);
    }
    public Vector fireNotify(EventObject eventObject, int priority)
    {
        return notifySupport.fireNotify(eventObject, priority);
    }
    
    /**
     * Lazily filled Class caches, each set on the first use of its class name.
     */
    static Class configurationInXmlClass;
    static Class iFIXSourceClass;
    static Class iFIXListenerClass;
    static Class memoryPersisterClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the static initializer
     * and callers need no checked handling.
     */
    static Class classForName( String className )
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
