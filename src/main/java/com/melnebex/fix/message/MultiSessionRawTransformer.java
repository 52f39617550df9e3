/*
 * Turns messages into objects by handing them to a RawTransformer, and turns session events into
 * one-line text records that name the session behind the event. Each event builder first calls
 * getSessionID, which checks the event source's type to find a connection point and uses its
 * external party's string form. The builder then joins labelled fields with the delimiter fields,
 * so the output depends on the values those public fields hold at call time. The conversions that
 * take a list or an array of messages throw UnsupportedOperationException, and setAttributes
 * ignores its argument.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.manager.SessionManager;
import com.melnebex.fix.processor.FIXMessageProcessorBase;
import com.melnebex.fix.processor.IMessageProcessorEventTransformer;
import com.melnebex.fix.rmi.SessionImpl;
import com.melnebex.fix.rmi.SessionManagerImpl;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

/**
 * Delegates message conversion to a RawTransformer and renders session
 * events (connection status, exceptions, resets) as delimited strings
 * identifying the session that generated them.
 */
public class MultiSessionRawTransformer implements ITransformer, IMessageProcessorEventTransformer {

	/**
	 * Field labels are public and not final, so a caller can change them per instance, and every
	 * builder below reads them at the moment it is called.
	 */
	public String SESSION_ID = "SESSION_ID";
	public String CONNECTED = "CONNECTED";
	public String EXCEPTION = "EXCEPTION";

	/**
	 * The colon joins a label to its value and the slash separates fields, giving output shaped
	 * like SESSION_ID:ABC/CONNECTED:true.
	 */
	public String INTRA_FIELD_DELIMITER = ":";
	public String FIELD_DELIMITER = "/";

	private static ILogger logger_ = LoggerManager.getLogger(MultiSessionRawTransformer.class);

	/**
	 * Set once in the constructor; toMessage and toObject pass straight through to it with no
	 * change to input or result.
	 */
	private ITransformer transformer_;

	public MultiSessionRawTransformer() {
		super();
		if (logger_.isDebugEnabled())
			logger_.debug("<init>() called");
		transformer_ = new RawTransformer();
	}

	public Message toMessage(Object aCoreObject) throws IllegalArgumentException {
		if (logger_.isDebugEnabled())
			logger_.debug("toMessage(" + aCoreObject + ") called");
		return transformer_.toMessage(aCoreObject);
	}

	public Object toObject(Message aMessage) throws IllegalArgumentException {
		if (logger_.isDebugEnabled())
			logger_.debug("toObject(" + aMessage + ") called");
		return transformer_.toObject(aMessage);
	}

	public List toMessageList(Object aCoreObject) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Method toMessageList() not yet implemented.");
	}

	public Object toObject(Message[] theMessages) throws IllegalArgumentException, UnsupportedOperationException {
		throw new UnsupportedOperationException("Method toObject() not yet implemented.");
	}

	public List toObjectList(Message[] someMessages) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Method toObjectList() not yet implemented.");
	}

	public void setAttributes(Hashtable someAttributes) {
	}

	/**
	 * Type checks run in order and the first match wins; remote sources wrap RemoteException in
	 * IllegalArgumentException, which reaches callers of all three builders.
	 */
	private String getSessionID(MessageEvent anEvent) {
		if (logger_.isDebugEnabled())
			logger_.debug("getSessionID(" + anEvent + ") called");
		Object eventSrc = anEvent.getSource();
		IConnectionPoint connectionPoint;
		if (eventSrc instanceof Session) {
			connectionPoint = ((Session)eventSrc).getConnectionPoint();
		} else if (eventSrc instanceof SessionManager) {
			connectionPoint = ((SessionManager)eventSrc).getConnectionPoint();
		} else if (eventSrc instanceof FIXMessageProcessorBase) {
			// A processor has no connection point of its own, so the lookup goes through its
			// session manager.
			connectionPoint = ((FIXMessageProcessorBase)eventSrc).getSessionManager().getConnectionPoint();
		} else if (eventSrc instanceof SessionImpl) {
			try {
				connectionPoint = ((SessionImpl)eventSrc).getConnectionPoint();
			} catch (RemoteException e) {
				throw new IllegalArgumentException("Unable to access event source: " + eventSrc);
			}
		} else if (eventSrc instanceof SessionManagerImpl) {
			try {
				connectionPoint = ((SessionManagerImpl)eventSrc).getConnectionPoint();
			} catch (RemoteException e) {
				throw new IllegalArgumentException("Unable to access event source: " + eventSrc);
			}
		} else {
			// Unrecognised sources fall back to their own string form, or "none" when the event
			// has no source.
			return eventSrc == null ? "none" : eventSrc.toString();
		}

		// If the resolved connection point is null, this line throws NullPointerException.
		return connectionPoint.getExternalParty().toString();
	}

	/**
	 * Example: with session id ABC and isConnected false, the result is
	 * SESSION_ID:ABC/CONNECTED:false.
	 */
	public Object toConnectionStatusMessage(MessageEvent anEvent, boolean isConnected) {
		if (logger_.isDebugEnabled())
			logger_.debug("toConnectionStatusMessage(" + anEvent + ", " + isConnected + ") called");

		String sessionId = getSessionID(anEvent);

		StringBuffer contentBuffer = new StringBuffer(SESSION_ID);
		contentBuffer.append(INTRA_FIELD_DELIMITER);
		contentBuffer.append(sessionId);

		contentBuffer.append(FIELD_DELIMITER);
		contentBuffer.append(CONNECTED);
		contentBuffer.append(INTRA_FIELD_DELIMITER);
		contentBuffer.append(isConnected);
		return contentBuffer.toString();
	}

	/**
	 * The exception is added through StringBuffer.append(Object), so its toString text is used,
	 * and a null exception appears as "null".
	 */
	public Object toExceptionMessage(MessageEvent anEvent, Exception anException) {
		if (logger_.isDebugEnabled())
			logger_.debug("toExceptionMessage(" + anEvent + ", " + anException + ") called");

		String sessionId = getSessionID(anEvent);

		StringBuffer contentBuffer = new StringBuffer(SESSION_ID);
		contentBuffer.append(INTRA_FIELD_DELIMITER);
		contentBuffer.append(sessionId);

		contentBuffer.append(FIELD_DELIMITER);
		contentBuffer.append(EXCEPTION);
		contentBuffer.append(INTRA_FIELD_DELIMITER);
		contentBuffer.append(anException);

		return contentBuffer.toString();
	}

	/**
	 * A reset record carries only the session field, with no trailing delimiter, e.g.
	 * SESSION_ID:ABC.
	 */
	public Object toResetMessage(MessageEvent anEvent) {
		if (logger_.isDebugEnabled())
			logger_.debug("toResetMessage(" + anEvent + ") called");

		String sessionId = getSessionID(anEvent);

		StringBuffer contentBuffer = new StringBuffer(SESSION_ID);
		contentBuffer.append(INTRA_FIELD_DELIMITER);
		contentBuffer.append(sessionId);

		return contentBuffer.toString();
	}
}
