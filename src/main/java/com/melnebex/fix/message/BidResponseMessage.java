package com.melnebex.fix.message;

/**
 * Implements a Bid Response Message.
 *
 */
public class BidResponseMessage extends Message {

    /**
     * Constructs a Bid Response Message with NoBidComponents (tag 420) set to 0.
     */
    public BidResponseMessage() {
        // MsgType "l".
        super("l");
        // The group count starts at zero; no component entries are added here.
        setField("420",0);
    }
}
