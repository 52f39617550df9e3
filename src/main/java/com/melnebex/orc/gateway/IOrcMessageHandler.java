/*
 * A callback for each incoming message; returning true stops delivery to handlers registered
 * earlier.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcMessage;

public interface IOrcMessageHandler
{
	//---------------------------------------------------------------------------
	public boolean onMessageFromOrc(OrcMessage msg)
	throws Exception;
}
