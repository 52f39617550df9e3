package com.melnebex.util.notification;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Manages listeners.
 */
public interface IListenerManager 
						extends ICSEventListener, Remote {
    
    /**
     * Adds a listener to the given notify support with the given
     * availability.
     */
    public void addListener(IRemoteNotifySupport ns, 
            EventListener rel, int availability)
                                        	throws RemoteException;
        
    /**
     * Close the listener manager.
     */
    public void close() throws RemoteException;

    /**
     * @return name of manager
     */
    public String getName() throws RemoteException;
    
    /**
     * Removes a listener.
     * @return true if found and removed, false otherwise.
     */
    public boolean removeListener(
    			IRemoteNotifySupport r, EventListener rel)
										throws RemoteException;
    
    /**
     * @return true iff any were removed
     */
    public boolean removeListeners(IRemoteNotifySupport r)
											throws RemoteException;
    
    /**
     * Clear all listeners.
     */
    public boolean removeListeners()	throws RemoteException;
    
    /**
     * Set the name of manager
     */
    public void setName(String n)		throws RemoteException;
}
