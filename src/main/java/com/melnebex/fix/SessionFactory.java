package com.melnebex.fix;

import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.ConfigurationInXml;
import com.melnebex.fix.configuration.IConfiguration;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.exception.CryptoException;
import com.melnebex.fix.manager.SessionCommandLineProcessor;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The SessionFactory is responsible for creating sessions.
 */

public class SessionFactory implements ISessionFactory, INotifySupport {

    /**
     * The single instance is built when the class loads, so loading the class also opens the
     * Overseer; a failure there is only logged.
     */
    private static SessionFactory instance = new SessionFactory();

    private INotifySupport notifySupport;
    /**
     * Keyed by connection point. A second session added under the same point replaces the first.
     */
    private Hashtable sessions;
    private SessionCommandLineProcessor commandLine;
    private ILogger logger;

    /**
     * Creates a session factory
     */
    private SessionFactory() {
        this.notifySupport = new DefaultNotifySupport();
        this.sessions = new Hashtable();
        this.commandLine = new SessionCommandLineProcessor();
        // The Class is cached in the static field on first use. The logger must be set before the
        // Overseer block, because its catch logs through it.
        this.logger = LoggerManager.getLogger((sessionFactoryClass != null) ? sessionFactoryClass : (sessionFactoryClass = loadClass("com.melnebex.fix.SessionFactory")));
        try {
            Overseer overseer = Overseer.getInstance();
            overseer.openComponent();
            overseer.setComponentActive(true);
        } catch (Exception e) {
            logger.error("Constructor - could not open Overseer", e);
        }
    }

    /*
     * Register an active session under its connection point and notify listeners.
     */
    public void addSession(Session session) {
        IConnectionPoint connectionPoint = session.getConnectionPoint();
        if (connectionPoint == null) {
            logger.error("SessionFactory.addSession: Session has no connection point " + session);
        } else {
            this.sessions.put(connectionPoint, session);
        }
        logger.debug("Adding session " + session + " for connection point " + connectionPoint);
        fireNotify(new NewSessionEvent(this, session));
        // Pauses the caller 300 ms after listeners are notified. An interrupt ends the pause
        // early and the interrupt flag is set again.
        try { Thread.sleep(300); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /**
     * Removes whatever session is stored under this session's connection point, even a different
     * one. No event is fired.
     */
    public void removeSession(Session session) {
        IConnectionPoint connectionPoint = session.getConnectionPoint();
        if (connectionPoint == null) {
            logger.error("SessionFactory.removeSession: Session has no connection point " + session);
        } else {
            this.sessions.remove(connectionPoint);
        }
        logger.debug("Removing session " + session + " for connection point " + connectionPoint);
    }

    /**
     * Creates a session on the given connection.
     * 
     * @param con The connection the session uses.
     */
    public Session createSession(Connection con, IPersister dataStore, Crypto crypto) throws CryptoException, IOException {
        return new Session(con, dataStore, crypto);
    }

    public Session createSession(IParty externalParty, Properties props, IPersister dataStore, Crypto crypto) throws BadDataException, CryptoException, IOException {
        return new Session(externalParty, props, dataStore, crypto);
    }
    public Session createSession(IConnectionPoint conPoint, Properties props, IPersister dataStore, Crypto crypto) throws BadDataException, CryptoException, IOException {
        return new Session(conPoint, props, dataStore, crypto);
    }

    public Session createSession(Connection con, IPersister dataStore) throws CryptoException, IOException {
        // The casts pick the four-argument overload; null means no persister or no crypto.
        return createSession(con, dataStore, (Crypto) null);
    }

    public Session createSession(Connection con, Crypto crypto) throws CryptoException, IOException {
        return createSession(con, (IPersister) null, crypto);
    }

    public Session createSession(Connection con) throws CryptoException, IOException {
        return createSession(con, (IPersister) null, (Crypto) null);
    }

    public Session createSession(IParty externalParty, Properties props, IPersister dataStore) throws BadDataException, CryptoException, IOException {
        return createSession(externalParty, props, dataStore, (Crypto) null);
    }
    public Session createSession(IConnectionPoint conPoint, Properties props, IPersister dataStore) throws BadDataException, CryptoException, IOException {
        return createSession(conPoint, props, dataStore, (Crypto) null);
    }

    public static SessionFactory getInstance() {
        return instance;
    }

    /**
     * Return our party configuration.
     */
    private static IPartyConfiguration getMyPartyConfiguration() throws RemoteException {
        return ConfigurationFactory.getInstance().getConfiguration().getPartyConfiguration();
    }

    public IPartyConfiguration getPartyConfiguration() throws RemoteException {
        return getMyPartyConfiguration();
    }

    public void setPartyConfiguration(IPartyConfiguration pc) throws RemoteException {
        IConfiguration c = ConfigurationFactory.getInstance().getConfiguration();
        if (c instanceof ConfigurationInXml) {
            ((ConfigurationInXml)c).setPartyConfiguration(pc);
        } else {
            // Only XML configurations accept a new party configuration
            throw new RemoteException("SessionFactory.setPartyConfiguration: No longer supported");
        }
    }

    /**
     * Continue an existing session. If the Connection is null, null is returned.
     */
    public Session continueSession(IConnectionPoint connectionPoint, Connection con) throws RemoteException {
        Session session = null;
        // A null connection returns null without any lookup.
        if (con != null) {
            // findSession registers and announces a fresh clone on every call. If setConnection
            // then fails, that clone stays registered.
            session = findSession(connectionPoint);
            if (session != null) {
                try {
                    session.setConnection(con);
                } catch (Exception e) {
                    throw new RemoteException("SessionFactory.continueSession: Unable to set connection.", e);
                }
            }
        }
        return session;
    }

    /**
     * Search for a session with the given connection point.
     * @param connectionPoint The surrogate key for the session being sought.
     * @return A copy of the configured session for the connection point, or null if none is configured.
     */
    public Session findSession(IConnectionPoint connectionPoint) throws RemoteException {
        Session session = null;
        // Look the session up in the party configuration
        IPartyConfiguration pc = getMyPartyConfiguration();
        // Returns null when there is no party configuration or no session configured for the
        // point.
        if (pc != null) {
            Session mySession = pc.getSession(connectionPoint);
            if (mySession != null) {
                try {
                    //   Clone any configured session so that it can have state for the duration of the active connection
                    session = new Session(mySession);
                    // Each lookup stores a new clone, replacing any session already held for this
                    // point, fires a NewSessionEvent and sleeps 300 ms.
                    addSession(session);
                } catch (Exception e) {
                    throw new RemoteException("Could not clone configured session", e);
                }
            }
        }
        return session;
    }

    /**
     * @see ISessionFactory#getSessions()
     */
    public Session[] getSessions() throws RemoteException {
        Session[] sessionArray;

        // Hashtable methods lock the table itself, so holding that lock keeps the size and the
        // enumeration consistent. Order is hash order, and an empty table gives a zero-length
        // array.
        synchronized (this.sessions) {
            sessionArray = new Session[this.sessions.size()];
            Enumeration sessionElem = this.sessions.elements();
            for (int i = 0; sessionElem.hasMoreElements(); i++) {
                sessionArray[i] = (Session) sessionElem.nextElement();
            }
        }
        return sessionArray;
    }

    /**
     * @see ISessionFactory#registerSession(IParty, Session)
     */
    public void registerSession(IParty externalParty, Session session) throws RemoteException {
        // Always throws an unchecked exception, never RemoteException.
        throw new RuntimeException("SessionFactory.registerSession: Unsupported method");
    }

    /*
     * Register a listener to be notified when a new session is created.
     */
    public void addListener(EventListener listener) {
        this.notifySupport.addListener(listener);
    }

    public void addListener(EventListener listener, boolean replace) {
        this.notifySupport.addListener(listener, replace);
    }

    /*
     * De-register a previously registered listener.
     */
    public boolean removeListener(EventListener listener) {
        return this.notifySupport.removeListener(listener);
    }

    /**
     * Notify listeners of an event.
     * 
     * @see com.melnebex.util.notification.INotifySupport#fireNotify(java.util.EventObject)
     */
    public Vector fireNotify(EventObject event) {
        return this.notifySupport.fireNotify(event);
    }

    /**
     * Notify listeners of an event.
     * 
     * @param event to be delivered.
     * @see com.melnebex.util.notification.INotifySupport#fireNotify(java.util.EventObject,
     *          int)
     */
    public Vector fireNotify(EventObject event, int deliverySemantics) {
        return this.notifySupport.fireNotify(event, deliverySemantics);
    }

    static Class sessionFactoryClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an Error lets callers such as the constructor
            // skip a throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
