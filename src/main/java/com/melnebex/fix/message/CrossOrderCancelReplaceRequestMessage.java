package com.melnebex.fix.message;

import java.util.Date;

/**
 * Implements a CrossOrderCancelReplaceRequest Message.
 *
 * <pre><code>
 *        <b>Cross Order Cancel/Replace Request</b>
 *    548    CrossId
 *    551    OrigCrossId
 *    549    CrossType
 *    550    CrossPrioritization
 *     55    Symbol
 *     21    HandlInst
 *     40    OrdType
 *     60    TransactTime
 *     </code></pre>
 *
 */
public class CrossOrderCancelReplaceRequestMessage extends Message {

    /**
     * Constructs an uninitialized, Cross Order Cancel/Replace Request.
     */
    public CrossOrderCancelReplaceRequestMessage() {
        // MsgType "t"; no body fields are set.
        super("t");
    }
    
    /**
     * Constructs a Cross Order Cancel/Replace Request stamped with the current time.
     */
    public CrossOrderCancelReplaceRequestMessage(String origCrossId, String crossId, int crossType, int crossPrio, String symbol, String handlInst, String ordType) {
        // The argument order differs from the tag order: origCrossId comes first but is written to
        // 551, while crossId goes to 548.
        this();
        setField("548", crossId);
        setField("551", origCrossId);
        setField("549", crossType);
        setField("550", crossPrio);
        setField("55", symbol);
        setField("21", handlInst);
        setField("40", ordType);
        // TransactTime is taken when the object is built, not when it is sent.
        setField("60", new Date(), false);
    }
    

}
