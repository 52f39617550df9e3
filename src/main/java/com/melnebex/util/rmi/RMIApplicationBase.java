package com.melnebex.util.rmi;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.component.IComponentStatus;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.ICSEventListener;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * RMI server object that binds itself under a name in a registry on a given port, finding or
 * creating that registry first. Component calls are passed to componentHelper.
 */
public class RMIApplicationBase extends UnicastRemoteObject implements
		IComponent {

	/**
	 * Logger for this class
	 */
	private ILogger logger = LoggerManager
			.getLogger(class$("com.melnebex.util.rmi.RMIApplicationBase"));

	private ComponentHelper componentHelper = new ComponentHelper();
	private String name;
	private int registryPort;
	protected Registry registry;

	public static final String RMI_NAME = "rmiName";
	public static final String RMI_PORT = "rmiPort";
	public static final String RMI_PORT_DEFAULT = Integer
			.toString(Registry.REGISTRY_PORT);
	public static final String RMI_CREATE_REGISTRY = "createRmiRegistry";
	public static final String RMI_CREATE_REGISTRY_DEFAULT = "true";
	private boolean started;

	/**
	 * Constructor with a name, port and whether to create the registry
	 * 
	 * @param name
	 *            the logical name for the object
	 * @param registryPort
	 *            the port for the RMIRegistry
	 * @param createRegistry
	 *            whether the RMIRegistry should be created if it cannot be
	 *            found
	 * @param expose
	 *            whether the object should be exposed immediately
	 */
	public RMIApplicationBase(String name, int registryPort,
			boolean createRegistry, boolean expose) throws RemoteException {
		// The UnicastRemoteObject constructor exports the object on an anonymous port, so it can
		// take remote calls before it is named or bound.
		super();
		if (logger.isDebugEnabled())
			logger
					.debug("RMIApplicationBase(" + name + ", " + registryPort
							+ ", " + createRegistry + ", " + expose
							+ ") called");
		initialize(name, registryPort, createRegistry, expose);
	}

	/**
	 * Constructor with a name and whether to create the registry
	 * 
	 * @param name
	 *            the logical name for the object
	 * @param createRegistry
	 *            whether the RMIRegistry should be created if it cannot be
	 *            found
	 */
	public RMIApplicationBase(String name, boolean createRegistry)
			throws RemoteException {
		// With expose set to true, the object is already bound by the time this runs.
		this(name, Registry.REGISTRY_PORT, createRegistry, true);
		if (logger.isDebugEnabled())
			logger.debug("RMIApplicationBase(" + name + ", " + createRegistry
					+ ") called");
	}

	/**
	 * Constructor with only a name. RMIRegistry will be created.
	 * 
	 * @param name
	 *            the logical name for the object
	 */
	public RMIApplicationBase(String name) throws RemoteException {
		this(name, Registry.REGISTRY_PORT, true, true);
		if (logger.isDebugEnabled())
			logger.debug("RMIApplicationBase(" + name + ") called");
	}

	/**
	 * Constructor for using custom RMISocketFactory.<br>
	 * Object will be constructed, but not exposed.
	 * 
	 * @param socketFactory
	 *            a customized socket factory
	 */
	public RMIApplicationBase(RMISocketFactory socketFactory)
			throws RemoteException {
		// Port 0 lets RMI pick the port, and the one factory supplies both client and server
		// sockets. The name is null, so no registry is contacted and nothing is bound.
		super(0, socketFactory, socketFactory);
		if (logger.isDebugEnabled())
			logger
					.debug("RMIApplicationBase() called with custom RMISocketFactory");
		initialize(null, -1, false, false);
	}

	/**
	 * Default constructor.<br>
	 * Attributes must be added before the component can be exposed.
	 */
	public RMIApplicationBase() throws RemoteException {
		// Port -1 with a null name skips start(), so getRegistryPort returns -1 until start or
		// openComponent runs.
		this(null, -1, false, false);
		if (logger.isDebugEnabled())
			logger.debug("RMIApplicationBase() called");
	}

	/**
	 * The implicit super() exports with default sockets. A missing rmiPort means 1099, and a
	 * non-numeric one throws NumberFormatException. Boolean.valueOf treats anything except "true"
	 * in any case as false.
	 */
	public RMIApplicationBase(Properties props) throws RemoteException {
		if (logger.isDebugEnabled())
			logger.debug("RMIApplicationBase(" + props + ") called");
		String t_rmiName = props.getProperty(RMI_NAME);
		String t_rmiPort = props.getProperty(RMI_PORT, RMI_PORT_DEFAULT);
		String t_createRmiRegistry = props.getProperty(RMI_CREATE_REGISTRY,
				RMI_CREATE_REGISTRY_DEFAULT);
		// must be exposed later
		initialize(t_rmiName, Integer.parseInt(t_rmiPort), Boolean
				.valueOf(t_createRmiRegistry).booleanValue(), false);
	}

	public void expose() throws RemoteException {
		if (logger.isDebugEnabled())
			logger.debug("expose()");
		// make the interface published
		if (registry != null && name != null) {
			logger.info("Registering with RMI as name: " + name + " port: "
					+ registryPort);
			// rebind replaces any object already bound under this name.
			registry.rebind(name, this);
			started = true;
		}
	}

	/**
	 * The argument is ignored. The same holds for the other serverName getters.
	 */
	public String getName(String serverName) throws java.rmi.RemoteException {
		return (this.name);
	}

	public Registry getRegistry(String serverName)
			throws java.rmi.RemoteException {
		return (this.registry);
	}

	/**
	 * Method to get the rmi registry we are listening on
	 * 
	 * @param serverName
	 *            logical server name
	 * @return rmi registry port
	 */
	public int getRegistryPort(String serverName)
			throws java.rmi.RemoteException {
		return (this.registryPort);
	}

	public String getName() throws RemoteException {
		return getName(null);
	}

	public Registry getRegistry() throws RemoteException {
		return getRegistry(null);
	}

	public int getRegistryPort() throws RemoteException {
		return getRegistryPort(null);
	}

	/**
	 * Initializes with a name, port and whether to create the registry
	 * 
	 * @param name
	 *            the logical name for the object
	 * @param registryPort
	 *            the port for the RMIRegistry
	 * @param createRegistry
	 *            whether the RMIRegistry should be created if it cannot be
	 *            found
	 * @param expose
	 *            whether the object should be exposed immediately
	 */
	private void initialize(String name, int registryPort,
			boolean createRegistry, boolean expose) throws RemoteException {
		if (logger.isDebugEnabled())
			logger.debug("initialize(" + name + "," + registryPort + ","
					+ createRegistry + "," + expose + ")");
		this.name = name;
		this.registryPort = registryPort;
		// With no name, no registry is looked up.
		if (name != null)
			start(name, registryPort, createRegistry);
		if (expose)
			expose();
	}

	public boolean isStarted() {
		return (started);
	}

	public void start(String name, int registryPort, boolean createRegistry)
			throws java.rmi.RemoteException {
		if (logger.isDebugEnabled())
			logger.debug("start(" + name + "," + registryPort + ","
					+ createRegistry + ") called");
		// Only expose() sets started. After that, later starts are ignored, including ones with a
		// new name or port.
		if (!isStarted()) {
			this.name = name;
			// Negative ports fall back to the default registry port, 1099.
			this.registryPort = (registryPort < 0) ? Registry.REGISTRY_PORT
					: registryPort;
			// create the Registry
			if (name != null) {
				if (createRegistry) {

					try { // check for registry already started

						// getRegistry only builds a stub without contacting anything, so list() is
						// the call that shows a registry is listening.
						registry = LocateRegistry.getRegistry(this.registryPort);
						registry.list();
					} catch (Exception e) {
						logger
								.debug("RMI Registry doesn't already exists creating one");
						try {
							// A creation failure is logged and not rethrown, so construction still
							// completes.
							registry = LocateRegistry
									.createRegistry(this.registryPort);
						} catch (Exception e1) {
							logger.error("Failed to create RMI Registry for port "
									+ this.registryPort + ":" + e1, e1);
						}

					}
				} else {
					try {
						registry = LocateRegistry.getRegistry(this.registryPort);
						registry.list();
					} catch (Exception e) {
						// The failure is logged and not thrown.
						logger.error("Failed to find RMI Registry for port "
								+ this.registryPort + ":" + e, e);

					}

				}
				if (logger.isDebugEnabled()) {
					String[] registeredObjects;
					// FOR DEBUG
					try {
					registeredObjects = registry.list();
					if (registeredObjects != null) {
						for (int i = 0; i < registeredObjects.length; i++) {
							logger.debug("registeredObjects[" + i + "]="
									+ registeredObjects[i]);
						}
					}
					} catch (Exception e) {
						logger.debug("Unable to list RMI Registry for port "
								+ this.registryPort + ":" + e);
					}
					// END FOR DEBUG
				}
			}
		}

	}

	public boolean openComponent() throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("openComponent() called");

		// Attributes must be Strings, or the cast fails. A missing rmiName leaves the object
		// unbound.
		String t_rmiName = (String) getAttribute(RMI_NAME);
		String t_rmiPort = (String) getAttribute(RMI_PORT);
		if (t_rmiPort == null)
			t_rmiPort = RMI_PORT_DEFAULT;
		String t_createRmiRegistry = (String) getAttribute(RMI_CREATE_REGISTRY);
		if (t_createRmiRegistry == null)
			t_createRmiRegistry = RMI_CREATE_REGISTRY_DEFAULT;

		// This finds or creates the registry but does not bind the object. expose() must be called
		// afterwards.
		initialize(t_rmiName, Integer.parseInt(t_rmiPort), Boolean.valueOf(
				t_createRmiRegistry).booleanValue(), false);
		return (componentHelper.openComponent());
	}

	public boolean closeComponent() throws Exception {
		return (componentHelper.closeComponent());
	}

	public void refreshComponent() throws Exception {
		componentHelper.refreshComponent();
	}

	public boolean setComponentActive(boolean active) throws Exception {
		return componentHelper.setComponentActive(active);
	}

	public boolean isComponentActive() {
		return componentHelper.isComponentActive();
	}

	public boolean isComponentOpen() {
		return componentHelper.isComponentOpen();
	}

	public void setAttribute(String name, Object value) {
		componentHelper.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return componentHelper.getAttribute(name);
	}

	public Hashtable getAttributes() {
		return componentHelper.getAttributes();
	}

	public IComponentStatus getComponentStatus() {
		return componentHelper.getComponentStatus();
	}

	public Enumeration getAttributeNames() {
		return componentHelper.getAttributeNames();
	}

	public void setAttributes(Hashtable newAttributes) {
		componentHelper.setAttributes(newAttributes);
	}

	public void stop() throws Exception {
		// The flag is cleared before unbinding, so it stays false even if unbind throws.
		started = false;
		registry.unbind(name);

	}

	public void addAttributeChangeListener(ICSEventListener eventListener) {
		// Listeners are never supported. Both add and remove always throw.
		throw new UnsupportedOperationException(getClass().getName()
				+ ": Attribute change listeners not supported");
	}

	public boolean removeAttributeChangeListener(ICSEventListener eventListener) {
		throw new UnsupportedOperationException(getClass().getName()
				+ ": Attribute change listeners not supported");
	}

	/*
	 * Resolves a class by name.
	 */
	static Class class$(String file) {
		try {
			return Class.forName(file);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
