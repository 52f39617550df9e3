/*
 * Remote interface, with notification support, for reading and replacing a SessionConfiguration
 * per connection point, listing the known points and saving; every method can throw
 * RemoteException.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.util.notification.IRemoteNotifySupport;

import java.rmi.RemoteException;

public interface IConfig extends IRemoteNotifySupport
{
    public SessionConfiguration getSession(IConnectionPoint key) throws RemoteException;

    public void setSession(IConnectionPoint key,SessionConfiguration config) throws RemoteException;

	public IConnectionPoint[] getConnectionPoints() throws RemoteException;

    public void save() throws RemoteException;
}
