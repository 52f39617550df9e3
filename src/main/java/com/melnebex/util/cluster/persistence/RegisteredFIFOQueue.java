/*
 * A FIFO queue that can be found by name in the ObjectRegistry. instance returns the registered
 * queue or builds one, and the private constructor registers it. process applies a transaction to
 * the queue and accepts only the put type, throwing for any other code. The destroy, unload,
 * syncNode and dump members have empty bodies.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.collection.FIFOQueue;
import com.melnebex.util.text.table.TableSet;
import com.melnebex.util.thread.QueueThread;

public class RegisteredFIFOQueue
extends FIFOQueue
implements IFIFOQueue
         , IPersistedObject {

    protected QueueThread queue_;
    private String name_;

    RegisteredFIFOQueue() {}

    RegisteredFIFOQueue(ObjectRegistry registry) {
        this.name_ = "ObjectRegistryQueue";
    }

    private RegisteredFIFOQueue(String name) {
        this.name_ = name;
        // Registration happens in the constructor, so instance does not put the new queue itself.
        ObjectRegistry.getInstance().put(this);
    }
    
    public void process(Transaction trans) throws Exception { 
        switch (trans.type_) {
            // queue put
            case 43779 : put(trans.data_); break;
            default    : throw new Exception("Unknown Transaction type" + trans.type_);
        }
    }

    /**
     * Get the registered queue with the given name, creating and registering it if absent.
     * 
     * @return the queue
     */
    public final static RegisteredFIFOQueue instance(String name) {
        RegisteredFIFOQueue rval = (RegisteredFIFOQueue)ObjectRegistry.getInstance().get(name);
        if (rval == null) {
            rval = new RegisteredFIFOQueue(name);
        }

        return rval;
    }
    
    /**
     * Get the store name
    
     * @return name */
    public String getName() {
        return name_;
    }

    public void destroy() {
    }

    public void unload() {
    }


	/**
	 * @param node
	 */
	public void syncNode(INode node) {
	}

    
    public void dump(TableSet results) {
        
    }
}
