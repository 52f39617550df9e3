/*
 * Builds an allocation message of type "J", either empty or with ten body fields set in one go
 * from constructor arguments. Integer arguments go through the integer setField overload, and the
 * trade date goes through setDateField.
 */
package com.melnebex.fix.message;

import java.util.Date;
import java.util.TimeZone;

/**
 * Implements an Allocation Message.
   <pre><code>
     <b>Allocation</b>
     70      AllocId
     71      AllocTransType
     73      NumberOfOrders
     11      ClOrdId
     54      Side
     53      OrderQuantity
     75      TradeDate
     78      NoAllocs
     79      AllocAccount
     80      AllocShares
     </code></pre>                        
 * 
 */
public class AllocationMessage extends Message {

    /**
     * Constructs an uninitialized, Allocation Message.
     */
    public AllocationMessage() {
        super("J");
    }
    
    /**
     * Each argument fills exactly one tag, in the order of the class table. No argument is checked
     * here, so nulls and zero counts are handed to setField as given.
     */
    public AllocationMessage(String allocId, String allocTransType, int numberOfOrders, String clOrdId, String side, int orderQuantity, Date tradeDate, 
            int noAllocs, String allocAccount, int allocShares) {
        super("J");
        setField("70", allocId);
        setField("71", allocTransType);
        setField("73", numberOfOrders);
        setField("11", clOrdId);
        setField("54", side);
        setField("53", orderQuantity);
        // The JVM default time zone is passed with the date, so the same Date may give a different
        // trade day on hosts set to different zones.
        setDateField("75",tradeDate,true,TimeZone.getDefault());
        setField("78", noAllocs);
        setField("79", allocAccount);
        setField("80", allocShares);
    }

}
