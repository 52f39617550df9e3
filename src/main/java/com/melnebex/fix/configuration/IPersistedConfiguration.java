/*
 * Declares a load and a save operation, both allowed to throw RemoteException.
 */
package com.melnebex.fix.configuration;

import java.rmi.RemoteException;

public interface IPersistedConfiguration
{
    public void load() throws RemoteException;

    public void save() throws RemoteException;
}
