package com.melnebex.util.cluster.node;

import com.melnebex.util.cluster.persistence.DistributedTransaction;
import com.melnebex.util.misc.Event;

import java.io.IOException;
import java.net.Socket;

/**
 * Contract for one peer in the cluster: it owns the socket to that peer, sends and acknowledges
 * distributed transactions, and reports both its own and the peer's state.
 */
public interface INode
{
    /** The node is disconnected from the cluster primary */
    public static final int DISCONNECTED     = 60000 + 673;
    /** The node is in the process of creating objects */
    public static final int CREATING_OBJECTS = 60000 + 674;
    /** The node is syncing objects */
    public static final int SYNCING_OBJECTS  = 60000 + 675;
    /** The node is synced with the cluster */
    public static final int SYNCED           = 60000 + 676;
    
    /**
     * Event type codes. Each one must be unique. RELEASE_PRIMARY_LOCK_EVENT and UPDATE_STATE take
     * 1008 and 1009 after the rest, so a new code must avoid all ten values.
     */
    public static final int CONNECT_EVENT               = 1000;
    public static final int HEARTBEAT_EVENT             = 1001;
    public static final int PRIMARY_LOCK_EVENT          = 1002;
    public static final int PRIMARY_LOCK_COMMIT_EVENT   = 1003;
    public static final int RELEASE_PRIMARY_LOCK_EVENT  = 1008;
    public static final int SHUTDOWN_EVENT              = 1004;
    public static final int UPDATE_STATS                = 1005;
    public static final int NEW_OBJECT                  = 1006;
    public static final int DELETE_OBJECT               = 1007;
    public static final int UPDATE_STATE                = 1009;

    /**
     * Connect to socket
     * @param socket - socket to connect to
     */
    public abstract void connect(Socket socket) throws IOException;
    
    /**
     * Disconnect from socket
     * @param reason - reason for the forced disconnect
     */
    public abstract void disconnect(String reason);
    
    /**
     * Receive an acknowledge from distributed transaction
     * @param trans
     */
    public abstract void putAck(DistributedTransaction trans);
    
    /**
     * Get an acknowledged distributed transaction
     * @param trans
     */
    public abstract DistributedTransaction getAck(DistributedTransaction trans) throws Exception;
    
    /**
     * Process Event from the Socket or Replicated Object
     * @param evt - Event to process
     */
    public abstract void processEvent(Event evt) throws Exception;
    
    /**
     * Shutdown server
     */
    public abstract void shutdown();
    
    /** Get the name for the client node */
    public abstract String name();

    /**
     * Return true if the Node is connected 
     */
    public abstract boolean isConnected();
    
    /**
     * Send transaction to remote node
     */
    public abstract void send(DistributedTransaction trans);

    /**
     * Returns the Local Node Statistics
     */
    public abstract NodeStats getStats();
    
    /**
     * Returns the Node's friendly name
     */
    public abstract String getName();
    
    /**
     * Returns the State of the Remote Node
     */
    public abstract int getRemoteState();
    
    /**
     * Returns the State of the Local Node
     */
    public abstract int getLocalState();
    
    /**
     * Sets the State of the Local Node
     */
    public abstract void setLocalState(int state);
    
    /**
     * Returns a friendly description of the state
     */
    public abstract String getStateString(int state);

}
