package com.melnebex.fix.message;

/**
 * An ListCancelRequestMessage is a subclass of Message, it is used to construct FIX
 * ListCancelRequestMessages.
 *
 * @see Message
 */
public class ListCancelRequestMessage extends Message {

/**
 * Creates a new ListCancelRequestMessage
 */
    public ListCancelRequestMessage() {
        
        super("K");
    }
    /**
     * Creates a new ListCancelRequestMessage from parameters
     * @param listID ListID(66)
     */
	public ListCancelRequestMessage( String listID) {
		// MsgType(35) = K, with ListID(66) naming the list to cancel.
		super("K");
        setField("66", listID);
	}    
}
