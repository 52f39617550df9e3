package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Session;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.manager.ISessionManagerListener;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.IRemoteNotifySupport;
import com.melnebex.util.notification.ListenerQueue;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/** proxy for {@link com.melnebex.fix.manager.ISessionManager} intended for use by remote clients
 * as an <em>RMI proxy</em> and also as
 * a listener to the underlying service, remotely notifying listeners that are registered with it.
 */
public class SessionManagerImpl extends FIXMessageProcessorImpl implements ISessionManagerRemote,
        ISessionManagerListener, IRemoteNotifySupport {

    private static ICameronFixApplication application;
    private static Map proxies = new Hashtable();

    static void setApplication(ICameronFixApplication ia) {
        application = ia;
    } /* end setApplication */

    private transient INotifySupport notifySupport;

    private transient ISessionManager parent;

    /** constructor.
     * @param parent The actual service being wrapped.
     * @throws RemoteException
     */
    private SessionManagerImpl(ISessionManager parent) throws RemoteException {
        super(parent);
        this.notifySupport = new DefaultNotifySupport();

        this.parent = parent;

        proxies.put(this.parent, this);

        this.parent.addListener(this);
    } /* end constructor */

    public void connectSession() throws RemoteException {
        try {
            connectSession(true, null);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.connectSession", ex);
        }
    } // end connectSession

    public void connectSession(String managerId, boolean doSyncWait, String reason) throws RemoteException {
        try {
            parent.connectSession(doSyncWait, reason);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.connectSession", ex);
        }
    } // end connectSession

    public static ISessionManagerRemote createSessionManagerProxy(ISessionManager sm)
            throws RemoteException {
        SessionManagerImpl proxy = null;
        if (application.getRegistry() != null) {
            proxy = new SessionManagerImpl(sm);
        }

        return proxy;
    } // end createSessionManagerProxy

    public void dropSession(String managerId) throws RemoteException {
        try {
            parent.dropSession();
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.dropSession", ex);
        }
    } // end dropSession

    public ICameronFixApplication getApplication(String managerId) throws RemoteException {
        return application;
    } // end getApplication

    public IConnectionPoint getConnectionPoint(String managerId) throws RemoteException {
        return parent.getConnectionPoint();
    } // end getConnectionPoint

    public LoggedOnStatusEvent getLoggedOnStatus(String managerId) throws RemoteException {

        return parent.getLoggedOnStatus();
    } // end getLoggedOnStatus

    public int getInMsgSeqNum(String managerId) throws RemoteException {
        return parent.getInMsgSeqNum();
    }

    public int getOutMsgSeqNum(String managerId) throws RemoteException {
        return parent.getOutMsgSeqNum();
    }

    public int getPendingInMsgSeqNum(String managerId) throws RemoteException {
        return parent.getPendingInMsgSeqNum();
    }

    public int getPendingOutMsgSeqNum(String managerId) throws RemoteException {
        return parent.getPendingOutMsgSeqNum();
    }

    /** Returns the persister if parent exposes one and it is exportable (e.g. Serializable)
     * @param managerId The <em>IManager ID</em>.  <strong>Not used</strong>.
     * @return The persister.  Will be null if there is none (non-persistent) or it cannot
     * serialized.
     * @throws RemoteException If the persister could not be returned
     * @see #getPersister
     */
    public IPersister getPersister(String managerId) throws RemoteException {
        IPersister p = parent.getPersister();
        if (!(p instanceof Serializable)) {
            p = null;
        }

        return p;
    }

    public IParty getParty() throws RemoteException {
        return getConnectionPoint().getExternalParty();
    } // end getParty

    public static ISessionManagerRemote getProxy(ISessionManager parent) throws RemoteException {
        ISessionManagerRemote proxy = null;
        if (parent != null) {
            proxy = (ISessionManagerRemote) proxies.get(parent);
            if (proxy == null) {
                try {
                    proxy = createSessionManagerProxy(parent);
                } catch (Exception ex) {
                    throw new RemoteException("SessionManagerImpl.getProxy", ex);
                }
            }
        }

        return proxy;
    } // end getProxy

    public ISession getSession(String managerId) throws RemoteException {
        ISession sess = null;
        Session parent = this.parent.getSession();
        if (parent != null) {
            sess = SessionImpl.getProxy(parent);
        }
        return sess;
    }

    public Properties getSessionProperties(String managerId) throws RemoteException {
        return parent.getSessionProperties();
    }

    public boolean isActive(String managerId) throws RemoteException {
        return isComponentActive();
    } // end isActive

    public boolean isBlocked(String managerId) throws RemoteException {
        return parent.isBlocked();
    } // end isBlocked

    public Boolean isOutsideSchedule(String managerId) throws RemoteException {

        return parent.isOutsideSchedule();
    } // end isOutsideSchedule

    public boolean isUnderConstruction(String managerId) throws RemoteException {

        return parent.isUnderConstruction();
    } // end isUnderConstruction

    public void reset(String managerId) throws RemoteException {
        try {
            parent.reset();
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.reset", ex);
        }
    }

    public void setBlocked(String managerId, boolean b) throws RemoteException {
        try {
            parent.setBlocked(b);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.setBlocked", ex);
        }
    }

    public void setInMsgSeqNum(String managerId, int inMsgSeqNo) throws RemoteException {
        try {
            parent.setInMsgSeqNum(inMsgSeqNo);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.setInMsgSeqNum", ex);
        }
    }

    public void setOutMsgSeqNum(String managerId, int outMsgSeqNo) throws RemoteException {
        try {
            parent.setOutMsgSeqNum(outMsgSeqNo);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.setOutMsgSeqNum", ex);
        }
    } // end setOutMsgSeqNum

    public void setUnderConstruction(String managerId, boolean b) throws RemoteException {
        try {
            parent.setUnderConstruction(b);
        } catch (Exception ex) {
            throw new RemoteException("SessionManagerImpl.setUnderConstruction", ex);
        }
    } // end setUnderConstruction

    /** Adds a listener to be notified of events from the manager.
     * @param managerId The <em>Manager ID</em>.  <strong>Not used</strong>
     * @param eventListener The event listener to add
     * @param maxQueueSize The max size of the queue for the listener. 0 indicates no queue.
     * @throws RemoteException If the listener could not be added
     */
    public void addListener(String managerId, EventListener eventListener, int maxQueueSize) throws RemoteException {
        EventListener theListener;
        if (maxQueueSize == 0) {
            theListener = eventListener;
        } else {
            theListener = new ListenerQueue(eventListener, maxQueueSize);
        }

        notifySupport.addListener(theListener);
    } /* end addListener */

    public void addListener(String managerId, EventListener eventListener) throws RemoteException {
        addListener(managerId, eventListener, -1);
    } /* end addListener */

    public boolean removeListener(String managerId, EventListener eventListener) throws RemoteException {
        return notifySupport.removeListener(eventListener);
    } /* end removeListener */

    /** Fires a notification of one of the CSEventObjects.
     * @param event The event to notify.
     * @throws RemoteException If the event could not be fired
     */
    public void fireNotify(CSEventObject event) throws RemoteException {
        notifySupport.fireNotify(event);
    } // end fireNotify

    /** notify method
     * Local event source  is replaced by this remote object.
     * @param event The event to notify.
     * @throws Exception If the event could not be fired
     */
    public void onEvent(CSEventObject event) throws Exception {
        CSEventObject notifyEvent = event;
        notifyEvent.setSource(this);

        switch (event.getType()) {
            // new session: replace the local session with its remote proxy
            case 17: {
                NewSessionEvent sessEvent = (NewSessionEvent) event;
                notifyEvent = new NewSessionEvent(this, SessionImpl.getProxy((Session) sessEvent.getSession()));
            }
        }
        fireNotify(notifyEvent);
    } // end onEvent

    /* ************************************************************
     * Methods listed below are special purpose and do not NEED to go across wire
     * since they simply forward to the corresponding methods taking a manager id.
     * Such methods could be declared as non-RMI, however this is not
     * possible since this class implements ISessionManagerRemote, an RMI interface.
     */

    public void connectSession(boolean doSyncWait, String reason) throws RemoteException {
        connectSession((String) null, doSyncWait, reason);
    } // end connectSession

    public void dropSession() throws RemoteException {
        dropSession((String) null);
    } // end dropSession

    public ICameronFixApplication getApplication() throws RemoteException {
        return getApplication((String) null);
    } // end getApplication

    public IConnectionPoint getConnectionPoint() throws RemoteException {
        return getConnectionPoint((String) null);
    } // end getConnectionPoint

    public int getInMsgSeqNum() throws RemoteException {
        return getInMsgSeqNum((String) null);
    }

    public int getOutMsgSeqNum() throws RemoteException {
        return getOutMsgSeqNum((String) null);
    }

    public int getPendingInMsgSeqNum() throws RemoteException {
        return getPendingInMsgSeqNum((String) null);
    }

    public int getPendingOutMsgSeqNum() throws RemoteException {
        return getPendingOutMsgSeqNum((String) null);
    }

    /** Returns the persister if parent exposes one and it is exportable (e.g. Serializable)
     * @return The persister.  Will be null if there is none (non-persistent) or it cannot
     * serialized.
     * @throws RemoteException If the persister could not be returned
     * @see #getPersister
     */
    public IPersister getPersister() throws RemoteException {
        return getPersister((String) null);
    }

    public ISession getSession() throws RemoteException {
        return getSession((String) null);
    }

    public Properties getSessionProperties() throws RemoteException {
        return getSessionProperties((String) null);
    }

    public boolean isActive() throws RemoteException {
        return isActive((String) null);
    } // end isActive

    public Boolean isOutsideSchedule() throws RemoteException {
        return isOutsideSchedule((String) null);
    }

    public void reset() throws RemoteException {
        reset((String) null);
    }

    public void setInMsgSeqNum(int inMsgSeqNo) throws RemoteException {
        setInMsgSeqNum((String) null, inMsgSeqNo);
    }

    public void setOutMsgSeqNum(int outMsgSeqNo) throws RemoteException {
        setOutMsgSeqNum((String) null, outMsgSeqNo);
    } // end setOutMsgSeqNum


    public void addListener(EventListener listener, int maxQueueSize) throws RemoteException {
        addListener((String) null, listener, maxQueueSize);
    } /* end addListener */

    public void addListener(EventListener listener) throws RemoteException {
        addListener((String) null, listener);
    } /* end addListener */

    public boolean removeListener(EventListener listener) throws RemoteException {
        return removeListener((String) null, listener);
    } /* end removeListener */

    public void setAttribute(String attributeId, Object attributeValue) throws RemoteException {
        setAttribute((String) null, attributeId, attributeValue);
    } // end setAttribute

    public Object getAttribute(String attributeId) throws RemoteException {
        return getAttribute((String) null, attributeId);
    } // end getAttribute

    public String[] getAttributeNames() throws RemoteException {
        return getAttributeNames((String) null);
    } // end getAttributeNames

    public IFIXMessageProcessorRemote[] getMessageProcessors(int type) throws RemoteException {
        return getMessageProcessors((String) null, type);
    }
}
