package com.melnebex.util.commandline.rmi;

import com.melnebex.util.text.table.TableSet;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the command line.
 */
public interface ICommandLine extends Remote
{
    /**
     * Processes a command line and returns its results.
     */
    public TableSet processCommand(String socketCommandLine)
    throws RemoteException;
}
