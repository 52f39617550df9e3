package com.melnebex.fix.message;

/**
 * An ListStatusRequestMessages is a subclass of Message, it is used to construct FIX
 * ListStatusRequestMessages.
 *
 * @see Message
 */
public class ListStatusRequestMessage extends Message {
/**
* Creates a new ListStatusRequestMessage
*/
    public ListStatusRequestMessage() {
        super("M");
    }
    /**
     * Creates a new ListStatusRequestMessage from parameters
     * @param listID ListID(66)
     */
	public ListStatusRequestMessage(String listID) {
		// MsgType(35) = M, with ListID(66) naming the list whose status is asked for.
		super("M");
        setField("66", listID);
	}    
}
