package com.melnebex.util.cluster.persistence;

import java.io.Serializable;

/**
 * Written to the data file when an object is deleted
 * from a ListOnDistributedPersistedArray.
 */

class ListDelimiter implements Serializable
{
	}
