package com.melnebex.util.cluster.persistence;

/**
 * A persistence mechanism is any service that accepts
 * an incoming transaction and persists it appropriately.
 */

public interface IPersistenceMechanism
{
	/**
	 * Persists a distributed transaction.
	 *
	 * @param transaction The transaction to persist
	 */

	public void persist(DistributedTransaction transaction);
	
	
	/**
	 * Processes a distributed transaction locally but
	 * does not persist the action.
	 *
	 * @param transaction The transaction to process locally
	 */

	public void processssLocally(DistributedTransaction transaction);	
	
			
	/**
	 * Destroys this object.
	 */

	public void destroy();
	
	
	/**
	 * Unloads this object from memory.
	 */

	public void	unload();
}
