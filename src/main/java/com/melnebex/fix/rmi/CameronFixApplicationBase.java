package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.ISessionCustomizer;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionFactory;
import com.melnebex.fix.configuration.Config;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.ConfigurationInXml;
import com.melnebex.fix.configuration.IConfig;
import com.melnebex.fix.configuration.IConfiguration;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.manager.ISessionManagerListener;
import com.melnebex.fix.manager.ServerConnectionManager;
import com.melnebex.fix.manager.SessionManager;
import com.melnebex.fix.processor.ILink;
import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.ClusterPrimaryStatusEvent;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.cluster.IClusterServerRemote;
import com.melnebex.util.cluster.rmi.ClusterServerImpl;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.commandline.rmi.CommandLineImpl;
import com.melnebex.util.commandline.rmi.ICommandLine;
import com.melnebex.util.component.ComponentManager;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.io.FileIO;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ListenerQueue;
import com.melnebex.util.rmi.RMIApplicationBase;
import com.melnebex.util.schedule.IScheduler;
import com.melnebex.util.schedule.SchedulingFactory;
import com.melnebex.util.service.IService;
import com.melnebex.util.service.ServiceManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * CameronFixApplicationBase implements ICameronFixApplication.
 */
public class CameronFixApplicationBase extends RMIApplicationBase implements ICameronFixApplication, ICSEventListener {

	private static ILogger logger = LoggerManager.getLogger(CameronFixApplicationBase.class);

	private String[] args = null;

	private List links = new ArrayList();

	private List monitors = new ArrayList();

	private INotifySupport notifySupport = new DefaultNotifySupport();

	private Properties properties = null;

	private IClusterServerRemote clusterServerProxy = null;

	private ListenerQueue listenerQueue = null;

	private IClusterServer primaryStatusSource = null;
	
	private CommandLineImpl remoteCommandLine = null;
	
	private final static String DefaultClassesList[] = { 
														"com.melnebex.fix.com.ComServer",
														"com.melnebex.fix.Session", 
														"com.melnebex.fix.mq.MQHelper",
														"com.melnebex.fix.msmq.MSMQHelper",
														"com.melnebex.fix.socketadapter.advanced.SocketAdapterServer",
														"com.melnebex.fix.socketadapter.SocketAdapter",														
														"com.melnebex.util.cluster.ClusterServer",
														"com.melnebex.util.schedule.XmlSchedulingFactory",
														"com.melnebex.fix.corba.CorbaAdapter",
														"com.melnebex.fix.persistence.DBPersister",
														"com.melnebex.fix.monitor.MonitorServer",
														"com.melnebex.fix.rmi.CameronFixApplicationBase",
														"com.melnebex.fix.universalserver.UniversalServer"
	};


	/**
	 * Constructor using the registry on the specified port, or the default
	 * registry port if the given port is negative.
	 * 
	 * @param name The introspection name of this application.
	 * @param registryPort integer giving the port on which to access/create the registry.
	 * @param createNewRegistry boolean indicates whether to create a new 
	 * 		registry if one cannot be found at the given port.
	 */
	public CameronFixApplicationBase(
		String name,
		int registryPort,
		boolean createNewRegistry)
		throws RemoteException {

		super(
			name, 
			(registryPort < 0) ? // use default registry port 
				Registry.REGISTRY_PORT
				: registryPort, 
			createNewRegistry, 
			true);
		initialize();
	}
	
	/**
	 * Constructor using the registry on the default port.
	 * 
	 * @param name The introspection name of this application.
	 * @param createNewRegistry boolean indicates whether to create a new 
	 * 		registry if one cannot be found at the default port.
	 */
	public CameronFixApplicationBase(
		String name,
		boolean createNewRegistry)
		throws RemoteException {
		super(name, createNewRegistry);
		initialize();
	}

	/**
	 * Constructor at which registry exists.
	 * 
	 * @param name The introspection name of this application.
	 */
	public CameronFixApplicationBase(String name)
		throws RemoteException {
		super(name);
		initialize();
	}

	/**
	 * Constructor at which registry exists.
	 * 
	 * @param properties the Properties with which to create this application.
	 */
	public CameronFixApplicationBase(Properties properties)
		throws RemoteException {
		super(properties);
		setProperties(properties);
		setAttributes(properties);
		initialize();
	}

	/**
	 * Default constructor.  Does not call <code>initialize()</code>.
	 */
	public CameronFixApplicationBase()
		throws RemoteException {
		super();
	}

	/**
	 * Returns the InetAddress for the this current machine.
	 * 
	 * @param id the client identifier.
	 * @return the InetAddress object for this current machine.
	 * @throws RemoteException
	 */
	public InetAddress getInetAddress(String id) throws RemoteException {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getLocalHost();
		} catch (Exception exception) {
		}

		return inetAddress;
	}

	/**
	 * Gets the arguments to be passed to the application
	 * 
	 * @param id the client identifier.
	 * @return string[] of the arguments to be passed to the application
	 * @throws RemoteException
	 */
	public String[] getArgs(String id) throws RemoteException {
		return args;
	}

	/**
	 * Sets the arguments to be passed to the application
	 * 
	 * @param args string[] of the arguments to be passed to the application
	 */
	public void setArgs(String[] args) {
		this.args = args;
	}

	/**
	 * Returns the Cluster Server Proxy object if, and only if, the 
	 * ClusterServer object exists.
	 * 
	 * @param id the client identifier.
	 * @return the ClusterServer proxy if exists, null otherwise.
	 * @throws RemoteException
	 */
	public IClusterServerRemote getClusterServer(String id) throws RemoteException {
		if (clusterServerProxy == null) {
			IClusterServer clusterServer = ClusterHandle.getInstance();
			if (clusterServer != null) {
				clusterServerProxy = new ClusterServerImpl(clusterServer);
			}
		}
		return clusterServerProxy;
	}

	/**
	 * Gets the properties associated with this application.  
	 * If the properties are not yet set, a Properties object
	 * is created from the attributes of this application that are strings.
	 * Setting the attributes after a call to <code>getProperties()</code>
	 * does not affect the properties.
	 * 
	 * @param id the client identifier.
	 * @return the Properties associated with this application.
	 * @throws RemoteException
	 */
	public Properties getProperties(String id) throws RemoteException {
		if (properties == null) {
			properties = new Properties();
			Enumeration en = getAttributeNames();
			while (en.hasMoreElements()) {
				String property = (String) en.nextElement();
				Object rvalue = getAttribute(property);
				if (rvalue != null && rvalue instanceof String) {
					properties.setProperty(property, (String) rvalue);
				}
			}
		}
		return properties;
	}

	/**
	 * Sets the properties associated with this application.
	 * 
	 * @param props the Properties associated with this application.
	 */
	public void setProperties(Properties props) {
		this.properties = props;
	}

	/**
	 * @see ICameronFixApplicationRemote#getSystemProperties()
	 */
	public Properties getSystemProperties(String id) throws RemoteException {
	    return System.getProperties();
	}
	
	/**
	 * retrieve a remote command line object that is associated with a remote system console.
	 * 
	 * @param id the client identifier.
	 */
	public synchronized ICommandLine getCommandLine(String id) throws RemoteException {
		if (remoteCommandLine == null) {
			remoteCommandLine = new CommandLineImpl();
		}
		return remoteCommandLine;
	}
	
	/**
	 * @return the IConnectionPoint objects of this application's party configuration.
	 * @throws RemoteException
	 */
	public IConnectionPoint[] getConnectionPoints(String id) throws RemoteException {
		IConnectionPoint[] ret_val ;
		
		IPartyConfiguration partyConfig = getPartyConfiguration();
		if (partyConfig == null) {
			ret_val = new IConnectionPoint[0];
		} else {
			ret_val = partyConfig.getConnectionPoints();
		}
		
		return ret_val;
	}

	/**
	 * @return the ILink objects associated with this application.
	 * @throws RemoteException
	 */
	public ILink[] getLinks(String id) throws RemoteException {
		return (ILink[]) links.toArray(new ILink[0]);
	}

	/**
	 * @return the <code>IPartyConfiguration</code> object associated with this application.
	 */
	private IPartyConfiguration getPartyConfiguration() throws RemoteException {
		IConfiguration config = ConfigurationFactory.getInstance().getConfiguration();
		String id = (String) getAttribute("id");
		IPartyConfiguration ret_val = (config == null) ? null : config.getPartyConfiguration(id);
		return ret_val;
	}

	/**
	 * @param id the client identifier.
	 * @param connPoint the IConnectionPoint object that the returned ISessionManager must manage.
	 * @return the SessionManagerImpl for the given connection point, or null if there is none.
	 * @throws RemoteException
	 */
	public ISessionManagerRemote getSessionManager(
		String id,
		IConnectionPoint connPoint)
		throws RemoteException {
		ISessionManagerRemote proxy = null;
		ISessionManager sessMgr = getPartyConfiguration().getSessionManager(connPoint);
		if (sessMgr != null) {
			proxy = SessionManagerImpl.getProxy(sessMgr);
		}
		return proxy;
	}

	/**
	 * @param id the client identifier.
	 * @return the current sessions.
	 * @throws RemoteException
	 */
	public ISession[] getSessions(String id) throws RemoteException {
		return SessionImpl.getSessions();
	}

	/**
	 * Initialization called on construction.  Also called on open.
	 */
	private void initialize() throws RemoteException {

		IClusterServer clusterServer = ClusterHandle.getInstance();

		if (registry != null) {
			SessionImpl.setApplication(this);
			SessionManagerImpl.setApplication(this);

			ListenerQueue oldQueue = listenerQueue;
			if (oldQueue != null) {
				SessionFactory.getInstance().removeListener(oldQueue);
				oldQueue.dispose();
			}
			listenerQueue = new ListenerQueue(this);
			SessionFactory.getInstance().addListener(listenerQueue);
			IConfiguration config = ConfigurationFactory.getInstance().getConfiguration();
			if (config != null) {
				if (oldQueue != null) {
					config.removeListener(oldQueue);
				}
				config.addListener(listenerQueue);
				IPartyConfiguration partyConfig = config.getPartyConfiguration();
				if (partyConfig != null) {
					if (oldQueue != null) {
						partyConfig.removeListener(oldQueue);
					}
					partyConfig.addListener(listenerQueue);
				}
			}
			if (clusterServer != null && clusterServer != primaryStatusSource) {
				clusterServer.addPrimaryStatusEventListener(this);
				primaryStatusSource = clusterServer;
			}
		}

		// Without a cluster server, start the scheduler now.
		if (clusterServer == null) {
			IScheduler scheduler = SchedulingFactory.getInstance().getScheduler();
			if (scheduler != null) {
				scheduler.setSchedulerActive(true);
			}
		}

		CommandLine.getInstance().appendDefaultClassList(DefaultClassesList);

	}

	/**
	 * @see ICameronFixApplicationRemote#reloadConfiguration
	 */
	public void reloadConfiguration(String id) throws RemoteException {
		try {
			IConfiguration config = ConfigurationFactory.getInstance().getConfiguration();
			config.load();
			// Reopen and reactivate so the monitors and managers
			// pick up the new configuration.
			openComponent();
			setComponentActive(true);
		} catch (Exception except) {
			throw new RemoteException(
				"CameronFixApplicationBase.reloadConfiguration: ",
				except);
		}
	}

	/**
	 * Adds a component that is not a links in either the buy or sell side.
	 * This component is to be monitored.
	 * @param component monitor to add.
	 */
	public void addMonitor(IComponent component) {
		monitors.add(component);
	}

	/**
	 * Adds a link.
	 * @param component link to add.
	 */
	public void addLink(ILink component) {
		links.add(component);
	}

	/**
	 * Clear the links.
	 */
	public void clearLinks() {
		links.clear();
	}

	/**
	 * Adds an event listener.  A <i>priority</i> of 0 adds the listener
	 * directly; any other value wraps it in a ListenerQueue with that priority.
	 * 
	 * @param id the client identifier.
	 * @param listener the event listener to listen for events.
	 * @param priority the priority to be assigned to this listener.
	 */
	public void addListener(String id, EventListener listener, int priority) throws RemoteException {
		EventListener eventListener = null;
		if (priority == 0) {
			eventListener = listener;
		} else {
			eventListener = new ListenerQueue(listener, priority);
		}
		notifySupport.addListener(eventListener);
	}

	/**
	 * Adds an event listener.
	 * 
	 * @param id the client identifier.
	 * @param listener the event listener to listen for events.
	 */
	public void addListener(String id, EventListener listener) throws RemoteException {
		addListener(id, listener, -1);
	}

	/**
	 * Removes an event listener.
	 * 
	 * @param id the client identifier.
	 * @param listener the event listener to remove.
	 * @return the listener was removed if, and only if, it was in the list of listeners
	 * 		already.
	 */
	public boolean removeListener(String id, EventListener listener) throws RemoteException {
		return notifySupport.removeListener(listener);
	}

	/**
	 * Adds an event listener.  A <i>priority</i> of 0 adds the listener
	 * directly; any other value wraps it in a ListenerQueue with that priority.
	 * 
	 * @param listener the event listener to listen for events.
	 * @param priority the priority to be assigned to this listener.
	 */
	public void addListener(EventListener listener, int priority)
		throws RemoteException {
		addListener(null, listener, priority);
	}

	/**
	 * Adds an event listener.
	 * 
	 * @param listener the event listener to listen for events.
	 */
	public void addListener(EventListener listener) throws RemoteException {
		addListener(null, listener);
	}

	/**
	 * Removes an event listener.
	 * 
	 * @param listener the event listener to remove.
	 * @return the listener was removed if, and only if, it was in the list of listeners
	 * 		already.
	 */
	public boolean removeListener(EventListener listener) throws RemoteException {
		return removeListener(null, listener);
	}

	/**
	 * Fires an event to the registered listeners.
	 * 
	 * @param event the event to fire.
	 */
	public void fireNotify(CSEventObject event) throws RemoteException {
		notifySupport.fireNotify(event);
	}

	/**
	 * Called by notifier object.
	 * 
	 * @param event the event received from a notifier object.
	 */
	public void onEvent(CSEventObject event) throws Exception {
		switch (event.getType()) {
			case 17 :
				onNewSessionEvent((NewSessionEvent) event);
				break;
			case 1100 :
				onClusterPrimaryStatusEvent((ClusterPrimaryStatusEvent) event);
				break;
		}
	}

	private void onClusterPrimaryStatusEvent(ClusterPrimaryStatusEvent event)
		throws Exception {
		// Forward to remote listeners only when a registry exists.
		if (registry != null) {
			fireNotify(new ClusterPrimaryStatusEvent(this, event.isPrimary()));
		}
	}

	private void onNewSessionEvent(NewSessionEvent event) throws Exception {
		// Forward a proxied session to remote listeners only when a registry exists.
		if (registry != null) {
			ISession sessImpl =
				SessionImpl.getProxy((Session) event.getSession());
			fireNotify(new NewSessionEvent(this, sessImpl));
		}
	}

	/**
	 * @return the name and location of the application.
	 */
	public String toString() {
		String ret_val = "";
		try {
			ret_val = getName() + " on " + getInetAddress();
		} catch (Exception except) {
		}
		return ret_val;
	}

	/**
	 * Configure the links.  A link consists of two groups of connection points.
	 * Each link is opened and then assigned, or an existing link found on one
	 * of its session managers, to the session managers of both groups.
	 */
	private void configureLinks() throws Exception {
		IPartyConfiguration partyConfig = getPartyConfiguration();
		ILink[] ilinks = getLinks();
		for (int  i = 0; i < ilinks.length; i ++) {
			ILink cmp = ilinks[i];
			cmp.openComponent();
			IConnectionPoint[][] groups =  cmp.getGroups();
			if (groups.length != 2) {
				throw
					new RemoteException(
						"CameronFixApplicationBase.configureLinks: There are not 2 groups in link "
							+ cmp);
			}
			ILink linkSM = null; 
			// Look for an existing SessionManager with a link
			for (int grpCnt = 0; grpCnt < 2; grpCnt ++) {
				int len = groups[grpCnt].length;
				for (int cpCnt = 0; cpCnt < len; cpCnt ++) {
					IConnectionPoint connPoint = groups[grpCnt][cpCnt];
					ISessionManager sessMgr = partyConfig.getSessionManager(connPoint);
					if (sessMgr == null) {
						throw
							new RemoteException(
								"CameronFixApplicationBase.configureLinks: Unknown connection point in link "
									+ connPoint);
					}
					ILink smLink = sessMgr.getLink();
					if (smLink != null) {
						linkSM = smLink;
					}
				}
			}
			ILink link = (linkSM != null) ? linkSM : cmp;
			
			for (int grpCnt = 0; grpCnt < 2; grpCnt ++) {
				int len = groups[grpCnt].length;
				for (int cpCnt = 0; cpCnt < len; cpCnt ++) {
					ISessionManager sessMgr =
						partyConfig.getSessionManager(
							groups[grpCnt][cpCnt]);
					
					if (sessMgr.getLink() == null || 
						!sessMgr.isComponentActive()) {
							
						sessMgr.setLink(link, grpCnt == 0);
					}
				}
			}
		}
	}

	/**
	 * Configure the session managers.
	 * 
	 */
	private void configureManagers() throws Exception {
		boolean buySide;
		IPartyConfiguration partyConfig = getPartyConfiguration();
		IConnectionPoint[] connPoints = partyConfig.getConnectionPoints();
		for (int i = 0; i < connPoints.length; i++) {
			IConnectionPoint connPoint = connPoints[i];
			buySide = partyConfig.isBuySide(connPoint);
			ISessionManager sessMgr =
				partyConfig.getSessionManager(connPoint);
			if (sessMgr != null) {
				if (!sessMgr.isComponentOpen()) {
					// don't open up an already open Session Manager
					sessMgr.setBuySide(buySide);
					sessMgr.openComponent();
				}
			}
		}
		configureLinks();
	}

	/**
	 * Connect a monitor.
	 * 
	 * @param monitor the monitor to connect.
	 */
	public void connectMonitor(IComponent monitor) throws RemoteException {
		boolean found = false;
		IConfiguration config =ConfigurationFactory.getInstance().getConfiguration();
		IPartyConfiguration partyConfiguration = (config == null) ? null : config.getPartyConfiguration();
		
		if (monitor instanceof ISessionManagerListener) {
			found = true;
			if (partyConfiguration != null) {
				IConnectionPoint[] connPoints =	partyConfiguration.getConnectionPoints();
				for (int i = 0; i < connPoints.length; i++) {
					ISessionManager sm =  partyConfiguration.getSessionManager(connPoints[i]);
					if (sm != null) {
						sm.addListener((ISessionManagerListener) monitor);
					}
				}
			}
		} else if (monitor instanceof ISessionStatusEventListener) {
			found = true;
			Session[] sessions = SessionFactory.getInstance().getSessions();
			for (int i = 0; i < sessions.length; i++) {
				sessions[i].addSessionStatusEventListener((ISessionStatusEventListener) monitor);
			}
		}
		if (found) {
			SessionFactory.getInstance().addListener((ICSEventListener) monitor);
			if (config != null) {
				config.addListener((ICSEventListener) monitor);
			}
			if (partyConfiguration != null) {
				partyConfiguration.addListener((ICSEventListener) monitor);
			}
		}
		// Check to see if this is an ISessionCustomizer
		if (monitor instanceof ISessionCustomizer) {
			Session[] sessions = SessionFactory.getInstance().getSessions();
			for (int i = 0; i < sessions.length; i++) {
				sessions[i].addSessionCustomizer((ISessionCustomizer) monitor);
			}
		}
	}

	/**
	 * Connect the monitors.
	 */
	private void connectMonitors() throws Exception {
		Iterator it = monitors.iterator();
		while (it.hasNext()) {
			IComponent monitor = (IComponent) it.next();
			monitor.openComponent();
			connectMonitor(monitor);
		}
	}

	/**
	 * Reset all sessions.
	 * 
	 */
	public void resetAll() throws Exception {
		IPartyConfiguration partyConfiguration = getPartyConfiguration();
		IConnectionPoint[] connPoints = partyConfiguration.getConnectionPoints();
		for (int i = 0; i < connPoints.length; i++) {
			ISessionManager sessMgr = partyConfiguration.getSessionManager(connPoints[i]);
			if (sessMgr != null) {
				sessMgr.reset();
			}
		}

	}

	/**
	 * Start the Managers.
	 * 
	 */
	private void startManagers() throws Exception {
		IPartyConfiguration partyConfiguration = getPartyConfiguration();
		IConnectionPoint[] connPoints =	partyConfiguration.getConnectionPoints();
		for (int i = 0; i < connPoints.length; i++) {
			IConnectionPoint connPoint = connPoints[i];
			ISessionManager sessMgr =  partyConfiguration.getSessionManager(connPoint);
			if (sessMgr != null) {
				// This is in a try block so that we can start all managers, even if we have a failure
				try {
					if (sessMgr.isUnderConstruction()) {
						if (sessMgr.isComponentActive()) {
							sessMgr.setComponentActive(false);
						}
					} else {
						if (!sessMgr.isComponentActive()) {
							sessMgr.setComponentActive(true);
						}
					}
				} catch (Exception except) {
					logger.error("Failed to start " + connPoint, except);
				}
				sessMgr.fireActiveStatusEvent();
			}
		}

	}

	/**
	 * Open this application using the method 
	 * <code>openComponent()</code>.
	 * 
	 * @see ICameronFixApplication#open()
	 */
	public void open() throws Exception {
		openComponent();
	}

	/**
	 * Opens this application. 
	 * 	
	 * @see com.melnebex.util.component.ComponentBase#
	 * openComponent()
	 */
	public boolean openComponent() throws Exception {
		
		boolean ret_val = super.openComponent(); 
		initialize();
		openServices();
		configureManagers();
		connectMonitors();

		return ret_val;
	}

	/**
	 * Open services before openening other components
	 * 
	 * throws Exception
	 */
	private void openServices() throws Exception {
		Iterator it = ServiceManager.getInstance().getServices();
		while (it.hasNext()) {
			IService service = (IService) it.next();
			if (service instanceof IComponent) {
				((IComponent)service).openComponent();
			}
		}
	}
	
	/**
	 * Remove a monitor.
	 * 
	 * @param monitor the monitor to remove.
	 */
	private void removeMonitor(IComponent monitor) throws Exception {
		disconnectMonitor(monitor);
		monitor.closeComponent();
	}

	/**
	 * Remove the monitors from the high level components.
	 */
	public void removeMonitors() throws Exception {
		Iterator it = monitors.iterator();
		while (it.hasNext()) {
			IComponent monitor = (IComponent) it.next();
			removeMonitor(monitor);
		}
		monitors.clear();
	}

	/**
	 * Disconnect a monitor.
	 * 
	 * @param monitor the monitor to disconnect.
	 */
	private void disconnectMonitor(IComponent monitor) throws RemoteException {
		boolean found = false;
		IConfiguration config =	ConfigurationFactory.getInstance().getConfiguration();
		IPartyConfiguration partyConfiguration =  (config == null) ? null : config.getPartyConfiguration();
		
		// Check to see if this is an SessionManagerListener
		if (monitor instanceof ISessionManagerListener) {
			found = true;
			if (partyConfiguration != null) {
				IConnectionPoint[] connPoints =  partyConfiguration.getConnectionPoints();
				for (int i = 0; i < connPoints.length; i++) {
					ISessionManager sm =  partyConfiguration.getSessionManager(connPoints[i]);
					if (sm != null) {
						sm.removeListener((ISessionManagerListener) monitor);
					}
				}
			}
		}
		// Check to see if this is an SessionStatusEventListener
		if (monitor instanceof ISessionStatusEventListener) {
			found = true;
			Session[] sessions =  SessionFactory.getInstance().getSessions();
			for (int i = 0; i < sessions.length; i++) {
				sessions[i].removeListener(
					(ISessionStatusEventListener) monitor);
			}
		}
		if (found) {
			SessionFactory.getInstance().removeListener(
				(ICSEventListener) monitor);
			if (config != null) {
				config.removeListener((ICSEventListener) monitor);
			}
			if (partyConfiguration != null) {
				partyConfiguration.removeListener(
					(ICSEventListener) monitor);
			}
		}
		// Check to see if this is an ISessionCustomizer
		if (monitor instanceof ISessionCustomizer) {
			Session[] sessions = SessionFactory.getInstance().getSessions();
			for (int i = 0; i < sessions.length; i++) {
				sessions[i].removeListener((ISessionCustomizer) monitor);
			}
		}
	}

	/**
	 * Sets whether this application is active, using 
	 * <code>setComponentActive(boolean)</code>
	 * 
	 * @param bool true indicates that this application should be set to active.
	 */
	public void setActive(boolean bool) throws Exception {
		setComponentActive(bool);
	}

	/**
	 * Sets whether this application is active.  When activating, the
	 * application is exposed, server connections and services are started,
	 * and, when there is no cluster server or this node is primary, the
	 * managers and monitors are started.  When deactivating, monitors and
	 * services are set inactive.
	 * 
	 * @param bool true indicates that this application should be set to active.
	 */
	public boolean setComponentActive(boolean bool) throws Exception {
		
		if (bool) {
			expose();
			ServerConnectionManager.startServerConnections();
			IClusterServer clusterServer = ClusterHandle.getInstance();
			setServicesActive(true);
			if (clusterServer == null || clusterServer.isPrimary()) {
				startManagers();
				setMonitorsActive(true);
			}
			if (clusterServer != null) {
				clusterServer.setActive(true);
			}
		} else {
			setMonitorsActive(false);
			setServicesActive(false);
		}

		return super.setComponentActive(bool);
	}

	/**
	 * Set monitors active.
	 * @param active flag to set active as true or false.
	 * @throws Exception
	 */
	private void setMonitorsActive(boolean active) throws Exception {
		Iterator it = monitors.iterator();
		while (it.hasNext()) {
			IComponent monitor = (IComponent) it.next();
			monitor.setComponentActive(active);
		}		
	}
	
	/**
	 * Set the services that are components active or inactive.
	 * @param active flag to set services active as true or false.
	 * @throws Exception
	 */
	private void setServicesActive(boolean active) throws Exception {
		Iterator it = ServiceManager.getInstance().getServices();
		while (it.hasNext()) {
			IService service = (IService) it.next();
			if (service instanceof IComponent) {
				((IComponent)service).setComponentActive(active);
			}
		}
	}

	/**
	 * Retrieve the configuration associated with this party.
	 * 
	 * @return the configuration associated with this party.
	 */
	public IConfig getConfiguration(String id) throws RemoteException {
		IConfig config = Config.getInstance();
		if (config == null) {
			logger.error("getConfiguration: Assertion failure - null Configuration");
		}
		return config;
	}
	
	/**
	 * Retrieve the data associated with this configuration.
	 * 
	 * @return the data from the configuration file if we know the information necessary to retrieve it.
	 */
	public Object getConfigurationData(String id) throws RemoteException {
		String ret_val = null;
		IConfiguration config = ConfigurationFactory.getInstance().getConfiguration();
		if (config instanceof ConfigurationInXml) {
			String xmlFile = config.getProperties().getProperty("xmlconfig");
			if (xmlFile != null) {
				try {
					FileReader fr = new FileReader(xmlFile);
					try {
						ret_val = FileIO.readerToString(fr);
					} finally {
						fr.close();
					}
				} catch (IOException ioe) {
					throw new RemoteException("CameronFixApplicationBase.getConfigurationData: Problem reading file " + xmlFile, ioe);
				}
			}
		}
		return ret_val;
	}
	
	/**
	 * Set the data associated with this configuration.
	 * An existing configuration file is first renamed to the first
	 * free name of the form <i>file</i>_<i>n</i>.
	 * 
	 */
	public void setConfigurationData(String id, Object object) throws RemoteException {
		IConfiguration config = ConfigurationFactory.getInstance().getConfiguration();
		if (! (config instanceof ConfigurationInXml)) {
			throw new RemoteException("CameronFixApplicationBase.setConfigurationData: Unsupported configuration class " + config.getClass());
		}
		if (! (object instanceof String)) {
			throw new RemoteException("CameronFixApplicationBase.setConfigurationData: Unsupported configuration data class " + object.getClass());
		}
		String xmlFile = config.getProperties().getProperty("xmlconfig"); 
		if (xmlFile != null) {
			try {
				File file = new File(xmlFile);
				if (file.exists()) {
					int duplicate = 0;
					
					File back = new File(xmlFile);
					while (back.exists()) {
						String newXmlFile = xmlFile + "_" + ++duplicate;
						back = new File(newXmlFile);
					}
					file.renameTo(back);
				}
				FileIO.stringToFile((String)object, xmlFile);
			} catch (IOException ioe) {
				throw new RemoteException("CameronFixApplicationBase.setConfigurationData: Problem writing file " + xmlFile, ioe);
			}
		}
	}

	/**
	 * Close all of the components associated with this application.
	 * 
	 * @return the result of the superclass close.
	 */
	public boolean closeComponent() throws Exception {
		boolean ret_val = super.closeComponent();
		if (ret_val) {
			close();
		}
		return ret_val;
	}
	
	/**
	 * Close all of the components associated with this party.
	 * 
	 * @param id client identifier.
	 */
	public void close(String id) throws RemoteException {
		if (listenerQueue != null) {
			listenerQueue.dispose();
		}
		SessionFactory factory = SessionFactory.getInstance();
		Session[] sessions = factory.getSessions();
		for (int i = 0; i < sessions.length; i++) {
			factory.removeSession(sessions[i]);
		}
		IComponent[] components = ComponentManager.getInstance().getAllRegisteredComponents();
		int i;
		for (i = 0; i < components.length; i ++) {
			if (components[i] instanceof SessionManager) {
				SessionManager smImpl = (SessionManager)components[i];
				try {
					smImpl.connectSession(false, "close");
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		for (i = 0; i < components.length; i ++) {
			if (components[i] != null) {
				try {
					// set all components to non-active.
					components[i].setComponentActive(false);
				} catch (Exception e) {
					// now make sure to write a log entry
					logger.warn("Failed to set " + components[i].getAttribute("id") + " to not Active:" + e, e);
					// but do nothing else
				}
			}
		}
		for (i = 0; i < components.length; i ++) {
			if (components[i] != null) {
				try {
					components[i].closeComponent();
					ComponentManager.getInstance().unregister(components[i]);
				} catch (Exception e) {
					// now make sure to write a log entry
					logger.warn("Failed to close " + components[i].getAttribute("id") + ":" + e, e);
					// but do nothing else
				}
			}
		}
		// Remove all schedules from the scheduler
		IScheduler scheduler = SchedulingFactory.getInstance().getScheduler();
		if (scheduler != null) {
			scheduler.removeAll();
		}
		
	}
	
	public IConfig getConfiguration() throws RemoteException {
		return getConfiguration(null);
	}

	public Object getConfigurationData() throws RemoteException {
		return getConfigurationData(null);
	}

	public InetAddress getInetAddress() throws RemoteException {
		return getInetAddress(null);
	}

	public String getName() throws RemoteException {
		return getName(null);
	}

	public Registry getRegistry() throws RemoteException {
		return getRegistry(null);
	}

	public String[] getArgs() throws RemoteException {
		return getArgs(null);
	}

	public IClusterServerRemote getClusterServer() throws RemoteException {
		return getClusterServer(null);
	}

	public Properties getProperties() throws RemoteException {
		return getProperties(null);
	}
	
	public Properties getSystemProperties() throws RemoteException {
		return getSystemProperties(null);
	}
	
	public ICommandLine getCommandLine() throws RemoteException {
		return getCommandLine(null);
	}

	public IConnectionPoint[] getConnectionPoints() throws RemoteException {
		return getConnectionPoints(null);
	}

	public ILink[] getLinks() throws RemoteException {
		return getLinks(null);
	}

	public ISessionManagerRemote getSessionManager(IConnectionPoint connPoint) throws RemoteException {
		return getSessionManager(null, connPoint);
	}

	public ISession[] getSessions() throws RemoteException {
		return getSessions(null);
	}

	public void reloadConfiguration() throws RemoteException {
		reloadConfiguration(null);
	}

	public void setConfigurationData(Object object) throws RemoteException {
		setConfigurationData(null, object);
	}

	public void close() throws RemoteException {
		close(null);
	}

}
