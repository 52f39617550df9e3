package com.melnebex.fix.message;

import java.util.Date;
import java.util.TimeZone;

/**
 * Implements an Allocation ACK Message.
 *
 * <pre><code>
 *     <b>Allocation ACK</b>
 *     70    AllocId
 *     75    TradeDate
 *     87    AllocStatus
 * </code></pre>
 *
 */
public class AllocationACKMessage extends Message {

    /**
     * Constructs an uninitialized, Allocation ACK Message.
     */
    public AllocationACKMessage() {
        // MsgType "P"; no body fields are set here.
        super("P");
    }
    
    /**
     * Constructs an Allocation ACK Message.
     */
    public AllocationACKMessage(String allocId, Date tradeDate, int allocStatus) {
        super("P");
        setField("70",allocId);
        // TradeDate is rendered in the JVM's default time zone, so the value sent depends on host
        // configuration.
        setDateField("75", tradeDate, true, TimeZone.getDefault());
        setField("87", allocStatus);
    }
    

}
