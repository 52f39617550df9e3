/*
 * Provides a common base for gateways. It keeps the connection state, the UTC offset with its
 * derived time zone, and the login id, and it copies the first three into a component status
 * object. It also sends incoming messages to the registered handlers. Subclasses implement
 * sendMessage and can guard it with checkCanSend, move the connection through its states with
 * setConnectionStatus, and pass received messages to fireMessageToHandlers. State accessors
 * synchronize on the gateway, while the handler list uses its own lock.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcMessage;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.component.DefaultComponentStatus;
import com.melnebex.util.component.IComponentStatus;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public abstract class AbstractOrcGateway extends ComponentHelper implements IOrcGateway
{
	/**
	 * The constructor replaces this with a logger for the runtime class, so log lines name the
	 * concrete gateway.
	 */
	private ILogger logger = LoggerManager.getLogger(AbstractOrcGateway.class);
	private DefaultComponentStatus componentStatus;
	private String loginId;
	private ArrayList messageHandlers = new ArrayList();
	private int connectionStatus = CONN_STATUS_DISCONNECTED;
	/**
	 * The offset starts at 0 with no time zone, and the null zone makes the first setUTCOffset
	 * call build one even when the offset stays 0.
	 */
	private int utcOffset = 0;
	private TimeZone localTimeZone = null;
	
	//---------------------------------------------------------------------------
	public AbstractOrcGateway()
	{
		logger = LoggerManager.getLogger(getClass());
		componentStatus = new DefaultComponentStatus(this);
	}
	
	//---------------------------------------------------------------------------
	public IComponentStatus getComponentStatus()
	{
		return componentStatus;
	}
	
	//---------------------------------------------------------------------------
	public synchronized int getConnectionStatus()
	{
		return connectionStatus;
	}
	
	//---------------------------------------------------------------------------
	// utcOffset is given in seconds; it is turned into a "GMT+hh:mm" time zone
	protected synchronized void setUTCOffset(int utcOffset)
	{
		boolean offsetChanged = this.utcOffset != utcOffset;
		if (offsetChanged || localTimeZone == null)
		{
			int posOffset = utcOffset;
			String sign = "+";
			if (posOffset < 0)
			{
				posOffset = -utcOffset;
				sign = "-";
			}
			// Example: -19800 seconds becomes posOffset 19800 with sign "-". That is 5 hours,
			// leaving 1800 seconds, which is 30 minutes, so the text is "GMT-05:30". Any leftover
			// seconds under a minute are dropped.
			int offsetHours = posOffset/60/60;
			posOffset -= offsetHours*60*60;
			int offsetMins = posOffset/60;
		
			String text = MessageFormat.format("GMT{0}{1,number,00}:{2,number,00}", new Object[]{
				sign, new Integer(offsetHours), new Integer(offsetMins)
			});
			this.utcOffset = utcOffset;
			localTimeZone = TimeZone.getTimeZone(text);
			// Both status attributes are published only when the zone is rebuilt, so an unchanged
			// offset leaves the status untouched.
			componentStatus.setStatus(LOCAL_TIME_ZONE_ATTR, localTimeZone);
			componentStatus.setStatus(UTC_OFFSET_ATTR, new Integer(utcOffset));
		}
	}
	
	//---------------------------------------------------------------------------
	public synchronized TimeZone getLocalTimeZone()
	{
		return localTimeZone;
	}
	
	//---------------------------------------------------------------------------
	public synchronized int getUTCOffset()
	{
		return utcOffset;
	}
	
	//---------------------------------------------------------------------------
	protected synchronized void setConnectionStatus(int connectionStatus)
	{
		int oldStatus = this.connectionStatus;
		// connectionStatus must be 0 to 5, a valid index into CONN_STATUS_STRS. A change is logged
		// only when the value differs, but the status attribute below is written on every call.
		if (logger.isInfoEnabled() && oldStatus != connectionStatus)
			logger.info("Changing status from '"
			+ CONN_STATUS_STRS[oldStatus] + "' to '" + CONN_STATUS_STRS[connectionStatus] + "'");
		
		this.connectionStatus = connectionStatus;
		componentStatus.setStatus(CONNECTION_STATUS_ATTR, new Integer(this.connectionStatus));
	}
	
	//---------------------------------------------------------------------------
	public String getLoginId()
	{
		return loginId;
	}
	
	//---------------------------------------------------------------------------
	public void addMessageHandler(IOrcMessageHandler msgHandler)
	{
		synchronized (messageHandlers)
		{
			// Duplicates are not checked, so a handler added twice is called twice per message,
			// and remove drops only the first occurrence.
			messageHandlers.add(msgHandler);
		}
	}
	
	//---------------------------------------------------------------------------
	public void removeMessageHandler(IOrcMessageHandler msgHandler)
	{
		synchronized (messageHandlers)
		{
			messageHandlers.remove(msgHandler);
		}
	}
	
	//---------------------------------------------------------------------------
	// Handlers are called newest first; a handler returning true stops the dispatch
	protected void fireMessageToHandlers(OrcMessage msg)
	{
		int i;
		IOrcMessageHandler handler;
		boolean stopDispatch;
		
		synchronized (messageHandlers)
		{
			
			// The lock is held while handlers run, so other threads cannot change the list
			// mid-dispatch. A handler that removes itself on this thread does not shift the
			// handlers still to visit, because the index walks downward.
			i = messageHandlers.size();
			while (--i >= 0)
			{
				handler = (IOrcMessageHandler) messageHandlers.get(i);
				stopDispatch = false;
				
				try
				{
					stopDispatch = handler.onMessageFromOrc(msg);
				}
				catch (Exception e)
				{
					// A failing handler is logged and counts as not stopping, so older handlers
					// still receive the message.
					logger.error("Error firing message to handler: " + handler, e);
				}
				
				if (stopDispatch)
					break;
			}
		}
	}
	
	//---------------------------------------------------------------------------
	protected void checkCanSend()
	{
		// Any state other than logged in is rejected, including login sent.
		if (getConnectionStatus() != CONN_STATUS_LOGGED_IN)
			throw new IllegalStateException("Gateway is not logged in");
	}
	
	//---------------------------------------------------------------------------
	protected void setLoginId(String loginId)
	{
		this.loginId = loginId;
	}
}
