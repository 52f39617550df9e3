package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.manager.SessionManager;

/**
 * Test session manager
 */
class UtSessionManager extends SessionManager
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private final IConnectionPoint	connectionPoint;

	/**
	 * The connection point is fixed here, so getConnectionPoint always returns this value.
	 */
	public UtSessionManager( IConnectionPoint connectionPoint )
	{
		this.connectionPoint = connectionPoint;
	}

	public IConnectionPoint getConnectionPoint()
	{
		return connectionPoint;
	}
}
