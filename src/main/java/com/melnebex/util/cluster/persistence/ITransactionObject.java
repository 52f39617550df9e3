package com.melnebex.util.cluster.persistence;

import java.io.Serializable;

/**
 * the items that are stored in the cache object
 */

public interface ITransactionObject extends IPersistedObject, Serializable
{
	
	/**
	 * Declared in addition to the IPersistedObject methods this type inherits.
	 */
	public void streamToDisk();
}
