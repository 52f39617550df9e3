package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ConfigurationChangeEvent;
import com.melnebex.fix.event.DeletedConnectionPointEvent;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.NewConnectionPointEvent;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.fix.event.NewSessionManagerEvent;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.manager.ServerConnectionManager;
import com.melnebex.fix.processor.ConfigMessageProcessorFactory;
import com.melnebex.fix.rmi.ISession;
import com.melnebex.fix.rmi.ISessionManagerRemote;
import com.melnebex.fix.rmi.SessionImpl;
import com.melnebex.fix.rmi.SessionManagerImpl;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.configuration.ConfigClassInstanceFactory;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ListenerQueue;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.EventListener;
import java.util.Iterator;

/**
 * Remote singleton that exposes the party configuration and forwards its events
 * to registered listeners.
 */
public class Config extends UnicastRemoteObject implements IConfig, ISessionStatusEventListener {

  /** The logger object. */
  private static ILogger logger = LoggerManager.getLogger(Config.class);

  /** The singleton instance of this class. */
  private static Config instance;

  /** The object that can convert a configuration to a fully configured object. */
  private IClassInstanceFactory configClassFactory = new ConfigClassInstanceFactory();

  /** A reference to the party configuration object. */
  private IPartyConfiguration myPartyConfig;

  /** The object used for notification support. */
  private INotifySupport notifySupport = new DefaultNotifySupport();

  /** The parent configuration object. */
  private IConfiguration parent = ConfigurationFactory.getInstance().getConfiguration();

  static {
    // The singleton is created when the class loads. If construction throws RemoteException,
    // instance stays null.
    initInstance();
  }

  /**
   * Constructor. 
   */
  private Config() throws RemoteException {
    // Field initializers, including parent, have run before this body. myPartyConfig must be
    // assigned before listenToSessions, which does nothing while it is null.
    myPartyConfig = parent.getPartyConfiguration();
    // Events from the party configuration arrive through onEvent.
    myPartyConfig.addListener(this);
    listenToSessions();
  }

  /**
   * Returns the singleton instance of this class.
   * @return the singleton instance of this class
   */
  public static Config getInstance() {
    // This returns null if initInstance failed.
    return instance;
  }

  /**
   * Initializes the singleton instance of this class.
   */
  static void initInstance() {
    try {
      instance = new Config();
    } catch (RemoteException e) {
      logger.error("Config: Unable to create instance", e);
    }
  }

  /**
   * Returns a SessionConfiguration instance that is appropriate for the given connection point.
   * @param conPoint the connection point
   * @exception RemoteException if a problem occurs
   * @return a SessionConfiguration instance that is appropriate for the given connection point
   */
  public SessionConfiguration getSession(IConnectionPoint conPoint) throws RemoteException {
    // "side", "Connections" and "SessionManager" are derived from the party configuration on every
    // call, not taken from the stored session configuration.
    Session sc = myPartyConfig.getSession(conPoint);
    if (sc == null) {
      throw new RemoteException("No session for connection point " + conPoint);
    }
    SessionConfiguration sessionConfig = (SessionConfiguration) sc.getConfiguration();

    // Set the "side" field in the session config for this connection point.
    sessionConfig.setProperty("side", myPartyConfig.isBuySide(conPoint) ? "buy" : "sell");

    // Set the "Connections" field to be the list of connection configurations currently in effect
    // for this connection point.
    sessionConfig.clearProperty("Connections");
    // "Connections" is cleared first so that addProperty lists only the connections currently in
    // effect. A null array leaves the property empty.
    Connection[] connections = myPartyConfig.getConnections(conPoint);
    if (connections != null) {
      for (int i = 0; i < connections.length; i++) {
        IUsesConfigurationObject o = connections[i];
        // instanceof is false for null, so null array entries are skipped.
        if (o instanceof IUsesConfigurationObject) {
          IUsesConfigurationObject oc = o;
          sessionConfig.addProperty("Connections", oc.getConfiguration());
        }
      }
    }

    // Add the session manager configuration
    ISessionManager manager = myPartyConfig.getSessionManager(conPoint);
    // "SessionManager" is not cleared, so with no manager it keeps whatever value the
    // configuration already holds.
    if (manager != null) {
      sessionConfig.setProperty("SessionManager", manager.getConfiguration());
    }

    if (logger.isDebugEnabled()) {
      logger.debug("getSession: " + conPoint);
      logger.debug("getSession: " + sessionConfig);
    }

    return sessionConfig;
  }

  /**
   * Makes the given configuration the current configuration for the given connection point.
   * @param conPoint the connection point
   * @param sessionConfig the session configuration
   * @exception RemoteException if a problem occurs
   */
  public void setSession(IConnectionPoint conPoint, SessionConfiguration sessionConfig) throws
    RemoteException {

    // There are three cases. With no session for conPoint and a non-null config, a new session is
    // created. A null config removes the session. Otherwise the existing session is updated. The
    // lookup uses conPoint, while the new-session branch stores everything under the connection
    // point carried by sessionConfig.
    IConnectionPoint cp = null;
    try {
      cp = sessionConfig == null ? null : sessionConfig.getConnectionPoint();
      Session s = myPartyConfig.getSession(conPoint);
      if (s == null && sessionConfig != null) {
        // This is a new session. Set the party config's session manager based
        // on the property in sessionConfig, if there is one.
        IConfigurationObject smc = (IConfigurationObject) sessionConfig.
          getProperty("SessionManager");
        // A manager is created only from a non-empty "SessionManager" configuration. It is marked
        // under construction before it is registered.
        if (smc != null && smc.size() > 0) {
          
          ISessionManager sm =
              (ISessionManager) ConfigMessageProcessorFactory.getInstance().create(smc);
          sm.setUnderConstruction(true);
          myPartyConfig.setSessionManager(cp, sm);
        }
        // The listener is added before the session is registered and configured, so this object is
        // already listening when the configuration is applied.
        s = new Session(cp);
        s.addListener(this);
        myPartyConfig.setSession(cp, s);
        s.setConfiguration(sessionConfig);
        boolean buySide = "buy".equals(sessionConfig.getString("side"));
        myPartyConfig.setBuySide(cp, buySide);
        updateSessionConnections(cp, sessionConfig);
        // The manager may be the one created above or one already held by the party configuration.
        // It is opened only after the session, side and connections are in place.
        ISessionManager sm = myPartyConfig.getSessionManager(cp);
        if (sm != null) {
          sm.openComponent();
        }
      } else if (sessionConfig == null) {
        myPartyConfig.setSession(conPoint, null);
      } else {
        // This must be an update to an existing one.
        s.setConfiguration(sessionConfig);
        ISessionManager sessionManager = myPartyConfig.getSessionManager(cp);
        IConfigurationObject newSmc = (IConfigurationObject) sessionConfig.
          getProperty("SessionManager");
        if (sessionManager != null) {
          sessionManager.setConfiguration(newSmc);
        }
        updateSessionConnections(conPoint, sessionConfig);
      }
    } catch (Exception e) {
      // Any failure is logged and rethrown as RemoteException for remote callers. Changes already
      // applied to the party configuration are not undone.
      logger.error("setSession", e);
      throw new RemoteException("Problem in setSession", e);
    }
  }

  /**
   * Updates the connections for the given connection points session.
   */
  private void updateSessionConnections(IConnectionPoint cp, SessionConfiguration sc) throws
    Exception {
    // Connections are replaced, not merged: the list is cleared and then rebuilt from the
    // "Connections" property.
    Iterator it = sc.getPropertyAsList("Connections").iterator();
    myPartyConfig.setConnections(cp, null);
    while (it.hasNext()) {
      IConfigurationObject cc = (IConfigurationObject) it.next();
      Connection connection = (Connection) configClassFactory.create(cc);
      myPartyConfig.addConnection(cp, connection);
    }

    // Server connections are started after every replacement of a session's connections.
    ServerConnectionManager.startServerConnections();
  }

  /**
   * Returns all connection points of the party configuration.
   * @exception RemoteException if a problem occurs
   */
  public IConnectionPoint[] getConnectionPoints() throws RemoteException {
    return myPartyConfig.getConnectionPoints();
  }

  /**
   * Listens to the sessions of all connection points of the party configuration.
   * This method is called during construction and from onEvent.
   */
  private void listenToSessions() throws RemoteException {
    if (myPartyConfig != null) {
      IConnectionPoint[] cps = myPartyConfig.getConnectionPoints();
      for (int i = 0; i < cps.length; i++) {
        Session s = myPartyConfig.getSession(cps[i]);
        s.addListener(this);
      }
    }
  }

  /**
   * Handles when the configuration associated with a session changes.
   */
  private void onConfigurationChangeEvent(ConfigurationChangeEvent ce) throws Exception {
    // Send the event on to the listeners with this object as source.
    fireNotify(new ConfigurationChangeEvent(this, ce.getType(), ce.getConfig()));
  }

  /**
   * Handles when a connection point is deleted.
   */
  private void onDeletedConnectionPointEvent(DeletedConnectionPointEvent de) throws
    RemoteException {

    // Each event is re-created with this object as source before it is forwarded to listeners.
    fireNotify(new DeletedConnectionPointEvent(this, de.getConnectionPoint()));
  }

  /**
   * Handles when a new connection point is added to the system.
   */
  private void onNewConnectionPointEvent(NewConnectionPointEvent ce) throws RemoteException {
    fireNotify(new NewConnectionPointEvent(this, ce.getConnectionPoint()));
  }

  /**
   * Handles when a new session is added to the system.
   */
  private void onNewSessionEvent(NewSessionEvent se) throws RemoteException {
    // Listeners receive the proxy from SessionImpl.getProxy instead of the local Session.
    ISession session = SessionImpl.getProxy((Session) se.getSession());
    fireNotify(new NewSessionEvent(this, session));
  }

  /**
   * Handles when a new session manager is added to the system.
   */
  private void onNewSessionManagerEvent(NewSessionManagerEvent sme) throws RemoteException {
    IConnectionPoint conPoint = sme.getConnectionPoint();
    ISessionManagerRemote newSessionMgr =
        SessionManagerImpl.getProxy((ISessionManager) sme.getSessionManager());
    fireNotify(new NewSessionManagerEvent(this, newSessionMgr, conPoint));
  }

  /**
   * Handles callbacks from the party configuration and any sessions it listens to.
   */
  public void onEvent(CSEventObject event) throws Exception {
    if (logger.isDebugEnabled()) {
      logger.debug("onEvent " + event);
    }
    // Type 14 re-registers this object on all sessions and then falls through, so it is also
    // forwarded as a configuration change. Unlisted types are ignored.
    switch (event.getType()) {
      case 14:
        listenToSessions();
        // falls through
      case 13:
      case 15:
        onConfigurationChangeEvent( (ConfigurationChangeEvent) event);
        break;
      case 16:
        onNewConnectionPointEvent((NewConnectionPointEvent) event);
        break;
      case 17:
        onNewSessionEvent( (NewSessionEvent) event);
        break;
      case 27:
        onDeletedConnectionPointEvent( (DeletedConnectionPointEvent) event);
        break;
      case 19:
        onNewSessionManagerEvent( (NewSessionManagerEvent) event);
        break;
      default:
    }
  }

  /**
   * Saves the current configuration.
   */
  public void save() throws RemoteException {
    try {
      // A failure is logged and wrapped in RemoteException.
      parent.save();
    } catch (Exception e) {
      logger.error("save", e);
      throw new RemoteException("Problem in Config.save", e);
    }
  }

  /**
   * Calls addListener for the notify support member, wrapping the listener in a
   * ListenerQueue unless queueCapacity is 0.
   * @param eventId The id of the event
   * @param listener The listener to add
   * @param queueCapacity The capacity of the notification queue
   */
  public void addListener(String eventId, EventListener listener, int queueCapacity) throws
    RemoteException {
    // A capacity of exactly 0 registers the listener directly. Any other value, including -1 from
    // the two-argument overload, wraps it in a ListenerQueue. eventId is not used, so every
    // listener receives every event.
    EventListener l = queueCapacity == 0 ? listener : new ListenerQueue(listener, queueCapacity);
    notifySupport.addListener(l);
  }

  /**
   * Calls addListener(id, listener, -1).
   * @param eventId The id of the event
   * @param listener The listener to add
   */
  public void addListener(String eventId, EventListener listener) throws RemoteException {
    addListener(eventId, listener, -1);
  }

  /**
   * Calls removeListener(listener) for the notify support member.
   * @param eventId The id of the event
   * @param listener The listener to remove
   * @return true if the listener was found, false otherwise
   */
  public boolean removeListener(String eventId, EventListener listener) throws RemoteException {
    return notifySupport.removeListener(listener);
  }

  /**
   * Calls addListener(null, listener, queueCapacity).
   * @param listener The listener to add
   * @param queueCapacity The capacity of the notification queue
   */
  public void addListener(EventListener listener, int queueCapacity) throws RemoteException {
    addListener(null, listener, queueCapacity);
  }

  /**
   * Calls addListener(null, listener).
   * @param listener The listener to add
   */
  public void addListener(EventListener listener) throws RemoteException {
    addListener(null, listener);
  }

  /**
   * Calls removeListener(null, listener).
   * @param listener The listener to remove
   * @return true if the listener was found, false otherwise
   */
  public boolean removeListener(EventListener listener) throws RemoteException {
    return removeListener(null, listener);
  }

  /**
   * Calls fireNotify for the notify support member.
   */
  public void fireNotify(CSEventObject event) throws RemoteException {
    notifySupport.fireNotify(event);
  }
}
