package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.DeletedConnectionPointEvent;
import com.melnebex.fix.event.NewConnectionPointEvent;
import com.melnebex.fix.event.NewSessionManagerEvent;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.fix.util.DefaultConnectionPointMatcher;
import com.melnebex.fix.util.IConnectionPointMatcher;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.schedule.IScheduledTask;

import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-memory party configuration. Reads go through the connection point matcher, so a key may match
 * without being equal; writes always use the given connection point as the exact key.
 */
public class PartyConfigInMemory implements IPartyConfiguration {

	// by connect point
	private Hashtable buySideByConnectionPoint;
	private Hashtable sessionByConnectionPoint;
	private Hashtable startTaskByConnectionPoint;
	private Hashtable stopTaskByConnectionPoint;
	private Hashtable connectionsByConnectionPoint;
	/**
	 * Created once here and not in clear(), so session managers survive clear().
	 */
	private Hashtable sessionManagerByConnectionPoint = new Hashtable();

	// by connection
	private Hashtable connectionPointByConnection;

	private Vector connectionPoints;

	private static ILogger logger = LoggerManager.getLogger(PartyConfigInMemory.class);

	// NotifyListenerSupport implementation
	private INotifySupport notifySupport = new DefaultNotifySupport();

	public PartyConfigInMemory() {
		clear();
	}

	/**
	 * Reset all configuration
	 */
	public void clear() {
		// clear() swaps in new maps without closing session managers or firing
		// DeletedConnectionPointEvent.
		buySideByConnectionPoint = new Hashtable();
		connectionPoints = new Vector();
		sessionByConnectionPoint = new Hashtable();
		connectionsByConnectionPoint = new Hashtable();
		connectionPointByConnection = new Hashtable();
		startTaskByConnectionPoint = new Hashtable();
		stopTaskByConnectionPoint = new Hashtable();
	}

	private void clearConnections(IConnectionPoint connectionPoint) {
		if (connectionPoint != null) {
			Vector connections = (Vector) connectionsByConnectionPoint.remove(connectionPoint);
			if (connections != null) {
				for (Iterator i = connections.iterator(); i.hasNext();) {
					connectionPointByConnection.remove(i.next());
				}
			}
		}
	}

	// IConfiguration implementation

	/**
	 * Returns true if the side is buy
	 * @param conn connection point of the party
	 * @return true if the side is buy
	 */
	public boolean isBuySide(IConnectionPoint conn) throws RemoteException {
		// Throws rather than defaulting to false when the party's side was never set.
		Boolean bool = (Boolean) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(buySideByConnectionPoint, conn);
		boolean rc = false;
		if (bool == null) {
			throw new RemoteException("PartyConfigInMemory.isBuySide: Unknown side for party " + conn);
		}
		rc = bool.booleanValue();
		return rc;
	}

	private void removeConnectionPoint(IConnectionPoint connectionPoint) {
		if (connectionPoint != null) {
			buySideByConnectionPoint.remove(connectionPoint);
			clearConnections(connectionPoint);
			connectionPoints.remove(connectionPoint);
			sessionByConnectionPoint.remove(connectionPoint);
			// The session manager is closed and any exception ignored, so the remaining maps are
			// still cleaned and the event still fires.
			ISessionManager sm = (ISessionManager) sessionManagerByConnectionPoint.remove(connectionPoint);
			if (sm != null)
				try {
					sm.closeComponent();
				} catch (Exception e) {
				}
			startTaskByConnectionPoint.remove(connectionPoint);
			stopTaskByConnectionPoint.remove(connectionPoint);
			// Fired after every map is cleaned, so listeners already see the party as gone.
			fireNotify(new DeletedConnectionPointEvent(this, connectionPoint));
		}
	}

	/**
	 * Set the side (buy or sell) for the party
	 * @param conn connection point of the party
	 * @param bool true to set the party to buy side
	 */
	public void setBuySide(IConnectionPoint conn, boolean bool) throws RemoteException {
		buySideByConnectionPoint.put(conn, new Boolean(bool));
	}

	/**
	 * Get the session associated with the party
	 * @param conn connection point of the party
	 * @return session associated with the party
	 */
	public Session getSession(IConnectionPoint conn) throws RemoteException {
		// A null connection point returns null without asking the matcher.
		return conn == null ? null : (Session) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(sessionByConnectionPoint, conn);
	}

	/**
	 * Associate the session with the party; a null session removes the party
	 * @param conn connection point of the party
	 * @param session
	 */
	public void setSession(IConnectionPoint conn, Session session) throws RemoteException {
		logger.debug("setSession: " + conn + " " + session);
		// A null session removes the whole party: side, connections, session manager and tasks.
		if (session == null)
			removeConnectionPoint(conn);
		else {
			// Registering first fires NewConnectionPointEvent before the session is stored, so
			// listeners asking for the session during that event get null.
			addConnectionPoint(conn);
			sessionByConnectionPoint.put(conn, session);
		}
	}

	/**
	 * Get a session manager associated with the party
	 * @param conn connection point of the party
	 * @return ISessionManager associated with the party
	 */
	public ISessionManager getSessionManager(IConnectionPoint conn) throws RemoteException {
		return (ISessionManager) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(sessionManagerByConnectionPoint, conn);
	}

	/**
	 * Associate a session manager with the party
	 * @param conn connection point of the party
	 * @param sessionManager
	 */
	public void setSessionManager(IConnectionPoint conn, ISessionManager sessionManager) throws RemoteException {
		addConnectionPoint(conn);
		ISessionManager oldMan = (ISessionManager) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(sessionManagerByConnectionPoint, conn);
		// A new manager is accepted only when none exists or either manager is under construction;
		// otherwise the call changes nothing and fires no event.
		if (oldMan == null || sessionManager.isUnderConstruction() || oldMan.isUnderConstruction()) {
			// An active old manager is deactivated first; a failure is logged and the replacement
			// still happens.
			if (oldMan != null && oldMan.isComponentActive())
				try {
					oldMan.setComponentActive(false);
				} catch (Exception e) {
					logger.warn("Problem shutting down session " + conn, e);
				}
			sessionManagerByConnectionPoint.put(conn, sessionManager);
			fireNotify(new NewSessionManagerEvent(this, sessionManager, conn));
		}
	}

	/**
	 * Get the connections associated with the specified party
	 * @param conn connection point of the party
	 * @return connections associated with the targeted party
	 */
	public Connection[] getConnections(IConnectionPoint conn) throws RemoteException {
		Connection[] connections = null;
		// Returns null, not an empty array, when the party has no connections.
		Vector vector = (Vector) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(connectionsByConnectionPoint, conn);
		if (vector != null)
			synchronized (vector) {
				connections = new Connection[vector.size()];
				vector.copyInto(connections);
			}
		return connections;
	}

	/**
	 * Set the connections associated with the specified party
	 * @param conn connection point of the party
	 * @param conns Connections to associate with the targeted party
	 */
	public void setConnections(IConnectionPoint conn, Connection[] conns) throws RemoteException {
		// remove existing connections
		clearConnections(conn);
		// A null array only clears the existing connections.
		if (conns != null)
			for (int i = 0; i < conns.length; i++) {
				addConnection(conn, conns[i]);
			}
	}

	/**
	 * Returns the party associated with the specified connection
	 * @param conn connection associated with the party
	 * @return the connection point, or null if the connection is unknown
	 */
	public IConnectionPoint getConnectionPoint(Connection conn) throws RemoteException {
		return (IConnectionPoint) connectionPointByConnection.get(conn);
	}

	/**
	 * Add a connection associated with the specified connection point
	 * @param conn connection point of the party
	 * @param connection connection to associate with the targeted party
	 */
	public void addConnection(IConnectionPoint conn, Connection connection) throws RemoteException {
		addConnectionPoint(conn);

		Vector vector = (Vector) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(connectionsByConnectionPoint, conn);
		if (vector == null) {
			vector = new Vector();
			connectionsByConnectionPoint.put(conn, vector);
		}
		// A connection is listed once per party; the reverse map always points at the latest
		// connection point.
		if (!vector.contains(connection))
			vector.add(connection);

		connectionPointByConnection.put(connection, conn);
	}

	/**
	 * Add a connection point to the configuration and notify listeners
	 * if it was not known yet
	 * @param conn Connection point which to add to the configuration
	 */
	public void addConnectionPoint(IConnectionPoint conn) throws RemoteException {
		// Uses equals, not the matcher, to decide whether the point is new.
		if (!connectionPoints.contains(conn)) {
			connectionPoints.add(conn);
			fireNotify(new NewConnectionPointEvent(this, conn));
		}
	}

	/**
	 * Return a list of all the Connection Points
	 * @return list of connection points which are stored
	 */
	public IConnectionPoint[] getConnectionPoints() throws RemoteException {
		IConnectionPoint[] connectionPointArray;
		// Copy under lock so callers get a snapshot independent of later changes.
		synchronized (connectionPoints) {
			connectionPointArray = new IConnectionPoint[connectionPoints.size()];
			connectionPoints.copyInto(connectionPointArray);
		}
		return connectionPointArray;
	}

	/**
	 * Nothing to load or save; state lives only in memory.
	 */
	public void load() throws RemoteException {
	}
	public void save() throws RemoteException {
	}

	//
	// listener support
	//

	/**
	 * Add a listener.
	 * 
	 * @param listener the listener instance.
	 */
	public void addListener(EventListener listener) {
		notifySupport.addListener(listener);
	}

	/**
	 * Add a listener.
	 * 
	 * @param listener the listener instance.
	 * @param includeClassName flag passed on to the notify support.
	 */
	public void addListener(EventListener listener, boolean includeClassName) {
		notifySupport.addListener(listener, includeClassName);
	}

	/**
	 * Remove a listener from the component's listener collection.
	 * 
	 * @param listener the listener to remove from the collection.
	 */
	public boolean removeListener(EventListener listener) {
		return notifySupport.removeListener(listener);
	}

	/**
	 * Fire notification to the component's registered listeners using
	 * the default options.
	 * 
	 * @param event the object to pass as an argument to the listener.
	 */
	public Vector fireNotify(EventObject event) {
		return notifySupport.fireNotify(event);
	}

	/**
	 * Fire notification to the component's registered listeners.
	 * 
	 * @param event the object to pass as an argument to the listener.
	 * @param mode identifies the type of fire to perform.
	 */
	public Vector fireNotify(EventObject event, int mode) {
		return notifySupport.fireNotify(event, mode);
	}

	public IScheduledTask getStartTask(IConnectionPoint connectionPoint) throws RemoteException {
		return connectionPoint == null ? null : (IScheduledTask) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(startTaskByConnectionPoint, connectionPoint);
	}

	public void setStartTask(IConnectionPoint connectionPoint, IScheduledTask task) throws RemoteException {
		// A null task removes the entry.
		if (task == null)
			startTaskByConnectionPoint.remove(connectionPoint);
		else
			startTaskByConnectionPoint.put(connectionPoint, task);
	}

	public IScheduledTask getStopTask(IConnectionPoint connectionPoint) throws RemoteException {
		return connectionPoint == null ? null : (IScheduledTask) getApplicationConnectionPointMatcher().getObjectFromMapByConnectionPoint(stopTaskByConnectionPoint, connectionPoint);
	}

	public void setStopTask(IConnectionPoint connectionPoint, IScheduledTask task) throws RemoteException {
		if (task == null)
			stopTaskByConnectionPoint.remove(connectionPoint);
		else
			stopTaskByConnectionPoint.put(connectionPoint, task);
	}

	/**
	 * Resolved on every call from the application's connectionPointMatcher property. The default
	 * matcher is used when there is no application or the property is missing. Each call makes a
	 * new instance, and the method returns null after any failure, which is only logged.
	 */
	protected IConnectionPointMatcher getApplicationConnectionPointMatcher() {
		IConnectionPointMatcher connectionPointMatcher = null;

		Class clazz = null;
		try {
			ICameronFixApplication app = ConfigurationFactory.getInstance().getConfiguration().getApplication();
			String connectionPointClassName = null;
			if (app != null)
				connectionPointClassName = app.getProperties().getProperty("connectionPointMatcher");
			else {
				logger.warn("Using DefaultConnectionPointerMatcher for non active application.");
				connectionPointClassName = DefaultConnectionPointMatcher.class.getName();
			}

			if (connectionPointClassName == null) {
				logger.warn("Missing required attribute: connectionPointMatcher");
				clazz = DefaultConnectionPointMatcher.class;
			} else
				clazz = Class.forName(connectionPointClassName);

			// The class needs a public no-argument constructor and must implement
			// IConnectionPointMatcher; otherwise the exception is caught below and null is
			// returned.
			connectionPointMatcher = (IConnectionPointMatcher) clazz.newInstance();
		} catch (Exception e) {
			logger.error("An error occurred while finding the applications ConnectionPointMatcher." + e);
		}
		return connectionPointMatcher;
	}

}
