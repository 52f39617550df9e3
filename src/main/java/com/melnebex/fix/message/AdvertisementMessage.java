package com.melnebex.fix.message;

/**
 * Implements an Advertisement Message.
 *
 * <pre><code>
 *     <b>Advertisement</b>
 *     2      AdvId
 *     5      AdvTransType
 *    55      Symbol
 *     4      AdvSide
 *    53      Shares
 *     </code></pre>
 *
 */
public class AdvertisementMessage extends Message {

    /**
     * Constructs an uninitialized, Advertisement Message.
     */
    public AdvertisementMessage() {
        // MsgType "7"; no body fields are set, so callers must add AdvId and the others before
        // sending.
        super("7");
    }
    
    public AdvertisementMessage(String advId, String advTransType, String symbol, String advSide, int shares) {
        super("7");
        setField("2", advId);
        setField("5", advTransType);
        setField("55", symbol);
        setField("4", advSide);
        // Shares is written from an int, so fractional share counts cannot be expressed through
        // this constructor.
        setField("53", shares);
    }
}
