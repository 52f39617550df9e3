/*
 * Declares the remote control surface of a session manager, which is also a remote message
 * processor and a notification source. It connects, drops and resets the session and reads and
 * sets inbound, outbound and pending sequence numbers. It also reports and changes blocked and
 * under-construction state, and reports activity and schedule state. It hands out the connection
 * point, owning application, properties, persister, party and ISession for the session. Most
 * operations come in a string-argument form and a no-argument form, and every method may throw
 * RemoteException.
 */
package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.notification.IRemoteNotifySupport;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Extending IFIXMessageProcessorRemote means a manager also answers getMessageProcessors with one
 * of the chain constants.
 */
public interface ISessionManagerRemote extends IFIXMessageProcessorRemote, IRemoteNotifySupport {
    void connectSession(String path, boolean reset, String err) throws RemoteException;

    void connectSession(boolean reset, String err) throws RemoteException;

    void connectSession() throws RemoteException;

    void dropSession(String path) throws RemoteException;

    void dropSession() throws RemoteException;

    void reset(String path) throws RemoteException;

    void reset() throws RemoteException;

    IConnectionPoint getConnectionPoint(String path) throws RemoteException;

    IConnectionPoint getConnectionPoint() throws RemoteException;

    ICameronFixApplication getApplication(String connectionPointName) throws RemoteException;

    ICameronFixApplication getApplication() throws RemoteException;

    Properties getSessionProperties(String connectionPointName) throws RemoteException;

    Properties getSessionProperties() throws RemoteException;

    int getInMsgSeqNum(String connectionPointName) throws RemoteException;

    int getInMsgSeqNum() throws RemoteException;

    void setInMsgSeqNum(String connectionPointName, int inMsgSeqNum) throws RemoteException;

    void setInMsgSeqNum(int inMsgSeqNum) throws RemoteException;

    int getOutMsgSeqNum(String connectionPointName) throws RemoteException;

    int getOutMsgSeqNum() throws RemoteException;

    void setOutMsgSeqNum(String connectionPointName, int outMsgSeqNum) throws RemoteException;

    void setOutMsgSeqNum(int outMsgSeqNum) throws RemoteException;

    IPersister getPersister(String connectionPointName) throws RemoteException;

    IPersister getPersister() throws RemoteException;

    int getPendingInMsgSeqNum(String connectionPointName) throws RemoteException;

    int getPendingInMsgSeqNum() throws RemoteException;

    int getPendingOutMsgSeqNum(String connectionPointName) throws RemoteException;

    int getPendingOutMsgSeqNum() throws RemoteException;

    boolean isBlocked(String connectionPointName) throws RemoteException;

    /**
     * The blocked and under-construction flags are each offered only in a form taking a connection
     * point name, with no no-argument form.
     */
    void setBlocked(String connectionPointName, boolean block) throws RemoteException;

    boolean isUnderConstruction(String connectionPointName) throws RemoteException;

    void setUnderConstruction(String connectionPointName, boolean constructionFlag) throws RemoteException;

    boolean isActive(String connectionKey) throws RemoteException;

    boolean isActive() throws RemoteException;


    /**
     * Returns a boxed Boolean rather than a boolean, so callers that unbox it need to allow for
     * null.
     */
    Boolean isOutsideSchedule(String connectionPointName) throws RemoteException;

    Boolean isOutsideSchedule() throws RemoteException;

    boolean isComponentActive(String connectionKey) throws RemoteException;

    boolean isComponentActive() throws RemoteException;

    IParty getParty() throws RemoteException;


    /**
     * Returns a LoggedOnStatusEvent rather than a plain flag, and only in the named form.
     */
    LoggedOnStatusEvent getLoggedOnStatus(String connectionPointName) throws RemoteException;


    ISession getSession() throws RemoteException;


    ISession getSession(String connectionPointName) throws RemoteException;
}
