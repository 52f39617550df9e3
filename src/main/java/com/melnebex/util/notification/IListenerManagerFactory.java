package com.melnebex.util.notification;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Each manager is registered under its owner; ListenerManagerFactory pings remote owners and
 * closes their managers when the owner stops answering.
 */
public interface IListenerManagerFactory extends Remote {
	/**
	 * Obtain a listener manager on which to register listeners.
	 * @param type type of manager requested.
	 * @param name is used as the name of the listener manager.
	 * @param owner owner of the manager.
	 */
	public IListenerManager createListenerManager(
			String type, String name, Object owner) throws RemoteException;
}
