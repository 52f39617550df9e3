/*
 * Per-party configuration with notification support, load and save, where most state is keyed by
 * connection point. For each point it holds a buy-side flag, a session, a session manager, start
 * and stop scheduled tasks and a connection array, each with a getter and setter. Points and
 * connections can also be added one at a time, points listed and everything cleared, and every
 * method can throw RemoteException.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.schedule.IScheduledTask;

import java.rmi.RemoteException;

public interface IPartyConfiguration extends INotifySupport,IPersistedConfiguration
{
	public boolean isBuySide(IConnectionPoint key) throws RemoteException;

	public void setBuySide(IConnectionPoint key, boolean value) throws RemoteException;

	public Session getSession(IConnectionPoint key) throws RemoteException;

	public void setSession(IConnectionPoint key, Session session) throws RemoteException;

	public ISessionManager getSessionManager(IConnectionPoint key) throws RemoteException;

	public void setSessionManager(IConnectionPoint key, ISessionManager value) throws RemoteException;

	public IScheduledTask getStartTask(IConnectionPoint key) throws RemoteException;

	public void setStartTask(IConnectionPoint key, IScheduledTask task) throws RemoteException;

	public IScheduledTask getStopTask(IConnectionPoint key) throws RemoteException;

	public void setStopTask(IConnectionPoint key, IScheduledTask task) throws RemoteException;

	public Connection[] getConnections(IConnectionPoint key) throws RemoteException;

	public void setConnections(IConnectionPoint key, Connection[] connections) throws RemoteException;

	/**
	 * The only lookup keyed by a Connection rather than by a connection point; it returns a point
	 * for that connection.
	 */
	public IConnectionPoint getConnectionPoint(Connection key) throws RemoteException;

	public void addConnection(IConnectionPoint key, Connection connection) throws RemoteException;

	public void addConnectionPoint(IConnectionPoint point) throws RemoteException;

	public IConnectionPoint[] getConnectionPoints() throws RemoteException;

	public void clear() throws RemoteException;
}
