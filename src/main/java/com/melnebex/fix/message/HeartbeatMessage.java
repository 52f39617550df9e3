package com.melnebex.fix.message;

/**
 * A HeartbeatMessage is a subclass of Message, it is used for the pre-defined
 * Heartbeat Message defined in the FIX standard, ie. MsgType(35) = 0.
 *
 * @see Message
 */
public class HeartbeatMessage extends Message {

	/**
	 * Create new HeartbeatMessage instance
	 */
	public HeartbeatMessage() {
		super("0");
	}

	/**
	 * Create new HeartbeatMessage instance
	 * 
	 * @param testReqID TestReqID(112), the test request ID being answered.  If this value is null, the tag is not added.
	 */
	public HeartbeatMessage(final String testReqID) {
		super("0");
		
		// With null, TestReqID(112) is left out, giving a plain heartbeat rather than a reply to a
		// test request.
		if (testReqID != null) {
			setField("112", testReqID);
		}
	}
}
