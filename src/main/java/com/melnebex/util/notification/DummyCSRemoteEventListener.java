/*
 * Remote event listener, exported over RMI when constructed, that accepts and discards every
 * event.
 */
package com.melnebex.util.notification;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * <P>Description: default remote event listener, do nothing listener.<BR>
 *
 *
 */
public class DummyCSRemoteEventListener
    extends UnicastRemoteObject
    implements ICSRemoteEventListener
{

    /**
     * Throws RemoteException if exporting fails.
     */
    public DummyCSRemoteEventListener() throws RemoteException {}

    public void onEvent(CSEventObject event) throws Exception {}

}
