package com.melnebex.util.commandline.rmi;

import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.text.table.TableSet;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * RMI access to the command line.
 */
public class CommandLineImpl extends UnicastRemoteObject implements ICommandLine
{
    /**
     * Creates and exports the remote command line.
     */
    public CommandLineImpl() throws RemoteException
    {
        super();
    }
    
    //-------------------------------------------------------------------------

    /**
     * Processes the command on a separate thread and waits for its results.
     */
    public synchronized TableSet processCommand(String socketCommandLine) throws RemoteException
    {
        final CommandLineRunnable commandLine = new CommandLineRunnable(socketCommandLine);
        Thread processThread = new Thread(commandLine, "CommandLineImpl: " + socketCommandLine);
        processThread.start();
       
        TableSet tableSet;
        try
        {
            // wait for the command to complete
            processThread.join();
            //collect results
            tableSet = commandLine.getResults();
        }
        catch (InterruptedException e)
        {
            tableSet = new TableSet();
            tableSet.add(null, 
                         false, 
                         "Command was interrupted, it may or may not have been sucessfully processed");
        }
        
        return tableSet;
    }

    //-------------------------------------------------------------------------

    /**
     * Runnable class to process command line commands
     */
    private class CommandLineRunnable implements Runnable
    {
        private String commandLine = null;
        private TableSet results = null;
       
        public CommandLineRunnable(String commandLine)
        {
            this.commandLine = commandLine;
        } 

        public void run()
        {
            results = CommandLine.getInstance().processCommand(commandLine);
        }
        
        public TableSet getResults()
        {
            return results;
        }
   }
}
