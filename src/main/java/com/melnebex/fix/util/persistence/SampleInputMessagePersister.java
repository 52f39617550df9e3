/*
 * Keeps a session's outgoing messages and sequence numbers in memory through its parent class, and
 * also records inbound messages twice: once as raw bytes on arrival and once as the decrypted
 * Message. Session status events reach it through onEvent, which hands them to
 * SessionStatusEventRouter so that the matching callback below is called. Only the received and
 * decrypted callbacks store anything; the rest ignore their events.
 */
package com.melnebex.fix.util.persistence;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.ISessionStatusListener;
import com.melnebex.fix.event.SessionStatusEventRouter;
import com.melnebex.fix.message.Message;
import com.melnebex.util.notification.CSEventObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 ******************************************************************************************************************************
 * This is a simple persister of input messages.  It persists in memory.
 ******************************************************************************************************************************
 */
public class SampleInputMessagePersister extends MemoryPersister implements ISessionStatusEventListener, ISessionStatusListener
{
	// A list of the encrypted in messages.
	private List rawInMessages = new ArrayList();
	
	// A list of the decrypted in messages.
	private List decryptedInMessages = new ArrayList();
	
    /**
     ************************************************************************************************************
     * This is the constructor
     * @param props Properties A set of configureation properties for the persister
     ************************************************************************************************************
     */
    public SampleInputMessagePersister(Properties props)
    {
        // The properties go to MemoryPersister, which applies them only when its configuration
        // object is first built.
        super(props);
    }

	public void onEvent(CSEventObject eventObj) throws Exception 
	{
		// Any exception raised while routing is printed and swallowed here, so a routing failure
		// never leaves this method despite its throws clause.
		try {
			SessionStatusEventRouter.route(this, eventObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the callbacks up to onExceptionThrown, plus onInMessageProcessed, ignore their
	 * events.
	 */
	public void onResendStatusChange(CSEventObject eventObj, boolean inResendMode, int msgSeqNum, int msgSeqNumExpected) 
	{
	}

	public void onLoggedOnStatusChange(CSEventObject eventObj, int reason, Message message, boolean loggedOn, boolean inResetMode, IConnectionPoint cp, Connection connection, String info) 
	{
	}

	public void onUpdatedProperties(CSEventObject eventObj, Properties props) 
	{
	}

	public void onUpdatedConfig(CSEventObject eventObj, SessionConfiguration config) 
	{
	}

	public void onUpdatedInMsgSeqNum(CSEventObject eventObj, int newSeqNum) 
	{
	}

	public void onUpdatedOutMsgSeqNum(CSEventObject eventObj, int newSeqNum) 
	{
	}

	public void onOutMessageAboutToSend(CSEventObject eventObj, Message  message, Object rawMessage) 
	{
	}

	public void onReset(CSEventObject eventObj) 
	{
	}

	public void onExceptionThrown(CSEventObject eventObj, Throwable t) 
	{
	}

	public void onInMessageReceived(CSEventObject eventObject, Object rawMessage) 
	{
        // rawMessage must be a byte array, or the cast fails. The bytes are turned into text with
        // the platform default charset only for this log line, while the list keeps the array
        // itself.
        System.out.println("SampleInputMessagePersister: Persisting " + new String((byte[])rawMessage));
        rawInMessages.add(rawMessage);
	}

	public void onInMessageDecrypted(CSEventObject eventObj, Message message) 
	{
        System.out.println("SampleInputMessagePersister: Persisting " + message.toString(false));
        // The parsed Message goes in a separate list from the raw bytes, so one arriving message
        // can appear in both lists.
        decryptedInMessages.add(message);
	}

	public void onInMessageProcessed(CSEventObject eventObject, int seqNum) 
	{
	}
}
