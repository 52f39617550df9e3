/*
 * Reports a logon or logoff step as a SESSION_LOGGED_ON_STATUS message event. It carries the
 * related message together with the step kind, the external-request flag, the resulting logged-on
 * state, the connection point, the connection and a text note.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.message.Message;

public class LoggedOnStatusEvent extends FixMessageEvent
{
	private static final long serialVersionUID = -2053579147105545224L;

	private IConnectionPoint connectionPoint;
	private boolean          externalRequest;
	/**
	 * Holds one of the LOG_ON_ and LOG_OFF_ constants below, 0 to 9. These reuse the numbers of
	 * ICameronFixEvent codes, so getLogonEventType must not be compared with getType.
	 */
	private int              logonEventType;
	private boolean          loggedOn;
	private Connection       connection;
	private String           textMessage;

	// Enumerated logon event types.
	public static final int LOG_ON_STATUS                  =  0; // Default
	public static final int LOG_ON_REQUESTED               =  1; // externally sent logon request accepted
	public static final int LOG_ON_SENT                    =  2; // internally sent logon request
	public static final int LOG_ON_SUCCEEDED               =  3;
	public static final int LOG_ON_FAILED                  =  4;
	public static final int LOG_OFF_REQUESTED              =  5; // externally sent logoff request accepted
	public static final int LOG_OFF_REQUESTED_OUT_OF_SEQUENCE
		                                                   =  6; // externally sent logoff request but out of sequence - need resend before logout
	public static final int LOG_OFF_SENT                   =  7;
	public static final int LOG_OFF_SUCCEEDED              =  8;
	public static final int LOG_ON_LOST                    = 9; // Whichever one of Heartbeat or Testrequest that fails

	public LoggedOnStatusEvent(
		Object           source,
		int              logonEventType,
		Message          message,
		boolean          externalRequest,
		boolean          loggedOn,
		IConnectionPoint connectionPoint,
		Connection       connection,
		String           textMessage)
	{
		super(source, ICameronFixEvent.SESSION_LOGGED_ON_STATUS, message);

		this.externalRequest = externalRequest;
		this.logonEventType  = logonEventType;
		this.loggedOn        = loggedOn;
		this.connectionPoint = connectionPoint;
		this.connection      = connection;
		this.textMessage     = textMessage;
	}

	public boolean isExternalRequest()
	{
		return externalRequest;
	}

	public IConnectionPoint getConnectionPoint()
	{
		return connectionPoint;
	}

	public int getLogonEventType()
	{
		return logonEventType;
	}

	public boolean isLoggedOn()
	{
		return loggedOn;
	}

	/**
	 * Dereferences the connection point, so one must have been supplied; the party is that
	 * connection point's external party.
	 */
	public IParty getParty()
	{
		return connectionPoint.getExternalParty();
	}

	public Connection getConnection()
	{
		return connection;
	}

	public String getTextMessage()
	{
		return textMessage;
	}

	public String toString()
	{
		return (loggedOn) ? "logged on" : "logged off";
	}
}
