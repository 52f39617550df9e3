package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IConnectionPointRegistry;
import com.melnebex.fix.IterativeMatchingConnectionPointRegistry;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionFactory;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IConfiguration;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.util.DefaultConnectionPointMatcher;
import com.melnebex.fix.util.IConnectionPointMatcher;
import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.thread.IManagedThreadWorkPlace;
import com.melnebex.util.thread.ManagedThread;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Listens on a server socket port and hands each incoming connection over to be identified.
 */
public class ServerConnectionManager
	extends ComponentHelper
	implements IManagedThreadWorkPlace {

	/**
	 * Milliseconds to sleep after a failed listen before the next process call tries again.
	 */
	private static final int RETRY_INTERVAL = 10000;
	private static ILogger logger_ = LoggerManager.getLogger(ServerConnectionManager.class);
	private ILogger instanceLogger = LoggerManager.getLogger(ServerConnectionManager.class);
	/**
	 * Integer ports that have a ServerConnectionManager, shared by all instances. A port is added
	 * in the constructor and removed in closeComponent. Access is not synchronized.
	 */
	private static Set listenPorts = new HashSet();

	private ServerSocket acceptSocket = null;
	private SocketConnection connection;
	private ManagedThread managedThread_;
	/**
	 * Set only by startServerConnections. getSession and getSessionManager throw
	 * NullPointerException if called before it has run.
	 */
	private static IConnectionPointRegistry sessionMgrConnPointRegistry;
	private static IConnectionPointRegistry sessionConnPointRegistry;
	/**
	 * Constructor ServerConnectionManager.
	 */
	public ServerConnectionManager(SocketConnection connection) {
		super();
		this.connection = connection;
		String port = connection.getProperties().getProperty("listenport");
		instanceLogger = LoggerManager.getLogger(ServerConnectionManager.class.getName() + ":" + port);
		managedThread_ = new ManagedThread("ServerConnectionManager:" + port, this);
		// new Integer throws NumberFormatException if listenport is missing or not numeric.
		listenPorts.add(new Integer(port));
	}

	/* (non-Javadoc)
	 * @see com.melnebex.util.component.ComponentHelper#setComponentActive(boolean)
	 */
	public boolean setComponentActive(boolean activeStatus) throws Exception {
		instanceLogger.debug("setComponentActive(" + activeStatus + ");");
		// A repeated call with the current status returns early, so the thread is never started or
		// shut down twice.
		if (isComponentActive() == activeStatus) {
			return activeStatus;
		}
		boolean statusOK = super.setComponentActive(activeStatus);
		if (activeStatus) {
			managedThread_.start();
		} else {
			managedThread_.shutdown();
			// Nulling the socket makes process open a fresh listening socket after reactivation.
			if (acceptSocket != null) {
				acceptSocket.close();
				acceptSocket = null;
			}
		}
		return statusOK;
	}

	/* (non-Javadoc)
	 * @see com.melnebex.util.component.ComponentHelper#closeComponent()
	 */
	public boolean closeComponent() throws Exception {
		String port = connection.getProperties().getProperty("listenport");
		listenPorts.remove(new Integer(port));
		return super.closeComponent();
	}

	public void wakeThread() {
		try {
			acceptSocket.close();
			acceptSocket = null;
		} catch (Exception e) {
			instanceLogger.error("Exception closing socket:" + e, e);
		}
	}

	/**
	 * some objects need to look up session managers associated
	 * with particular connection points that they encounter.
	 * @return
	 */
	static ISessionManager getSessionManager(IConnectionPoint cp) {
		return (ISessionManager) sessionMgrConnPointRegistry.find(cp);
	}

	/**
	 * some objects need to look up Session associated
	 * with particular connection points that they encounter.
	 * @return
	 */
	static Session getSession(IConnectionPoint cp) throws RemoteException {
		Session ret = (Session) sessionConnPointRegistry.find(cp);

		if (ret != null) {
			// The registry entry only supplies a connection point. The Session returned is the one
			// SessionFactory finds for it, which may be a different instance, or null.
			ret = SessionFactory.getInstance().findSession(ret.getConnectionPoint());
		}

		return ret;
	}

	/**
	 * Checks whether a server connection manager is listening on this port.
	 * Not thread safe.
	 *
	 * @param port
	 * @return
	 */
	public static boolean isListening(Integer port) {
		return listenPorts.contains(port);
	}

	/*
	 * (non-Javadoc)
	 * @see com.melnebex.util.thread.IManagedThreadWorkPlace#process()
	 */
	public void process(int secondsToTimeout) throws Exception {
		// Each call does one step: it either opens the listening socket or handles one incoming
		// connection.
		if (acceptSocket == null) {
			// make the accept socket.
			try {
				acceptSocket = connection.getServerSocket();
			} catch (Exception e) {
				instanceLogger.error("Listen failed on " + connection, e);

				// Prevent looping in case of failures like local port exhaustion
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (Exception e2) {
				}
			}
		} else {
			try {
				//create socket
				Constructor c = connection.getClass().getConstructor(new Class[] { ServerSocket.class });
				SocketConnection conn = (SocketConnection) c.newInstance(new Object[] { acceptSocket });
				//copy server properties into socket
				conn.setProperties(connection.getProperties());

				conn.start();
				Socket s = conn.getSocket();
				if (s == null) {
					instanceLogger.error("ServerConnectionManager: Bug - Connection has no socket.");
				} else {
					String clientName = s.getInetAddress().toString();
					instanceLogger.info("ServerConnectionManager: Received connection from " + clientName);
					//we need to let go and allow incoming connection to be identified before proceeding
					//therefore spawn a thread to wait for a client message and identify connection before
					//allowing us to accept new connections
					new AnonymousConnectionManager(conn, clientName).start();
				}
			} catch (Exception e) {
				// Deactivation closes the socket while this thread may be using it, so failures
				// after that are logged at debug level only.
				if (isComponentActive()) {
					instanceLogger.error("Exception:" + e, e);
				} else {
					instanceLogger.debug("Exception:" + e, e);
				}
			}
		}
	}

	/**
	 * Retrieves IPartyConfiguration from the current running configuration.
	 * @throws RemoteException
	 */
	private static IPartyConfiguration getPartyConfiguration() throws RemoteException {
		IConfiguration configuration = ConfigurationFactory.getInstance().getConfiguration();
		return (configuration == null) ? null : configuration.getPartyConfiguration();
	}

	/**
	 * This static method will walk the sessionmanager configurations, picking out socket connections that
	 * need to have server connection managers connected to them, eliminating duplicates and create all the
	 * associations from these initial connections.
	 */
	public static void startServerConnections() throws Exception {
		startServerConnections(true);
	}
	public static void startServerConnections(boolean throwExceptionsOnConfigurationErrors) throws Exception {
		Set connSet = new HashSet();
		IPartyConfiguration pc = getPartyConfiguration();

		// The matcher class needs a public no-arg constructor. It is instantiated twice so that
		// each registry gets its own matcher.
		String className = ConfigurationFactory.getInstance().getConfiguration().getApplication().getProperties().getProperty("connectionPointMatcher");
		Class c = null;
		if (className == null) {
			logger_.warn("Missing required attribute: connectionPointMatcher");
			c = DefaultConnectionPointMatcher.class;
		} else {
			c = Class.forName(className);
		}

		IConnectionPointMatcher mraExp = (IConnectionPointMatcher) c.newInstance();

		sessionMgrConnPointRegistry = new IterativeMatchingConnectionPointRegistry(mraExp);
		// The listener is added before the initial registrations, so sessions and managers created
		// later are registered as well.
		pc.addListener(new NewSessionManagerEventListener(sessionMgrConnPointRegistry), false);

		mraExp = (IConnectionPointMatcher) c.newInstance();
		sessionConnPointRegistry = new IterativeMatchingConnectionPointRegistry(mraExp);
		pc.addListener(new NewSessionEventListener(sessionConnPointRegistry), false);

		IConnectionPoint cp[] = pc.getConnectionPoints();
		// iterate across all connection points and find the socket connections.
		// next, see if we are supposed to be the server in those connections.
		// finally add the first one of each port we find to the port list.
		for (int i = 0; i < cp.length; i++) {
			IConnectionPoint thisCP = cp[i];
			ISessionManager sessionManager = pc.getSessionManager(thisCP);
			sessionMgrConnPointRegistry.register(thisCP, sessionManager);

			Session session = pc.getSession(thisCP);
			sessionConnPointRegistry.register(thisCP, session);

			Connection conn[] = pc.getConnections(thisCP);

			if (conn != null) {
				for (int j = 0; j < conn.length; j++) {
					Connection myConn = conn[j];

					if (myConn instanceof SocketConnection) {
						SocketConnection mySock = (SocketConnection) myConn;

						if (mySock.isServer()) {
							String portStr;
							// Stays -1 when the port fails to parse and errors are only logged, so
							// the connection is skipped. A zero or negative port is skipped too.
							int port = -1;

							try {
								portStr = mySock.getProperties().getProperty("listenport");
								port = Integer.parseInt(portStr);
							} catch (Exception e) {
								String problem = "ServerConnectionManager: Bad or missing socket listen port.";
								if (throwExceptionsOnConfigurationErrors) {
									throw new Exception(problem, e);
								} else {
									logger_.error(problem);
								}
							}

							// Listeners are deduplicated by port. The first connection seen for a
							// port is kept; later ones must be the same class and have equal
							// properties apart from party-specific keys.
							if (port > 0) {
								boolean found = false;
								Iterator portIter = connSet.iterator();

								while (!(found) && portIter.hasNext()) {
									SocketConnection prev = (SocketConnection) portIter.next();
									portStr = prev.getProperties().getProperty("listenport");
									int thisPort = Integer.parseInt(portStr);
									found = (port == thisPort);

									if (found) {
										logger_.info("Found another SocketConnection on port " + port);
										if (!mySock.getClass().equals(prev.getClass())) {
											String problem = "ERROR: Attempt to have a " + mySock.getClass() + " listening on a port already specified for a " + prev.getClass() + ".";
											if (throwExceptionsOnConfigurationErrors) {
												throw new Exception(problem);
											} else {
												logger_.error(problem);
											}
										}
										
										Properties mySockProp = (Properties) mySock.getProperties().clone();
										Properties prevProp = (Properties) prev.getProperties().clone();
										
										// compid is set to one fixed value on both sides and the
										// per-party keys are removed. For example, two listeners
										// on port 9000 that differ only in compid and
										// incomingConnections then compare equal.
										mySockProp.put("compid", "ANYTHING");
										mySockProp.remove("subid");
										mySockProp.remove("locationid");
										mySockProp.remove("side");
										mySockProp.remove("incomingConnections");
										
										prevProp.put("compid", "ANYTHING");
										prevProp.remove("subid");
										prevProp.remove("locationid");
										prevProp.remove("side");
										prevProp.remove("incomingConnections");
										
										if (!mySockProp.equals(prevProp)) {
											String problem = "ERROR: Different properties have been specified for a further listener on port " + thisPort + ".";
											if (throwExceptionsOnConfigurationErrors) {
												throw new Exception(problem);
											} else {
												logger_.error(problem);
											}
										}
									}
								}

								// A duplicate port is never added, even when a check above failed
								// and was only logged.
								if (!(found)) {
									connSet.add(myConn);
								}
							}
						}
					}
				}
			}
		}

		Iterator portIter = connSet.iterator();

		while (portIter.hasNext()) {
			SocketConnection sock = (SocketConnection) portIter.next();
			String portStr = sock.getProperties().getProperty("listenport");
			// Ports that already have a manager are skipped, so a repeated call never opens a
			// second listener on a port.
			boolean m = !isListening(new Integer(portStr));

			if (m) {
				ServerConnectionManager sconm = new ServerConnectionManager(sock);
				sconm.openComponent();

				// With no cluster handle, or on the primary node, the listener starts at once.
				// Otherwise it is only opened and stays inactive.
				if ((ClusterHandle.getInstance() == null || ClusterHandle.getInstance().isPrimary())) {
					sconm.setComponentActive(true);
				}
			}
		}
	}

}
