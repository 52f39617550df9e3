/*
 * Declares the remote view of one FIX session: sending messages, resetting and closing it, and
 * reading and setting its inbound and outbound sequence numbers. It also gives access to the
 * session's connection, persister, properties, connection point, last reset time, logon state and
 * owning application. Each operation has a form taking a path string and a form without one, and
 * every method may throw RemoteException.
 */
package com.melnebex.fix.rmi;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.notification.IRemoteNotifySupport;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * ISession is the remote interface to a Session.
 */
public interface ISession extends IRemoteNotifySupport {
    
    Connection getConnection() throws RemoteException;

    Connection getConnection(String path) throws RemoteException;

    void send(Message message) throws RemoteException;

    void send(String path, Message message) throws RemoteException;

    void reset(String path) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * Returns the owning application as an ICameronFixApplication, so a client can move from a
     * session back to application-level calls such as getSessions.
     */
    ICameronFixApplication getApplication(String path) throws RemoteException;

    ICameronFixApplication getApplication() throws RemoteException;

    String getFixVersion(String path) throws RemoteException;

    String getFixVersion() throws RemoteException;

    IPersister getPersister(String path) throws RemoteException;

    IPersister getPersister() throws RemoteException;

    Properties getProperties(String path) throws RemoteException;

    Properties getProperties() throws RemoteException;

    int getInMsgSeqNum(String path) throws RemoteException;

    int getInMsgSeqNum() throws RemoteException;

    void setInMsgSeqNum(String path, int msgSeqNum) throws RemoteException;

    void setInMsgSeqNum(int msgSeqNum) throws RemoteException;

    int getOutMsgSeqNum(String path) throws RemoteException;

    int getOutMsgSeqNum() throws RemoteException;

    void setOutMsgSeqNum(String path, int msgSeqNum) throws RemoteException;

    void setOutMsgSeqNum(int msgSeqNum) throws RemoteException;

    IConnectionPoint getConnectionPoint(String path) throws RemoteException;

    IConnectionPoint getConnectionPoint() throws RemoteException;

    long getLastResetTime(String path) throws RemoteException;

    long getLastResetTime() throws RemoteException;

    boolean isLoggedOn(String path) throws RemoteException;

    boolean isLoggedOn() throws RemoteException;

    void close(String path) throws RemoteException;

    void close() throws RemoteException;
}
