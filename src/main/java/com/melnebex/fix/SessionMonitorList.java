/*
 * Fans each session monitor callback out to every monitor held in the list, in the order they were
 * added. The list is a Vector of listeners inherited from SessionListenerList, so monitors are
 * registered and removed through addListener and removeListener. Each callback locks the list and
 * then passes its arguments unchanged to each element. Every element must implement
 * ISessionMonitor; otherwise the cast throws ClassCastException and the monitors after it are not
 * called.
 */
package com.melnebex.fix;

import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ISessionMonitor;
import com.melnebex.fix.message.Message;

import java.util.Properties;

/**
 * This class provides the implementation of the FIX session monitor.
 * This class should be considered semi-private. It is not intended as 
 * part of any exposed API, but instead as a convenience. 
 * Changes due to development should be expected. 
 */
class SessionMonitorList extends SessionListenerList implements ISessionMonitor {

    /**
     * Each callback below follows the same pattern: lock the list, then loop over the raw Vector
     * storage.
     */
    public void onExceptionThrown(final Object obj, final Throwable theThrowable) {
        // Vector's add and remove methods lock the same object, so holding this lock keeps
        // elementCount and elementData steady for the whole loop.
        synchronized (this) {
            // Only the first elementCount slots are read; the backing array may be longer, and the
            // slots past the count are not monitors.
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onExceptionThrown(obj, theThrowable);
            }
        }
    }

    public void onInMessageDecrypted(final Object obj, final Message message) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onInMessageDecrypted(obj, message);
            }
        }
    }

    public void onInMessageReceived(final Object obj, final Object param) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onInMessageReceived(obj, param);
            }
        }
    }

    public void onInMessageProcessed(final Object obj, final int inMsgSeqNum) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onInMessageProcessed(obj, inMsgSeqNum);
            }
        }
    }

    /**
     * All eight values are passed through unchanged, so each monitor sees the same logon state,
     * connection point and connection as the caller.
     */
    public void onLoggedOnStatusChange(final Object obj, final int outMsgSeqNum, final Message logonMessage, final boolean loggedOn, final boolean iStartedIt, final IConnectionPoint connectionPoint,
            final Connection connection, final String message) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onLoggedOnStatusChange(obj, outMsgSeqNum, logonMessage, loggedOn, iStartedIt, connectionPoint, connection, message);
            }
        }
    }

    /**
     * @see ISessionMonitor#onOutMessageAboutToSend(Object, Message, Object)
     */
    public void onOutMessageAboutToSend(Object source, Message message, Object params) {
        // An exception thrown by one monitor leaves this loop, so the monitors after it are not
        // told about the outgoing message.
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onOutMessageAboutToSend(source, message, params);
            }
        }
    }

    /**
     * The begin and end sequence numbers are forwarded exactly as given; this class does not check
     * their order or range.
     */
    public void onResendStatusChange(final Object obj, final boolean inResendRequest, final int beginSeqNo, final int endSeqNo) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onResendStatusChange(obj, inResendRequest, beginSeqNo, endSeqNo);
            }
        }
    }

    public void onReset(final Object obj) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onReset(obj);
            }
        }
    }

    /**
     * @see ISessionMonitor#onUpdatedConfig(Object, SessionConfiguration)
     */
    public void onUpdatedConfig(Object source, SessionConfiguration config) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onUpdatedConfig(source, config);
            }
        }
    }

    /**
     * Monitors are called on the caller's thread while the lock is held, so a slow monitor holds
     * up the other callbacks.
     */
    public void onUpdatedInMsgSeqNum(final Object obj, final int msgSeqNo) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onUpdatedInMsgSeqNum(obj, msgSeqNo);
            }
        }
    }

    public void onUpdatedOutMsgSeqNum(final Object obj, final int msgSeqNo) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onUpdatedOutMsgSeqNum(obj, msgSeqNo);
            }
        }
    }

    public void onUpdatedProperties(final Object obj, final Properties params) {
        synchronized (this) {
            for (int i = 0; i < elementCount; ++i) {
                ((ISessionMonitor) elementData[i]).onUpdatedProperties(obj, params);
            }
        }
    }
}
