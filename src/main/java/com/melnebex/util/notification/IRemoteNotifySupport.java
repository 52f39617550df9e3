package com.melnebex.util.notification;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Remotable notify support.
 */
public interface IRemoteNotifySupport extends Remote {
    
    /**
     * Add a listener that's accessed via <code>alias</code> to the 
     * given support instance.
     * 
     * @param aListener listener to add.
     * @param availability availability of the listener
     * @exception RemoteException 
     */
    public void addListener(String alias, 
            EventListener aListener, int availability)
            throws RemoteException;

    /**
     * Add a listener that's accessed via <code>alias</code> to the 
     * given support instance.
     * 
     * @param aListener listener to add.
     * @exception RemoteException 
     */
    public void addListener(String alias, EventListener aListener)
            throws RemoteException;

    /**
     * Removes the listener that's accessed via <code>alias</code>.
     * @exception RemoteException
     * @return boolean true if it was found and removed, false if not.
     */
    public boolean removeListener(String alias, EventListener aListener)
            throws RemoteException;

    /**
     * Add a listener to this support instance.
     * 
     * @param aListener listener to add.
     * @param availability availability of the listener
     * @exception RemoteException 
     */
    public void addListener(EventListener aListener,
            int availability) throws RemoteException;

    /**
     * Add a listener.
     */
    public void addListener(EventListener aListener)
            throws RemoteException;

    /**
     * Delete a listener.
     * @exception RemoteException 
     */
    public boolean removeListener(EventListener aListener)
            throws RemoteException;

    /**
     * Fires the given event to all registered listeners.
     * @param eo event to fire to all listeners.
     * @exception RemoteException
     */
    public void fireNotify(CSEventObject eo)
            throws RemoteException;
}
