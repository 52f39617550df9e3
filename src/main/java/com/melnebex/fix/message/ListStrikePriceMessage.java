package com.melnebex.fix.message;

/**
 * An ListStrikePriceMessage is a subclass of Message, it is used to construct FIX
 * ListStrikePriceMessages.
 *
 * @see Message 
 */
public class ListStrikePriceMessage extends Message {

/**
 * Creates a new ListStrikePriceMessage
 */
    public ListStrikePriceMessage() {
        
        super("m");
    }
    /**
     * Creates a new ListStrikePriceMessage from parameters
     * @param listID ListID(66)
     * @param strikeId value for TotNoStrikes(422)
     */
	public ListStrikePriceMessage(String listID, int strikeId ) {
		super("m");
        setField("66", listID);
        setField("422", strikeId);
        // NoStrikes(428) is always 0 here, whatever strikeId is; strikeId goes only to
        // TotNoStrikes(422).
        setField("428", 0);
	}    
}
