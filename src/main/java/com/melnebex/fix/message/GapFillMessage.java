package com.melnebex.fix.message;

/**
 * A GapFillMessage is a subclass of Message, it is used for the
 * gap fill message defined in the FIX standard, ie. MsgType(35) = 4
 * with GapFillFlag(123) = Y.
 *
 * @see Message
 */
public class GapFillMessage extends Message {
/**
* Creates a new GapFillMessage
*/
	public GapFillMessage() {
		super("4");
		// Sets GapFillFlag(123) here, so both constructors produce a gap fill.
		setField("123", "Y");
	}
	
/**
* Creates a new GapFillMessage from parameters
* @param msgSeqNum (34)
* @param newSeqNo (36)
*/	
	public GapFillMessage(final int msgSeqNum, final int newSeqNo) {
		// Calls this() first so the type and gap fill flag are set before 34 and 36.
		this();
		setField("34", msgSeqNum);
		setField("36", newSeqNo);
	}

}
