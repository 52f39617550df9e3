/*
 * Plays a peer result set for tests: it serves messages from a list the test supplies and records
 * read, sent and error marks that other threads can wait on. Each mark method sets its volatile
 * flag under this object's monitor and calls notifyAll, which wakes every waiter on the monitor,
 * whatever flag that waiter watches. The waitUntil methods wait once and then report the flag. The
 * verifyNotSet methods wait out the timeout and report whether the flag stayed clear.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;

import java.util.List;

class UtPeerApplicationResultSet implements IPeerApplicationResultSet
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private volatile List				resultSet;
	private volatile boolean			markedAsRead;
	private volatile boolean			markedAsSent;
	private volatile boolean			markedAsError;

	private NullPointerException	markAsReadException;
	private NullPointerException	markAsSentException;

	public void setResultSet( List messages )
	{
		this.resultSet = messages;
	}

	public boolean hasNext() throws PeerApplicationException
	{
		return (resultSet != null) && (resultSet.size() > 0);
	}

	public Object next() throws PeerApplicationException
	{
		// Takes items from the front of the supplied list itself, not from a copy; returns null
		// once the list is null or empty.
		return (resultSet != null) && (resultSet.size() != 0) ? resultSet.remove(0) : null;
	}

	public synchronized void markAsRead() throws PeerApplicationException
	{
		// The injected exception is thrown before the flag is set, so a failed mark leaves
		// isMarkedAsRead false.
		if ( markAsReadException != null )
		{
			throw markAsReadException;
		}
		markedAsRead = true;
		notifyAll();
	}

	public boolean isMarkedAsRead() throws PeerApplicationException
	{
		return markedAsRead;
	}

	public synchronized boolean waitUntilMarkedAsReadSet( long timeoutMs ) throws InterruptedException
	{
		if ( markedAsRead == false )
		{
			// Waits only once, so this can return false at the timeout or after a notify meant for
			// another flag.
			wait(timeoutMs);
		}
		return markedAsRead;
	}

	public void setMarkAsReadException( NullPointerException npe )
	{
		markAsReadException = npe;
	}

	public synchronized boolean verifyMarkedAsReadNotSet( long timeoutMs ) throws InterruptedException
	{
		// Waits even if the flag is already set; a mark of any kind ends the wait early.
		wait(timeoutMs);
		return markedAsRead == false;
	}

	public synchronized void markAsSent() throws PeerApplicationException
	{
		if ( markAsSentException != null )
		{
			throw markAsSentException;
		}
		markedAsSent = true;
		notifyAll();
	}

	public boolean isMarkedAsSent()
	{
		return markedAsSent;
	}

	public synchronized boolean waitUntilMarkedAsSentSet( long timeoutMs ) throws InterruptedException
	{
		if ( markedAsSent == false )
		{
			wait(timeoutMs);
		}
		return markedAsSent;
	}

	public synchronized boolean verifyMarkedAsSentNotSet( long timeoutMs ) throws InterruptedException
	{
		wait(timeoutMs);
		return markedAsSent == false;
	}

	public void setMarkAsSentException( NullPointerException mase )
	{
		markAsSentException = mase;
	}

	public synchronized void markAsError( Object errorMessage ) throws IllegalArgumentException, PeerApplicationException
	{
		markedAsError = true;
		notifyAll();
	}

	public boolean isMarkedAsError()
	{
		return markedAsError;
	}

	public synchronized boolean waitUntilMarkedAsErrorSet( long timeoutMs ) throws InterruptedException
	{
		if ( markedAsError == false )
		{
			wait(timeoutMs);
		}
		return markedAsError;
	}

	public synchronized boolean verifyMarkedAsErrorNotSet( long timeoutMs ) throws InterruptedException
	{
		wait(timeoutMs);
		return markedAsError == false;
	}
}
