package com.melnebex.fix.message;

/**
 * Implements a BusinessMessageReject Message.
 *
 * <pre><code>
 *     <b>BusinessMessageReject</b>
 *     45    RefSeqNum
 *    372    RefMsgType
 *    380    BusinessRejectReason
 * </code></pre>
 *
 */
public class BusinessMessageRejectMessage extends Message {

    /**
     * Constructs an uninitialized, Business Message Reject Message.
     */
    public BusinessMessageRejectMessage() {
        // MsgType "j"; no fields are set.
        super("j");
    }
    
    /**
     * Constructs a Business Message Reject Message without a RefSeqNum.
     */
    public BusinessMessageRejectMessage(String refMsgType, int reasonCode) {
        // Passing -1 keeps RefSeqNum out of the message, and the int reason is written as its
        // decimal string.
        this(-1,refMsgType,Integer.toString(reasonCode));
    }
    
    /**
     * Constructs a Business Message Reject Message; a negative refSeqNum leaves RefSeqNum unset.
     */
    public BusinessMessageRejectMessage(int refSeqNum, String refMsgType, String reasonCode) {
        super("j");
        // Zero is a valid RefSeqNum and is written; only negative values omit tag 45.
        if (refSeqNum>=0) {
            setField("45",refSeqNum);
        }
        
        setField("372",refMsgType);
        setField("380",reasonCode);
    }
    

}
