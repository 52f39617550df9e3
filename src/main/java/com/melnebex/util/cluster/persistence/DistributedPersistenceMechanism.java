package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

/**
 * Distribute transactions to cluster nodes
 */
public class DistributedPersistenceMechanism implements IPersistenceMechanism{
	private IClusterServer server_;
	
	protected ILogger logger_;
	private IPersistedObject registeredObject_;
	/**
	 * Handle distribution of messages to cluster nodes
	 */	
	public DistributedPersistenceMechanism(IPersistedObject regObj) {
		logger_=LoggerManager.getLogger(DistributedPersistenceMechanism.class.getName()+"."+regObj.getName());
		registeredObject_=regObj;
		server_=ClusterHandle.getInstance();
	}
	/**
	 * Write to object and distribute
	 * @param trans
	 */
	public void persist(DistributedTransaction trans){
		DistributedTransaction[] waitList=null;
		// Distribution starts before local processing, so remote nodes work while this node
		// applies the change.
		if(server_!=null){//only create the message once
			waitList=server_.distribute(trans);
		}
		RuntimeException failure=null;
		try{
			// A failure here is held back, so the wait for other nodes still happens.
			registeredObject_.process(trans.data_);
		}catch(Exception e){
			logger_.error("Exception:",e);
			failure=new RuntimeException("Transaction not applied: "+trans,e);
		}
		// The wait comes after the local write, and only when the transaction was distributed.
		if(waitList!=null) {
			//wait for someone to complete
			server_.waitForNodes(waitList);
		}
		if(failure!=null){
			throw failure;
		}
	}
	public void processssLocally(DistributedTransaction trans){
		//perform waits/syncs etc at a higher level
		try{
			registeredObject_.process(trans.data_);			
		}catch(Exception e){
			logger_.error("Exception:",e);
		}
	}
	/**
	 * No file backs this mechanism, so destroy and unload both just drop references.
	 */
	public void destroy() {
		server_=null;
		registeredObject_=null;
	}
	public void unload() {
		server_=null;
		registeredObject_=null;
	}
}
