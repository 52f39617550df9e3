package com.melnebex.fix.rmi;

import com.melnebex.util.component.IRemoteComponent;

import java.rmi.RemoteException;

/**
 * IFIXMessageProcessorRemote is the remote interface to both IFIXListener and IFIXSource and
 * IFIXMessageProcessor.
 */
public interface IFIXMessageProcessorRemote extends IRemoteComponent {
    /** Constant representing the specification of a listener chain. */
    public static final int CHAIN_LISTENER = 0;
    /** Constant representing the specification of a source chain. */
    public static final int CHAIN_SOURCE = 1;
    /** Constant representing the specification of both a listener and source chain. */
    public static final int CHAIN_BOTH = 2;


    /**
     * Get all the components of the specified type that are in the specified paths chain.
     *
     * @param path the location in the chain to start scanning
     * @param chain specification of the chain type of the components to find.
     * @return array of the specified types.
     * @throws RemoteException if there are network issues.
     */
    public IFIXMessageProcessorRemote[] getMessageProcessors(String path, int chain) throws RemoteException;

    public IFIXMessageProcessorRemote[] getMessageProcessors(int chain) throws RemoteException;
}
