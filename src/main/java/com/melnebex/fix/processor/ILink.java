package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;

import java.io.Serializable;

/**
 * Combines the listener and source roles, so a link both receives and sends FIX messages.
 */
public interface ILink extends IFIXListener, IFIXSource, Serializable {
	/** the properties key that indicates this link should be directed */
	public static final String DIRECTED_KEY = "directed";

	public IConnectionPoint[][] getGroups();
	/**
	 * @return true if this link is directed
	 */
	public boolean isDirected();
}
