package com.melnebex.fix.message;

/**
 * An ListExecuteMessage is a subclass of Message, it is used to construct FIX
 * ListExecuteMessages.
 *
 * @see Message
 */
public class ListExecuteMessage extends Message {

/**
 * Creates a new ListExecuteMessage
 */
    public ListExecuteMessage() {
        
        super("L");
    }
    /**
     * Creates a new ListExecuteMessage from parameters
     * @param listID ListID(66)
     */
	public ListExecuteMessage(String listID) {
		// MsgType(35) = L, with ListID(66) naming the list to execute.
		super("L");
        setField("66", listID);
	}    
}
