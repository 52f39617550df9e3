package com.melnebex.fix.event;

import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.util.notification.CSEventObject;

/**
 * Routes the specific method calls that are equivalent to event types
 * of a CSEventObject.  
 * 
 * @see com.melnebex.util.notification.CSEventObject
 * @see ISessionStatusListener
 */
public class SessionStatusEventRouter {
	/**
	 * Fixed at construction; route(CSEventObject) always targets this listener.
	 */
	private ISessionStatusListener listener;
	
	public SessionStatusEventRouter(ISessionStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * routes the CSEventObject to the specific 'on' method of the 
	 * provider 'listener' specified in the constructor
	 * @param eventObj Event object to be routed
	 * @return true if the event was found to be routable, false if it
	 * was not routable (unknown event type)
	 */
	public boolean route(CSEventObject eventObj) {
		return route(listener, eventObj);
	}

	/**
	 * routes the CSEventObject to the specific 'on' method of the 
	 * provider listener
	 * @param listener listener that would receive the event
	 * @param eventObj Event object to be routed
	 * @return true if the event was found to be routable, false if it
	 * was not routable (unknown event type)
	 */
	public static boolean route(ISessionStatusListener listener, CSEventObject eventObj) {
	    // Only the default case clears this, so only unhandled types, such as 16 to 19, return
	    // false.
	    boolean processed = true;

	    // Each case casts to the class expected for that type. An event whose type does not match
	    // its class throws ClassCastException, and a null event throws NullPointerException.
	    switch (eventObj.getType()) {
	    case 15:
	    	ConfigurationChangeEvent configEvent = (ConfigurationChangeEvent) eventObj;
	    	// The config is cast to SessionConfiguration and fails if it is some other type.
	    	listener.onUpdatedConfig(configEvent, (SessionConfiguration) configEvent.getConfig());
	    	break;
	    case 2:
	    	ExceptionThrownEvent exceptionEvent = (ExceptionThrownEvent) eventObj;
	    	listener.onExceptionThrown(exceptionEvent, exceptionEvent.getException());
	    	break;
	    case 3:
	    	InMessageDecryptedEvent inMsgDecEvent = (InMessageDecryptedEvent) eventObj;
	    	listener.onInMessageDecrypted(inMsgDecEvent, inMsgDecEvent.getMessage());
	    	break;
	    case 4:
	    	InMessageReceivedEvent inMsgRecEvent = (InMessageReceivedEvent) eventObj;
	    	listener.onInMessageReceived(inMsgRecEvent, inMsgRecEvent.getReceivedData());
	    	break;
	    case 5:
	    	// Types 5, 10 and 11 all carry UpdatedMessageSeqNumEvent; only the type decides which
	    	// callback gets the number.
	    	UpdatedMessageSeqNumEvent updMsgSeqNumEvent = (UpdatedMessageSeqNumEvent) eventObj;
	    	listener.onInMessageProcessed(updMsgSeqNumEvent, updMsgSeqNumEvent.getMsgSeqNum());
	    	break;
	    case 6:
	    	LoggedOnStatusEvent loggedOnStatusEvent = (LoggedOnStatusEvent) eventObj;
	    	// The arguments are positional and must stay in the listener method's parameter order.
	    	listener.onLoggedOnStatusChange(loggedOnStatusEvent, 
	    			                        loggedOnStatusEvent.getLogonEventType(), 
	    			                        loggedOnStatusEvent.getMessage(), 
	    			                        loggedOnStatusEvent.isExternalRequest(), 
	    			                        loggedOnStatusEvent.isLoggedOn(), 
	    			                        loggedOnStatusEvent.getConnectionPoint(), 
										    loggedOnStatusEvent.getConnection(),
	    			                        loggedOnStatusEvent.getTextMessage());
	    	break;
	    case 7:
	    	OutMessageSendEvent outMsgSendEvent = (OutMessageSendEvent) eventObj;
	    	// The sent data can be null, for example for events built by MessageEventSource.
	    	listener.onOutMessageAboutToSend(outMsgSendEvent, outMsgSendEvent.getMessage(), outMsgSendEvent.getSentData());
	    	break;
	    case 8:
	    	ResendStatusEvent resendStatusEvent = (ResendStatusEvent) eventObj;
	    	listener.onResendStatusChange(resendStatusEvent, resendStatusEvent.isCompleted(), resendStatusEvent.getBeginSeq(), resendStatusEvent.getEndSeq());
	    	break;
	    case 10:
	    	UpdatedMessageSeqNumEvent updInMsgSeqNum = (UpdatedMessageSeqNumEvent) eventObj;
	    	listener.onUpdatedInMsgSeqNum(updInMsgSeqNum, updInMsgSeqNum.getMsgSeqNum());
	    	break;
	    case 11:
	    	UpdatedMessageSeqNumEvent updOutMsgSeqNum = (UpdatedMessageSeqNumEvent) eventObj;
	    	listener.onUpdatedOutMsgSeqNum(updOutMsgSeqNum, updOutMsgSeqNum.getMsgSeqNum());
	    	break;
	    case 12:
	    	PropertiesUpdatedEvent propsUpdateEvent = (PropertiesUpdatedEvent) eventObj;
	    	listener.onUpdatedProperties(propsUpdateEvent, propsUpdateEvent.getProperties());
	    	break;
	    case 9:
	    	ResetEvent resetEvent = (ResetEvent) eventObj;
	    	// Reset carries no data beyond the event itself.
	    	listener.onReset(resetEvent);
	    	break;
	    default:
	    	processed = false;
	    	break;
	    }
	    return processed;
	}
}
