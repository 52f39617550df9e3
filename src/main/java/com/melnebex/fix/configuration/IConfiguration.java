/*
 * Configuration contract that combines notification support with load and save. It stores
 * applications and party configurations under string keys, each with an extra getter that takes no
 * key, plus a Properties set that can be read and replaced. Every declared method can throw
 * RemoteException.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.util.notification.INotifySupport;

import java.rmi.RemoteException;
import java.util.Properties;

public interface IConfiguration extends INotifySupport,IPersistedConfiguration
{
   public void addApplication(String key, ICameronFixApplication application) throws RemoteException;

   public ICameronFixApplication getApplication(String key) throws RemoteException;

   public ICameronFixApplication getApplication() throws RemoteException;

   public IPartyConfiguration getPartyConfiguration(String key) throws RemoteException;

   public IPartyConfiguration getPartyConfiguration() throws RemoteException;

   public void setPartyConfiguration(String key,IPartyConfiguration configuration) throws RemoteException;

   public Properties getProperties() throws RemoteException;

   public void setProperties(Properties properties) throws RemoteException;
}
