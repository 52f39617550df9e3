package com.melnebex.fix.event;

import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.RawTransformer;
import com.melnebex.util.collection.RandomlyReadableList;
import com.melnebex.util.notification.EventSourceFromRandomlyReadable;

import java.util.EventObject;
import java.util.List;

/**
 * Handles vending of events for message processing
 */
public class MessageEventSource extends EventSourceFromRandomlyReadable {
	private int eventType;
	private List monitoredData;
	private RawTransformer rawTransformer = new RawTransformer();
	
	// out-send (7) and in-decrypted (3) event types
	private static int[] supportedTypes = new int[] {
		7,
		3
	}; 
	
	/**
	 * Ctor for event source that vends events as data found in a monitored list
	 * @param eventType one of MessageEvent types for which this provider will 
	 *                  vend events
	 * @param monitored list where data can be found for consumption
	 * @param autoStart passed through to the base event source
	 * @param retryIntervalInSeconds passed through to the base event source
	 * @param priority passed through to the base event source
	 * @throws IllegalArgumentException if the eventType is not supported
	 */
	public MessageEventSource(int eventType, 
	                          List monitored, 
	                          boolean autoStart, 
	                          long retryIntervalInSeconds, 
	                          int priority) throws IllegalArgumentException {
		// The base source is built before the type check, since super() must come first, so an
		// unsupported type fails only after the list is wrapped.
		super(new RandomlyReadableList(monitored), 
	          autoStart, retryIntervalInSeconds, priority);
		
		// Only types 7 and 3 pass; the type is stored only after this check.
		if (! supportedEventType(eventType)) {
			throw new IllegalArgumentException("Unsupported event type - " + 
			                                   eventType);
		}
		this.eventType = eventType;
	}
	
	private boolean supportedEventType(int type) {
		boolean supported = false;
		// Stops at the first match; with no match the result stays false.
		for (int i = 0; (i < supportedTypes.length) && !supported; i++) {
			if (type == supportedTypes[i]) {
				supported = true;
			}
		}
		return supported;
	}
	
	protected EventObject constructEvent(Object data) throws ClassCastException {
		EventObject eventObj = null;
		Message message = null;
		// String data is turned into bytes with the platform default charset before parsing. Any
		// other non-Message value fails the cast with ClassCastException.
		if (data instanceof String) {
			message = rawTransformer.toMessage(((String) data).getBytes());
		} else {
			message = (Message) data;
		}

		FixMessageEvent msgEvent = null;
		switch (this.eventType) {
		case 7:
			// No raw sent data exists at this point, so getSentData() returns null for these
			// events.
			msgEvent = new OutMessageSendEvent(this, message, null);
			break;
		case 3:
			msgEvent = new InMessageDecryptedEvent(this, message);
			break;
		// Cannot be reached while the constructor's check and these cases list the same types.
		default:
			throw new IllegalArgumentException("Unsupported event type - " + 
			                                   eventType);
		}
		eventObj = msgEvent;
		return eventObj;
	}
}
