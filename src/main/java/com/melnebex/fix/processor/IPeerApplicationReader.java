/*
 * Declares a component that reads data from a peer application as a result set and reports whether
 * that read blocks.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.util.component.IComponent;

public interface IPeerApplicationReader
	extends IComponent
{
	public boolean isBlockingRead();

	public IPeerApplicationResultSet read() throws PeerApplicationException;
}
