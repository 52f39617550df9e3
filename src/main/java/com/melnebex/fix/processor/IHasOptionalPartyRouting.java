package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;

/**
 * 
 * Interface for a message processor link that supports setting a party routing option:
 * <code>enablePartyRouting</code>.
 * 
 */
public interface IHasOptionalPartyRouting {
	/**
	 * Identifies the connection point that the party routing option applies to.
	 */
	public IConnectionPoint getConnectionPoint();
	public void setEnablePartyRouting( boolean enabled); 
}
