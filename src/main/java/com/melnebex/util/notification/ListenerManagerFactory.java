package com.melnebex.util.notification;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves out ListenerManagers, based on local factory requests. 
 * Monitors their associated owners and closes managers whose
 * owners discontinue.
 *  
 */
public class ListenerManagerFactory 
                    extends UnicastRemoteObject
  	 			    implements
                    IListenerManagerFactory,
					Runnable {
        
    /**
     * Created lazily in getInstance; it stays null if construction threw RemoteException, so
     * getInstance can return null.
     */
    private static ListenerManagerFactory instance;
    
    /**
     * maps owner to managers. Any type can be used as the owner.
     * 
     * Map: 
     *		owner (key) to Vector of managers (value)
     */
    private Hashtable managerMap = new Hashtable();
    
    /**
     * This is how frequently the pingEvent is sent to the owner,
     * if it's an ICSRemoteEventListener.
     * Default is 15 seconds.
     */
    private static long pollInterval = 15 * 1000;
    
    /**
     * For sending to client to validate.
     */
    private CSEventObject pingEvent = new CSEventObject(this, -1);
    
    private ListenerManagerFactory() throws RemoteException {
    	// The ping thread starts as soon as the object exists and never ends.
    	new Thread(
				this, 
				"ListenerManagerFactory owner ping thread").start();    
    }
    
    /**
     * @return instance of factory
     */
    public static synchronized ListenerManagerFactory getInstance() {
        if (instance == null) {
            try {
	            instance = new ListenerManagerFactory();
            }
            catch (RemoteException re) {
            	// On failure instance stays null, and the next call tries to create it again.
            	re.printStackTrace();
            }
        }
        return instance;
    }
    
	/**
	 * @return a listener manager with the given name, registered
	 * for the given owner.
	 */
	public synchronized IListenerManager createListenerManager(
			String type_in, 
			String name_in,
			Object owner_in)	throws RemoteException {
        
		// Every call builds a new manager; type_in is not used.
		DefaultListenerManager ret = 
						new DefaultListenerManager(name_in); 
        
		// look up owner in map. Whether this is a local owner or a
		// remote owner, the 'equals' method used will be used in 
		// turn.
        Vector ownerManagers = (Vector)managerMap.get(owner_in);
        // Owners are matched with Hashtable equals and hashCode; all managers of one owner collect
        // in a single Vector.
        if (ownerManagers == null) {
            ownerManagers = new Vector();
            managerMap.put(owner_in, ownerManagers);
        }
        
        // now place this on the list for the owner, so it can
        // be cleared when its owner is lost.
        ownerManagers.add(ret);
        return ret;
	}
    
    private void closeManagers(Object k) {
        // the owner went AWOL. Scan all of its managers and 
        // close them, to reclaim resources.
        Vector v = 
			(Vector)managerMap.get(k);
        
        // An owner with no entry has nothing to close.
        if (v == null) {
            return;
        }
        
        Enumeration e2 = v.elements();
        
        while (e2.hasMoreElements()) {
            IListenerManager lm = 
					(IListenerManager)e2.nextElement();
            try {
                // A failure closing one manager is printed and does not stop the others from being
                // closed.
                lm.close();
                System.out.println(
					"Closed down " + lm);
            }
            catch (RemoteException re) {
                System.out.println(
						"Problem closing listenerManager " + lm);
                re.printStackTrace();
            }
        }
    }
    
    /**
     * Every poll interval validate existence of owners.
     * This allows the 'factory' role of this class to
     * perceive the existence of owners without requiring
     * they subclass one another.
     */
    public void run() {
		// Loops forever; an interrupt only restarts the wait.
		for (;;) {
	        try {
	    		Thread.sleep(pollInterval);
	            Vector v = null;
	            Enumeration e1 = managerMap.keys();
	
	            while (e1.hasMoreElements()) {
	                Object k = e1.nextElement();
	                // only care when it's an ICSRemoteEventListener
	                if (k instanceof ICSRemoteEventListener) {
	                    ICSRemoteEventListener icsrel = 
	                        (ICSRemoteEventListener) k;
	                    try {
	                        // Owners receive pingEvent, type -1, through their ordinary onEvent.
	                        icsrel.onEvent(pingEvent);
	                    }
	                    catch (Exception e) {
	                        // try once more in a second
	                        Thread.sleep(1000);
	                        // An owner counts as dead only after two failed pings one second
	                        // apart.
	                        try {
	                            icsrel.onEvent(pingEvent);
	                        }
	                        catch (Exception e2) {
	                            // definitely 'dead' now.
	                            // close managers for it.
	                            closeManagers(k);
	                            // Dead owners are collected and removed after the key enumeration
	                            // finishes, not during it.
	                            if (v == null) {
	                                v = new Vector();
	                            }
	                            v.add(k);
	                        }                
	                    }                    
	                }
	            }
	            // remove the dead owners after the scan
	            if (v != null) {
	                Enumeration e = v.elements();
	                while (e.hasMoreElements()) {
	                    managerMap.remove(e.nextElement());        
	                }
	            }
	            
	            v = null;
	        }
	        catch (InterruptedException ie) {
	            // keep polling
	        }
		}
    }
    
}
