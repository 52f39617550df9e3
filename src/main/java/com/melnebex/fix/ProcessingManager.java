package com.melnebex.fix;

import com.melnebex.fix.exception.BugException;
import com.melnebex.fix.message.Message;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pending inbound messages in arrival order. The head is the oldest message not yet marked
 * processed.
 */
class ProcessingManager extends Vector {
	private Session session;
	private Hashtable processedOutOfOrder = new Hashtable();
	/**
	 * This caps the number of out-of-order entries before the head is forced through as processed.
	 */
	private static int MAX_OUT_OF_ORDER_MESSAGES = 1000;
public ProcessingManager(Session session) {
	this.session = session;
}
public void clear() {
	processedOutOfOrder.clear();
	removeAllElements();
}
public void addElement(Object obj) {
	// Detect runaway processing and throttle the adding thread
	if (size() > 2000) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException ex) {
			// Ignore it
		}
	}
	super.addElement(obj);
}
/**
 * Answers a processed TestRequest with a Heartbeat.
 * @param processedMessage com.melnebex.fix.message.Message
 */
private void postProcessMessage(Message processedMessage) throws IOException {
	try {
		// Determine if this is a TestRequest
		String msgType = processedMessage.getMsgType();
		// MsgType "1" is TestRequest; the reply type "0" is Heartbeat.
		if ((msgType != null) && msgType.equals("1")) {
			// It's a TestRequest.  Time to respond with a Heartbeat message carrying the TestReqID (tag 112)
			String testReq = processedMessage.getStringFieldValue(112);
			Message heartBeat = session.getMessageFactory().createMessage("0");
			if (testReq != null)
				heartBeat.setField(112, testReq);
			session.send(heartBeat);
		}
	} catch (IOException ex) {
		throw ex;
	} catch (Exception ex) {
		// Other failures are wrapped so callers handle only IOException.
		throw new IOException(ex.toString());
	}
}
/**
 * Marks a message as processed; once the oldest pending messages are all processed,
 * the last of their sequence numbers is persisted.
 */
public synchronized void processed(Message processedMsg) throws IOException {
	if (size() == 0)
		return;
	if (elementAt(0).equals(processedMsg)) {
        // If post-processing throws, the message is not removed and stays at the head.
        postProcessMessage(processedMsg);
		removeElementAt(0);
        int inMsgSeqNum = processedMsg.getMessageSeq();
		if (inMsgSeqNum < 0)
			throw new BugException("Missing MsgSeqNum " + processedMsg.toString(false));

		// It was a good message.  See if any other messages can be blessed.
		boolean processedAnother = true;
		// Drains the run of head messages that were already marked processed. The last of them
		// supplies the sequence number to persist.
		while ((size() > 0) && processedAnother) {
			Object nextMsg = elementAt(0);
			processedAnother = processedOutOfOrder.containsKey(nextMsg);
			if (processedAnother) {
				processedMsg = (Message)nextMsg;
				inMsgSeqNum = processedMsg.getMessageSeq();
				if (inMsgSeqNum < 0)
					throw new BugException("Missing MsgSeqNum " + processedMsg.toString(false));
                postProcessMessage(processedMsg);
				removeElementAt(0);
				processedOutOfOrder.remove(nextMsg);
			}
		}

		// Everyone who could be processed has been.  Save the sequence number
        session.persistInMsgSeqNum(inMsgSeqNum);
	} else {
		// Out of order.  Add it to the hashtable
		if (contains(processedMsg)) {
			// Only messages still pending are recorded; any other message is ignored.
			processedOutOfOrder.put(processedMsg, processedMsg);
	
			// If there are too many outstanding out-of-order messages, we may be in an infinite loop.
			if (processedOutOfOrder.size() > MAX_OUT_OF_ORDER_MESSAGES) {
				processedMsg = (Message)elementAt(0);
				session.getLogger().error(
					"ProcessingManager.processed: Too many out of order messages." +
					" Probably processed not called on " + processedMsg.toString(1));
				// Treats the stuck head as processed. That drains any processed messages behind it
				// and persists their sequence number.
				processed(processedMsg);
			}
		}
	}
}
}
