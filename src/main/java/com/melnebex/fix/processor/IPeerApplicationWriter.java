/*
 * Declares a component that writes one payload to a peer application; the write may throw
 * IllegalArgumentException or PeerApplicationException.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.util.component.IComponent;

public interface IPeerApplicationWriter
	extends IComponent
{
	public void write(Object payload)
		throws IllegalArgumentException, PeerApplicationException;
}
