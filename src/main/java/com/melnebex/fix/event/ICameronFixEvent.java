/*
 * Numbers every event type that event classes pass to the CSEventObject constructor; ActionEvent,
 * for example, uses 0 and 1. The codes are 0 and 1 for actions, 2 to 12 for session activity, 13
 * to 17 for configuration and new components, 18 to 24 for navigation and monitoring, and 25 to 28
 * for attribute, blocking and deletion changes. They run without gaps, so MAX_EVENT_TYPE + 1 slots
 * cover every code.
 */
package com.melnebex.fix.event;

/**
 * The total set of all Cameron FIX Engine events.
 */

public interface ICameronFixEvent 
{
	// Positive event types.

	// ActionEvents.
	static final int ACTION_STARTED                 =  0;
	static final int ACTION_ENDED                   =  1;

	// FixSessionEvents.
	static final int SESSION_EXCEPTION_THROWN       =  2;
	static final int SESSION_IN_MESSAGE_DECRYPTED   =  3;
	static final int SESSION_IN_MESSAGE_RECEIVED    =  4;
	static final int SESSION_IN_MESSAGE_PROCESSED   =  5;
	static final int SESSION_LOGGED_ON_STATUS       =  6;
	static final int SESSION_OUT_MESSAGE_SEND       =  7;
	static final int SESSION_RESEND_STATUS          =  8;
	static final int SESSION_RESET_MESSAGE_SEQ_NUMS =  9;
	static final int SESSION_UPDATED_IN_MESSAGE_SEQ_NUM
		                                            = 10;
	static final int SESSION_UPDATED_OUT_MESSAGE_SEQ_NUM
		                                            = 11;
	static final int SESSION_UPDATED_PROPERTIES     = 12;

	// FixEngineEvents (and other general configuration events).
	static final int CONFIGURATION_CLEARED          = 13;
	static final int CONFIGURATION_LOADED           = 14;
	static final int CONFIGURATION_UPDATED          = 15;
	static final int NEW_CONNECTION_POINT           = 16;
	static final int NEW_SESSION                    = 17;

	// NavigationBarEvents.
	static final int NEW_PARTY                      = 18;
	static final int NEW_SESSION_MANAGER            = 19;
	static final int SESSION_MANAGER_UPDATED_PENDING_IN_SEQ_NUM
		                                            = 20;
	static final int SESSION_MANAGER_UPDATED_PENDING_OUT_SEQ_NUM
		                                            = 21;
	static final int SESSION_MANAGER_ACTIVE_STATUS  = 22;
	static final int MONITOR_NAVIGATION_NEW_SELECTION
		                                            = 23;
	static final int MONITOR_MESSAGE_BROWSE	        = 24;
	
	// Meta configuration events
	static final int COMPONENT_UPDATED_ATTRIBUTES   = 25;
	static final int SESSION_MANAGER_BLOCKED_STATUS = 26;	
	static final int DELETED_CONNECTION_POINT       = 27;
	static final int DELETED_SESSION                = 28;
	
	/**
	 * Highest code, tied to DELETED_SESSION; a type added after it needs this moved to the new
	 * constant to keep the range complete.
	 */
	static final int MAX_EVENT_TYPE                 = DELETED_SESSION;
}
