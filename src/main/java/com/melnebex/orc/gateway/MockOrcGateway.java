/*
 * Records outgoing messages instead of transmitting them. It makes the protected setters and
 * message dispatch public, so calling code can drive the connection state, UTC offset and incoming
 * messages directly.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcMessage;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;

public class MockOrcGateway extends AbstractOrcGateway
{
	/**
	 * A static logger, separate from the base class's instance logger, used here for the send and
	 * receive lines.
	 */
	private static ILogger logger = LoggerManager.getLogger(MockOrcGateway.class);
	private OrcMessage lastOutMsg;
	
	//---------------------------------------------------------------------------
	public MockOrcGateway(String loginId)
	{
		setLoginId(loginId);
	}
	
	//---------------------------------------------------------------------------
	public synchronized void setUTCOffset(int utcOffset)
	{
		super.setUTCOffset(utcOffset);
	}
	
	//---------------------------------------------------------------------------
	public synchronized void setConnectionStatus(int status)
	{
		super.setConnectionStatus(status);
	}
	
	//---------------------------------------------------------------------------
	public void sendMessage(OrcMessage msg)
	throws IOException, IllegalStateException
	{
		// Throws IllegalStateException unless setConnectionStatus(CONN_STATUS_LOGGED_IN) was
		// called first, and a rejected message is not recorded.
		checkCanSend();
		logger.info("Sending: " + msg.toString());
		// Only the latest message is kept; clearLastOutMsg resets it to null.
		lastOutMsg = msg;
	}
	
	//---------------------------------------------------------------------------
	public void fireMessageToHandlers(OrcMessage msg)
	{
		logger.info("Recving: " + msg.toString());
		super.fireMessageToHandlers(msg);
	}
	
	//---------------------------------------------------------------------------
	public OrcMessage getLastOutMsg()
	{
		return lastOutMsg;
	}
	
	//---------------------------------------------------------------------------
	public void clearLastOutMsg()
	{
		lastOutMsg = null;
	}
}
