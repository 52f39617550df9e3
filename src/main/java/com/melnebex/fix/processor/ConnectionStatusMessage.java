/*
 * Carries a connection flag as a message; listener bases pass it to onConnectionStatus.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.messaging.MessageBase;

public class ConnectionStatusMessage extends MessageBase
{
	private boolean connected = false;

	public ConnectionStatusMessage(boolean connected)
	{
		super();
		this.connected = connected;
	}

	public boolean isConnected()
	{
		return connected;
	}

}
