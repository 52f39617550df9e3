package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ListenerQueue;
import com.melnebex.util.security.auth.IUserManager;
import com.melnebex.util.security.auth.UserManagerRegistry;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** Remotable proxy for a {@link Session} intended for use by RMI clients.
 * For details of the functional interface underlying <em>ISession</em> see the java doc for
 * {@link com.melnebex.fix.Session}.  For convenience, the JavaDoc comments have been
 * replicated here.
 */
public class SessionImpl extends UnicastRemoteObject implements ISession, ISessionStatusEventListener {

    /** the application */
    private static ICameronFixApplication application;

    /** underlying {@link com.melnebex.fix.Session}.  Not to be serialized */
    private transient Session parent;

    /** the object to be delegated to directly for all {@link INotifySupport} functions.
     * Not to be serialized.
     */
    private transient DefaultNotifySupport notifySupport = new DefaultNotifySupport();

    private static Map proxies = new Hashtable();

    /** the user manager to use for authentications */
    private static IUserManager userManager = UserManagerRegistry.getInstance().getUserManager();

    /** constructor.
     * @param parent The {@link Session} to become a proxy for.
     * @throws RemoteException If this RemoteObject could not be exported.
     */
    private SessionImpl(Session parent) throws RemoteException {
        super();
        IConnectionPoint connectionPoint = parent.getConnectionPoint();
        proxies.put(connectionPoint, this);
        setParent(parent);
    }

    /** factory method for creating remotable {@link ISession} proxies for given local {@link Session}s.
     * @param session The {@link Session} to create a remotable proxy for.
     * @return The newly created {@link ISession} proxy.  <strong>null
     * if the application has no registry</strong>.
     * @throws RemoteException If the proxy could not be created.
     */
    public static ISession createSessionProxy(Session session) throws RemoteException {

        SessionImpl proxy = null;
        if (application.getRegistry() != null) {
            proxy = new SessionImpl(session);
        }

        return proxy;
    } /* end createSessionProxy */

    /** gets a remotable proxy for a local parent {@link Session};
     * @param parent The {@link Session} to get a proxy for.
     * @return The proxy.
     * @throws RemoteException If the proxy could not be created.
     */
    public static ISession getProxy(Session parent) throws RemoteException {
        ISession proxy = null;

        if (parent != null) {
            proxy = (ISession) proxies.get(parent.getConnectionPoint());
            if (proxy == null) {
                proxy = createSessionProxy(parent);
            } else {
                ((SessionImpl) proxy).setParent(parent);
            }
        }

        return proxy;
    } /* end getProxy */

    /** get remote proxies for all the currently created {@link com.melnebex.fix.Session}s.
      * @return The array of {@link ISession}s.  Never null will return zero length array.
      * @throws RemoteException If the proxies could not be created.
      */
    public static ISession[] getSessions() throws RemoteException {
        ISession[] sessions;
        synchronized (proxies) {
            sessions = new ISession[proxies.size()];
            int i = 0;
            Iterator it = proxies.values().iterator();
            while (it.hasNext()) {
                sessions[i++] = (ISession) it.next();
            }
        }
        return sessions;
    } /* end getSessions */

    /** wraps the given listener with a local listener that queues events for it.
     * @param listener The listener to wrap
     * @param maxQueueSize The max size of the local queue; 0 returns the listener unwrapped
     * @return The wrapper, or the listener itself
     */
    private EventListener wrapListener(EventListener listener, int maxQueueSize) {
        EventListener theListener;
        if (maxQueueSize == 0) {
            theListener = listener;
        } else {
            theListener = new ListenerQueue(listener, maxQueueSize);
        }

        return theListener;
    } /* end wrapListener */

    /** Adds a listener to be notified when events occur, which it will receive from
     * {@link #fireNotify}.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param listener The event listener to add
     * @param maxQueueSize The max size of the queue for the listener. 0 indicates no queue.
     * @see #fireNotify
     * @throws RemoteException If the listener could not be added
     */
    public void addListener(String sessionId, EventListener listener, int maxQueueSize) throws RemoteException {
        notifySupport.addListener(wrapListener(listener, maxQueueSize));
    } /* end addListener */

    /** Adds a listener to be notified when events occur, which it will receive from
     * {@link #fireNotify}.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param listener The event listener to add
     * @see #fireNotify
     * @throws RemoteException If the listener could not be added
     */
    public void addListener(String sessionId, EventListener listener) throws RemoteException {
        addListener(sessionId, listener, -1);
    } /* end addListener */

    /** Removes a listener from the notification list.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param listener the listener to remove
     * @return true if the listener was removed
     * @throws RemoteException If the listener could not be removed
     */
    public boolean removeListener(String sessionId, EventListener listener) throws RemoteException {
        return notifySupport.removeListener(listener);
    } /* end removeListener */

    /** Closes the session.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @throws RemoteException If the session could not be closed
     */
    public void close(String sessionId) throws RemoteException {
        try {
            parent.close();
        } catch (Exception ex) {
            throw new RemoteException("SessionImpl.close failed", ex);
        }
    } /* end close */

    /** Gets the application.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The application parent
     * @throws RemoteException If the application could not be returned
     * @see com.melnebex.fix.Session#getApplication()
     */
    public ICameronFixApplication getApplication(String sessionId) throws RemoteException {
        return application;
    } /* end getApplication */

    /** Gets the connection.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The connection parent
     * @throws RemoteException If the connection could not be returned
     * @see com.melnebex.fix.Session#getConnection()
     */
    public Connection getConnection(String sessionId) throws RemoteException {
        return parent.getConnection();
    } /* end getConnection */

    /** Get the connection point for this session
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The connection point
     * @throws RemoteException If the connection point could not be returned
     * @see com.melnebex.fix.Session#getConnectionPoint()
     */
    public IConnectionPoint getConnectionPoint(String sessionId) throws RemoteException {
        return parent.getConnectionPoint();
    } /* end getConnectionPoint */

    /** Returns the current FIX version
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The <em>FIX version</em> e.g. <em>FIX.4.2</em>
     * @throws RemoteException If the FIX version could not be returned
     * @see com.melnebex.fix.Session#getFixVersion()
     */
    public String getFixVersion(String sessionId) throws RemoteException {
        return parent.getFixVersion();
    } /* end getFixVersion */

    /** get the next expected incoming fix message sequence number
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The next expected incoming fix message sequence number
     * @throws RemoteException If the sequence number could not be returned
     * @see com.melnebex.fix.Session#getInMsgSeqNum()
     */
    public int getInMsgSeqNum(String sessionId) throws RemoteException {
        return parent.getInMsgSeqNum();
    } /* end getInMsgSeqNum */

    /** Get the last time this session was reset
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return A Java timestamp (ms, from epoch) when this session was last reset.  If the value is negative, then
     * the session has <I>never</I> been reset
     * @throws RemoteException If the last reset time could not be returned
     * @see com.melnebex.fix.Session#getLastResetTime()
     */
    public long getLastResetTime(String sessionId) throws RemoteException {
        return parent.getLastResetTime();
    } /* end getLastResetTime */

    /** get the next outbound fix message sequence number
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The next outbound fix message sequence number
     * @throws RemoteException If the next oubound fix message sequence number
     * could not be returned
     * @see com.melnebex.fix.Session#getOutMsgSeqNum()
     */
    public int getOutMsgSeqNum(String sessionId) throws RemoteException {
        return parent.getOutMsgSeqNum();
    } /* end getOutMsgSeqNum */

    /** Returns the current fix message persister if it can be sent across the wire.
     * @return The current persister, or null if it is not {@link Serializable}.
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @throws RemoteException If the persister could not be returned
     * @see com.melnebex.fix.Session#getPersister()
     */
    public IPersister getPersister(String sessionId) throws RemoteException {

        IPersister p = parent.getPersister();
        if (!(p instanceof Serializable)) {
            p = null;
        }

        return p;
    } /* getPersister */

    /** Returns properties associated with this connection
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return The {@link Properties} or null if none available
     * @throws RemoteException If the properties could not be returned
     * @see com.melnebex.fix.Session#getProperties()
     */
    public Properties getProperties(String sessionId) throws RemoteException {
        return parent.getProperties();
    } /* end getProperties */

    /** Checks if the underlying session is logged on
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @return true if it is logged on
     * @throws RemoteException If the logged on state of the session could not be returned
     * @see com.melnebex.fix.Session#isLoggedOn()
     */
    public boolean isLoggedOn(String sessionId) throws RemoteException {
        return parent.isLoggedOn();
    } /* end isLoggedOn */

    /** Resets the session
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @throws RemoteException If the session could not be reset
     * @see com.melnebex.fix.Session#reset()
     */
    public void reset(String sessionId) throws RemoteException {
        try {
            parent.reset();
        } catch (Exception ex) {
            throw new RemoteException("SessionImpl.reset failed", ex);
        }
    } /* end reset */

    /** Send a message
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param message the message
     * @throws RemoteException If the message could not be sent
     * @see com.melnebex.fix.Session#send(Message)
     */
    public void send(String sessionId, Message message) throws RemoteException {
        try {
            parent.send(message);
        } catch (Exception ex) {
            throw new RemoteException("SessionImpl.send failed", ex);
        }
    } /* end send */

    /** Sets the application.
     * @param the_application The new application.
     */
    static void setApplication(ICameronFixApplication the_application) {
        application = the_application;
    } /* end setApplication */

    /** set the next expected incoming fix message sequence number
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param inMsgSeqNo The next expected incoming fix message sequence number
     * @throws RemoteException If the sequence number could not be set
     * @see com.melnebex.fix.Session#setInMsgSeqNum(int)
     */
    public void setInMsgSeqNum(String sessionId, int inMsgSeqNo) throws RemoteException {
        try {
            parent.setInMsgSeqNum(inMsgSeqNo);
        } catch (Exception ex) {
            throw new RemoteException("SessionImpl.setInMsgSeqNum failed", ex);
        }
    } /* end setInMsgSeqNum */

    /** set the next outbound fix message sequence number
     * @param sessionId The <em>Session ID</em>.  <strong>Not used</strong>.
     * @param outMsgSeqNo The next outbound fix message sequence number
     * @throws RemoteException If the sequence number could not be set
     * @see com.melnebex.fix.Session#setOutMsgSeqNum(int)
     */
    public void setOutMsgSeqNum(String sessionId, int outMsgSeqNo) throws RemoteException {
        try {
            parent.setOutMsgSeqNum(outMsgSeqNo);
        } catch (Exception ex) {
            throw new RemoteException("SessionImpl.setOutMsgSeqNum failed", ex);
        }
    } /* end setOutMsgSeqNum */

    /** Sets the parent {@link Session} for this proxy.
     * @param parent The new parent
     */
    private void setParent(Session parent) {
        this.parent = parent;
        this.parent.addListener(this);
    } /* end setParent */

    /** Fires a notification of one of the {@link com.melnebex.util.notification.CSEventObject}s
     * to the registered listeners.
     * @param event The event to notify.
     */
    public void fireNotify(CSEventObject event) {
        notifySupport.fireNotify(event);
    } /* end fireNotify */

    /** Utility routine to check if event is intended for external consumption.
     * @param event The event to check
     * @return true if this event can be fired.
     */
    private boolean isFiredExternally(CSEventObject event) {

        // events of type 4 are kept local
        return (event.getType() != 4);
    } /* end isFiredExternally */

    /** Implements {@link com.melnebex.fix.event.ISessionStatusEventListener}.
     * Local event source is replaced by this remote object.
     * @param event The event detected on the local session
     * @throws Exception If the event could not be processed.
     */
    public void onEvent(CSEventObject event) throws Exception {

        if (isFiredExternally(event)) {
            event.setSource(this);
            fireNotify(event);
        }
    } /* end onEvent */


    /* ************************************************************
     * methods below are special purpose and do not NEED to go across wire
     * since they simply forward to the corresponding methods in ISession.
     * Such methods could be declared as non-RMI, however this is not
     * possible since this class exmplements ISession, an RMI interface.
     */

    /** Closes the session.
     * @throws RemoteException If the session could not be closed
     * @see #close(String)
     */
    public void close() throws RemoteException {
        close((String) null);
    } /* end close */

    /** Get the application
     * @return The application being used by this session
     * @throws RemoteException If the application could not be returned
     * @see com.melnebex.fix.Session#getApplication()
     */
    public ICameronFixApplication getApplication() throws RemoteException {
        return getApplication((String) null);
    } /* end getApplication */

    /** Gets the connection.
     * @return The connection
     * @throws RemoteException If the connection could not be returned
     * @see com.melnebex.fix.Session#getConnection()
     */
    public Connection getConnection() throws RemoteException {
        return getConnection((String) null);
    } /* end getConnection */

    /** Get the connection point for this session
     * @return The connection point
     * @throws RemoteException If the connection point could not be returned
     * @see com.melnebex.fix.Session#getConnectionPoint()
     */
    public IConnectionPoint getConnectionPoint() throws RemoteException {
        return getConnectionPoint((String) null);
    } /* end getConnectionPoint */

    /** Returns the current FIX version
     * @return The <em>FIX version</em> e.g. <em>FIX.4.2</em>
     * @throws RemoteException If the FIX version could not be returned
     * @see com.melnebex.fix.Session#getFixVersion()
     */
    public String getFixVersion() throws RemoteException {
        return getFixVersion((String) null);
    } /* end getFixVersion */

    /** get the next expected incoming fix message sequence number
     * @return The next expected incoming fix message sequence number
     * @throws RemoteException If the sequence number could not be returned
     * @see com.melnebex.fix.Session#getInMsgSeqNum()
     */
    public int getInMsgSeqNum() throws RemoteException {
        return getInMsgSeqNum((String) null);
    } /* end getInMsgSeqNum */

    /** Get the last time this session was reset
     * @return A Java timestamp (ms, from epoch) when this session was last reset.  If the value is negative, then
     * the session has <I>never</I> been reset
     * @throws RemoteException If the last reset time could not be returned
     * @see com.melnebex.fix.Session#getLastResetTime()
     */
    public long getLastResetTime() throws RemoteException {
        return getLastResetTime((String) null);
    } /* end getLastResetTime */

    /** get the next outbound fix message sequence number
     * @return The next outbound fix message sequence number
     * @throws RemoteException If the next oubound fix message sequence number
     * could not be returned
     * @see com.melnebex.fix.Session#getOutMsgSeqNum()
     */
    public int getOutMsgSeqNum() throws RemoteException {
        return getOutMsgSeqNum((String) null);
    } /* end getOutMsgSeqNum */

    /** Returns the current fix message persister if it can be sent across the wire.
     * @return The current persister, or null if it is not {@link Serializable}.
     * @throws RemoteException If the persister could not be returned
     * @see com.melnebex.fix.Session#getPersister()
     */
    public IPersister getPersister() throws RemoteException {
        return getPersister((String) null);
    } /* getPersister */

    /** Returns properties associated with this connection
     * @return The {@link Properties} or null if none available
     * @throws RemoteException If the properties could not be returned
     * @see com.melnebex.fix.Session#getProperties()
     */
    public Properties getProperties() throws RemoteException {
        return getProperties((String) null);
    } /* end getProperties */

    /** Checks if the underlying session is logged on
     * @return true if it is logged on
     * @throws RemoteException If the logged on state of the session could not be returned
     * @see com.melnebex.fix.Session#isLoggedOn()
     */
    public boolean isLoggedOn() throws RemoteException {
        return isLoggedOn((String) null);
    } /* end isLoggedOn */

    /** Resets the session
     * @throws RemoteException If the session could not be reset
     * @see com.melnebex.fix.Session#reset()
     */
    public void reset() throws RemoteException {
        reset((String) null);
    } /* end reset */

    /** Send a message
     * @param message The message to send
     * @throws RemoteException If the message could not be sent
     * @see com.melnebex.fix.Session#send(Message)
     */
    public void send(Message message) throws RemoteException {
        send((String) null, message);
    } /* end send */

    /** set the next expected incoming fix message sequence number
     * @param inMsgSeqNo The next expected incoming fix message sequence number
     * @throws RemoteException If the sequence number could not be set
     * @see com.melnebex.fix.Session#setInMsgSeqNum(int)
     */
    public void setInMsgSeqNum(int inMsgSeqNo) throws RemoteException {
        setInMsgSeqNum((String) null, inMsgSeqNo);
    } /* end setInMsgSeqNum */

    /** set the next outbound fix message sequence number
     * @param outMsgSeqNo The next outbound fix message sequence number
     * @throws RemoteException If the sequence number could not be set
     * @see com.melnebex.fix.Session#setOutMsgSeqNum(int)
     */
    public void setOutMsgSeqNum(int outMsgSeqNo) throws RemoteException {
        setOutMsgSeqNum((String) null, outMsgSeqNo);
    } /* end setOutMsgSeqNum */

    /** Adds a listener to be notified when events occur, which it will receive from
     * {@link #fireNotify}.
     * @param listener The event listener to add
     * @param maxQueueSize The max size of the queue for the listener. 0 indicates no queue.
     * @see #fireNotify
     * @throws RemoteException If the listener could not be added
     */
    public void addListener(EventListener listener, int maxQueueSize) throws RemoteException {
        addListener((String) null, listener, maxQueueSize);
    } /* end addListener */

    /** Adds a listener to be notified when events occur, which it will receive from
     * {@link #fireNotify}.
     * @param listener The event listener to add
     * @see #fireNotify
     * @throws RemoteException If the listener could not be added
     */
    public void addListener(EventListener listener) throws RemoteException {
        addListener((String) null, listener);
    } /* end addListener */

    /** Removes a listener from the notification list.
     * @param listener The listener to remove
     * @return true if the listener was removed
     * @throws RemoteException If the listener could not be removed
     */
    public boolean removeListener(EventListener listener) throws RemoteException {
        return removeListener((String) null, listener);
    } /* end removeListener */
}
