/*
 * Declares a cursor over data read from a peer application: step through it with hasNext and next,
 * then record the outcome as read, sent or error, with the error carrying a payload.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;

public interface IPeerApplicationResultSet
{
	public boolean hasNext() throws PeerApplicationException;

	public Object next() throws PeerApplicationException;

	public void markAsRead() throws PeerApplicationException;

	public boolean isMarkedAsRead() throws PeerApplicationException;

	public void markAsSent() throws PeerApplicationException;

	public void markAsError(Object payload)
		throws IllegalArgumentException, PeerApplicationException;
}
