package com.melnebex.fix.message;

import java.util.Date;

/**
 * Implements a CrossOrderCancelRequest Message.
 *
 * <pre><code>
 *        <b>Cross Order Cancel Request</b>
 *    548    CrossId
 *    551    OrigCrossId
 *    549    CrossType
 *    550    CrossPrioritization
 *     55    Symbol
 *     60    TransactTime
 *     </code></pre>
 *
 */
public class CrossOrderCancelRequestMessage extends Message {

    /**
     * Constructs an uninitialized, Cross Order Cancel Request Message.
     */
    public CrossOrderCancelRequestMessage() {
        // MsgType "u"; no body fields are set.
        super("u");
    }
    
    /**
     * origCrossId comes first in the arguments but is written to 551; crossId goes to 548.
     */
    public CrossOrderCancelRequestMessage(String origCrossId, String crossId, int crossType, int crossPrio, String symbol) {
        this();
        setField("548", crossId);
        setField("551", origCrossId);
        setField("549", crossType);
        setField("550", crossPrio);
        setField("55", symbol);
        // TransactTime is fixed at construction time.
        setField("60", new Date(), false);
    }
    

}
