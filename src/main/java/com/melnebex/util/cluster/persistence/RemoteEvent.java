package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.misc.Event;

import java.io.Serializable;

/**
 * RemoteEvent represents an event that originated from a remote machine.
 */

public class RemoteEvent extends Event
{
    private INode node_;
    private int ack_;

    /**
     * Constructor
     * @param event
     * @param node
     * @param ack
     */
    public RemoteEvent(Event event, INode node, int ack)
    {
        super(event.type_, event.data_);
        ack_ = ack;
        node_ = node;

    }

    /**
     * Wrap the result in the transaction and send it to the remote node that sent this event.
     * @see com.melnebex.util.misc.Event#setResult(java.lang.Object)
     */
    public synchronized void setResult(Object result)
    {
        if (resultSet_)
            return;
        
        result_ = result;
        resultSet_ = true;

        // create a distributed transaction carrying the result
        DistributedTransaction dt = new DistributedTransaction(3002, new Transaction(3002, (Serializable)result));
        dt.ack_ = ack_;

        // send result immediately
        node_.send(dt);
    }
    
    public String toString() {
        return "RemoteEvent[node=" + node_.getName() + 
                            " type_=" + type_ +
                            " data_=" + data_ +
                            " resultSet=" + resultSet_ +
                            " result=" + result_ + "]";
    }

    /**
     * @return the node the event came from
     */
    public INode getNode() {
        return node_;
    }

}
