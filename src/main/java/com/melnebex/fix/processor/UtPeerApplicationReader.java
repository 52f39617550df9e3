package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.util.component.ComponentHelper;

/**
 * Peer application reader for tests.  Returns a preset result set and records
 * refresh and deactivation calls.
 */
class UtPeerApplicationReader extends ComponentHelper implements IPeerApplicationReader
{
	// Marks this class to be skipped by automatic JUnit testing
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private boolean wasRefreshed;

	private IPeerApplicationResultSet resultSet;
	private boolean wasDeactivated;

	public boolean isBlockingRead()
	{
		// read() never waits; it hands back the preset result set at once.
		return false;
	}

	/**
	 * Sets up a single result set to return from all subsequent read() calls.
	 * 
	 * @param rs					the result set to use.
	 */
	public void setResultSet(IPeerApplicationResultSet rs)
	{
		resultSet = rs;
	}
	
	public IPeerApplicationResultSet read() throws PeerApplicationException
	{
		// Gives the same instance on every call, and null until setResultSet is called.
		return resultSet;
	}

	public void refreshComponent() throws Exception
	{
		// The flag is set only after the superclass refresh returns, so a refresh that throws is
		// not recorded.
		super.refreshComponent();
		wasRefreshed = true;
	}

	/**
	 * Returns true if and only if the component was refreshed between the last call
	 * to this method and now.
	 * 
	 * @return	true if and only if the component was refreshed between the last call
	 *			to this method and now.
	 */
	public boolean getAndClearWasRefreshed() 
	{
		// Read-and-reset: a second call returns false until another refresh happens.
		boolean temp = wasRefreshed;
		wasRefreshed = false;
		return temp;
	}

	/**
	 * Records whether the component has been deactivated.
	 */
	public boolean setComponentActive(boolean activeFlag) throws Exception
	{
		// Only deactivation is recorded, and activating does not clear the flag. It is set before
		// the superclass call, so it stays set even if that call throws.
		if (activeFlag == false)
			wasDeactivated = true;
		return super.setComponentActive(activeFlag);
	}
	
	/**
	 * Returns true if and only if the component was deactivated between the last call
	 * to this method and now.
	 * 
	 * @return	true if and only if the component was deactivated between the last call
	 *			to this method and now.
	 */
	public boolean getAndClearWasDeactivated() 
	{
		boolean temp = wasDeactivated;
		wasDeactivated = false;
		return temp;
	}	
}
