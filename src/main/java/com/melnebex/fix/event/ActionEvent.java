/*
 * Records an action as a pair of events. The first constructor builds an ACTION_STARTED event with
 * user, action, method and parameters. The second builds an ACTION_ENDED event with result,
 * exception and completion status. When the end event is given its start event, the two point at
 * each other, the end event copies the start event's details, and the start event takes on the
 * final completion status. toString renders either kind as one log-style line.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

import java.rmi.RemoteException;
import java.util.Date;

public class ActionEvent extends CSEventObject
{
	public final static int COMPLETION_STATUS_UNKNOWN   = 0;  // not yet determined
	public final static int COMPLETION_STATUS_FAILED    = 1;  // guaranteed to have failed
	public final static int COMPLETION_STATUS_SUCCEEDED = 2;  // guaranteed to have succeeded

	private Date           completionTime;
	private String         action;
	/**
	 * Starts as unknown; for a start event it changes only when a linked end event is built.
	 */
	private int            completionStatus  = COMPLETION_STATUS_UNKNOWN;
	private Exception          ex;
	private String         method;
	private ActionEvent    otherEvent;
	private Object         params;
	private Object         result;
	private String         user;

	public ActionEvent(
		Object      source,
		String      user,
		String      action,
		String      method,
		Object      params)
	{
		super(source, ICameronFixEvent.ACTION_STARTED);

		this.action = action;
		this.method = method;
		this.params = params;
		this.user   = user;
	}

	public ActionEvent(
		Object      source,
		ActionEvent otherEvent,
		Object      result,
		Exception   ex,
		int         completionStatus)
	{
		super(source, ICameronFixEvent.ACTION_ENDED);

		this.otherEvent       = otherEvent;
		this.completionStatus = completionStatus;
		this.ex               = ex;
		this.result           = result;

		// With no start event, action, method, params and user stay null in the end event.
		if ( otherEvent != null )
		{
			// "Link" the two ActionEvents.
			otherEvent.setEndEvent(this);
			// Direct field write, so the start event also reports how the action finished.
			otherEvent.completionStatus = completionStatus;

			this.action = otherEvent.action;
			this.method = otherEvent.method;
			this.params = otherEvent.params;
			this.user   = otherEvent.user;
		}
	}

	public String getAction()
	{
		return action;
	}

	public int getCompletionStatus()
	{
		return completionStatus;
	}

	public String getCompletionStatusAsString()
	{
		return getCompletionStatusAsString(completionStatus);
	}

	public static String getCompletionStatusAsString(int status)
	{
		String str;
		switch ( status )
		{
		case COMPLETION_STATUS_UNKNOWN:
			// Unknown maps to an empty string, so toString leaves that slot blank.
			str = "";
			break;
		case COMPLETION_STATUS_FAILED:
			str = "failed";
			break;
		case COMPLETION_STATUS_SUCCEEDED:
			str = "succeeded";
			break;
		default:
			str = "?";
			break;
		}
		return str;
	}

	public Date getCompletionTime()
	{
		return completionTime;
	}

	public Exception getException()
	{
		return ex;
	}

	// (Unwrap RemoteExceptions to retrieve source Exception's toString
	// rather than RemoteException's).
	private String getExceptionAsStr()
	{
		String str = "";
		if ( ex != null )
		{
			if ( ex instanceof RemoteException )
			{
				RemoteException rex = (RemoteException)ex;
				Throwable e = rex.detail;
				// Follows nested RemoteException details to the innermost one; for example, a
				// RemoteException wrapping another that wraps an IOException yields the
				// IOException's text.
				while ( e != null &&
					e instanceof RemoteException )
				{
					rex = (RemoteException)e;
					e = rex.detail;
				}
				if ( e != null )
				{
					str = e.toString();
				}
				else
				{
					// The chain ended with no cause, so the innermost RemoteException's text is
					// used.
					str = rex.toString();
				}
			}
			else
			{
				str = ex.toString();
			}
		}
		return str;
	}

	public String getMethod()
	{
		return method;
	}

	public ActionEvent getOtherEvent()
	{
		return otherEvent;
	}

	public Object getParams()
	{
		return params;
	}

	public Object getResult()
	{
		return result;
	}

	public String getUser()
	{
		return user;
	}

	/**
	 * Set the ending ActionEvent for an event fired out when starting an action.
	 */
	private void setEndEvent(ActionEvent endEvent)
	{
		this.otherEvent = endEvent;
	}

	public String toString()
	{
		// Any type other than ACTION_STARTED is reported as ended.
		String type  = (getType() == ICameronFixEvent.ACTION_STARTED) ? "started" : "ended";
		String comp  = getCompletionStatusAsString();
		String excep = getExceptionAsStr();
		String name  = source.getClass().getName();

		return formatTime() + " " + user + " " +
			action + " (" + name + "." + method + ") " + type + " " + comp + " " + excep;
	}
}
