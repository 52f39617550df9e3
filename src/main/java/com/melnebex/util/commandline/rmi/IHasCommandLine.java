package com.melnebex.util.commandline.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Supplies a remote command line.
 */
public interface IHasCommandLine extends Remote
{
    /**
     * Gets a remote command line for the given client.
     */
    public ICommandLine getCommandLine(String ClientID)
    throws RemoteException;
}
