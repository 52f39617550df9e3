/*
 * Declares component operations over RMI, so every method throws RemoteException and callers must
 * handle transport failures. Most operations come in two forms: one takes a leading String id, and
 * the other takes no id.
 */
package com.melnebex.util.component;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * This is a remote interface to a ComponentManager-like object
 */
public interface IRemoteComponent extends Remote {

	public boolean openComponent(String id) throws RemoteException;

	public boolean closeComponent(String id) throws RemoteException;

	public boolean setComponentActive(String id, boolean newValue) throws RemoteException;

	public void refreshComponent(String id) throws RemoteException;

	public boolean isComponentActive(String id) throws RemoteException;

	public boolean isComponentOpen(String id) throws RemoteException;

	/**
	 * newValue is passed through RMI, so it must be Serializable or an exported Remote object.
	 */
	public void setAttribute(String id, String key, Object newValue) throws RemoteException;

	public Object getAttribute(String id, String key) throws RemoteException;

	public String[] getAttributeNames(String id) throws RemoteException;

	/**
	 * This and the methods below mirror the id forms above but take no id argument.
	 */
	public boolean openComponent() throws RemoteException;

	public boolean closeComponent() throws RemoteException;

	public boolean setComponentActive(boolean newValue) throws RemoteException;

	public void refreshComponent() throws RemoteException;

	public boolean isComponentActive() throws RemoteException;

	public boolean isComponentOpen() throws RemoteException;

	public void setAttribute(String key, Object newValue) throws RemoteException;

	public Object getAttribute(String key) throws RemoteException;

	public String[] getAttributeNames() throws RemoteException;

	/**
	 * The listener is typed as java.util.EventListener; a listener that is not an exported Remote
	 * object reaches the server as a serialized copy.
	 */
	public void addAttributeChangeListener(EventListener listener) throws RemoteException;

	public boolean removeAttributeChangeListener(EventListener listener) throws RemoteException;

}
