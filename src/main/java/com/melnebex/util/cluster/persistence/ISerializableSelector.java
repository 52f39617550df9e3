package com.melnebex.util.cluster.persistence;

import com.melnebex.util.notification.ISelector;

import java.io.Serializable;

/**
 * Selectors need to be serializable so that when a
 * persisted collection is compacted, the selector can
 * be passed in a cluster environment.
 */

public interface ISerializableSelector extends ISelector, Serializable
{
	}
