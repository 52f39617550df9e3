package com.melnebex.fix.message;

/**
 * Implements a DK Message.
 *
 * <pre><code>
 *     <b>Don't Know</b>
 *     127     DKReason
 *      55     Symbol
 *      54     Side
 * </code></pre>
 *
 */
public class DKMessage extends Message {

    /**
     * Constructs an uninitialized, Don't Know Message.
     */
    public DKMessage() {
        // MsgType "Q"; no body fields are set.
        super("Q");
    }
    
    /**
     * Constructs a Don't Know Message.
     */
    public DKMessage(String dkReason, String symbol, String side) {
        // The arguments are written in the same order as the tags listed above.
        super("Q");
        setField("127", dkReason);
        setField("55", symbol);
        setField("54", side);
    }
}
