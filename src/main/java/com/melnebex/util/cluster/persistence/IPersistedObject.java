package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.text.table.TableSet;

/**
 * This interface should be implemented by any objects that can
 * receive DistributedTransactions.
 */

public interface IPersistedObject
{
	/**
	 * @return The name of this object
	 */

	public String getName();
	
	
	/**
	 * Called when the server is going to shutdown.
	 */

	public void destroy();
	
	
	/**
	 * Get rid of any resources being held by this object.
	 */
	
	public void unload();
	
	
	/**
	 * Called when this node is joining the cluster, used by the distributed
	 * version of this class for syncing to a new node.  This method should also
	 * provide the statistics for whether this class is in sync.
	 *
	 * @param node The node to sync with
	 */

	public void syncNode(INode node);
	
	
	/**
	 * Dumps the contents of this Object.
	 */

	public void dump(TableSet set);
	
	
	/**
	 * Processes a distributed transaction.
	 */

	public void process(Transaction dt) throws Exception;
}
