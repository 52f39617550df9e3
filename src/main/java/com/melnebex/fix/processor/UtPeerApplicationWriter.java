/*
 * Records what a writer is asked to write so tests can inspect it, and lets a test inject failures
 * and control whether the component reports itself active. write either throws a preset exception
 * or stores the object both as the last write and in a running list. getLastWrite and
 * getAllMessages each return their value and reset it, so a read sees only writes made since the
 * previous read.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.util.component.ComponentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * the test version of the IPeerApplicationWriter interface
 */
class UtPeerApplicationWriter extends ComponentHelper implements IPeerApplicationWriter
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private boolean										wasRefreshed;

	private IllegalArgumentException	iae;
	private PeerApplicationException	pae;
	private Object										lastWrite;

	private boolean										forceReportInactive;

	private List											allMessages = new ArrayList();

	public void setIllegalArgumentException( IllegalArgumentException iae )
	{
		this.iae = iae;
	}

	public void setPeerApplicationException( PeerApplicationException pae )
	{
		this.pae = pae;
	}

	public void write( Object messageObject ) throws IllegalArgumentException, PeerApplicationException
	{
		// Preset exceptions persist until set back to null; if both are set, this one wins and
		// nothing is recorded.
		if ( iae != null )
		{
			throw iae;
		}

		if ( pae != null )
		{
			throw pae;
		}

		lastWrite = messageObject;
		allMessages.add(lastWrite);
	}

	public Object getLastWrite()
	{
		Object obj = lastWrite;
		lastWrite = null;
		return obj;
	}

	public List getAllMessages()
	{
		List ll = allMessages;
		allMessages = new ArrayList();
		return ll;
	}

	public void refreshComponent() throws Exception
	{
		super.refreshComponent();
		// Set only after the inherited refresh returns, so a failed refresh leaves the flag false.
		wasRefreshed = true;
	}

	public boolean getAndClearWasRefreshed()
	{
		boolean wasIt = wasRefreshed;
		wasRefreshed = false;
		return wasIt;
	}

	public void setForceReportInactive( boolean force )
	{
		forceReportInactive = force;
	}

	public boolean isComponentActive()
	{
		return (forceReportInactive == false) && super.isComponentActive();
	}
}
