/*
 * Defines what a gateway offers callers: sending a message, registering handlers for incoming
 * ones, and reading the connection state, login id, UTC offset and local time zone. It extends
 * IComponent and also names the status attributes and connection codes.
 */
package com.melnebex.orc.gateway;

import com.melnebex.orc.message.OrcMessage;
import com.melnebex.util.component.IComponent;

import java.io.IOException;
import java.util.TimeZone;

public interface IOrcGateway extends IComponent
{
	/**
	 * AbstractOrcGateway publishes the connection status, UTC offset and local time zone to its
	 * component status under these attribute names.
	 */
	public static final String CONNECTION_STATUS_ATTR = "connectionStatus";
	public static final String LAST_PING_TIME_ATTR = "lastPingTime";
	public static final String UTC_OFFSET_ATTR = "utcOffset";
	public static final String LOCAL_TIME_ZONE_ATTR = "localTimeZoneAttr";
	
	/**
	 * The codes run from 0 to 5 and double as indices into CONN_STATUS_STRS, so any new code needs
	 * a label at the matching position.
	 */
	public static final int CONN_STATUS_DISCONNECTED = 0;
	public static final int CONN_STATUS_CONNECTED = 1;
	public static final int CONN_STATUS_LOGIN_SENT = 2;
	public static final int CONN_STATUS_LOGGED_IN = 3;
	public static final int CONN_STATUS_LOGOUT_SENT = 4;
	public static final int CONN_STATUS_LOGGED_OUT = 5;
	
	public static final String[] CONN_STATUS_STRS = new String[]{
		"Disconnected", "Connected", "Login sent", "Logged in", "Logout sent", "Logged out"
	};
	
	//---------------------------------------------------------------------------
	public int getConnectionStatus();
	
	//---------------------------------------------------------------------------
	public void sendMessage(OrcMessage msg)
	throws IOException, IllegalStateException;
	
	//---------------------------------------------------------------------------
	public void addMessageHandler(IOrcMessageHandler msgHandler);
	
	//---------------------------------------------------------------------------
	public void removeMessageHandler(IOrcMessageHandler msgHandler);
	
	//---------------------------------------------------------------------------
	public String getLoginId();
	
	//---------------------------------------------------------------------------
	public int getUTCOffset();
	
	//---------------------------------------------------------------------------
	public TimeZone getLocalTimeZone();
}
