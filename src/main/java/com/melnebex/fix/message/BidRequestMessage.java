package com.melnebex.fix.message;

/**
 * Implements a Bid Request Message.
 * <p>The body fields are as follows:</p>
 * <pre><code>
 *  391 BidId
 *  374 BidRequestTransType
 *  393 TotNoRelatedSym
 *  394 BidType
 *  418 TradeType
 *  419 BasisPxType
 * </code></pre>
 *
 */
public class BidRequestMessage extends Message {

    /**
     * Constructs an uninitialized, Bid Request Message.
     */
    public BidRequestMessage() {
        super("k");
    }
    
    /**
     * The parameters map to tags in declaration order; note totalNumSecurities fills
     * TotNoRelatedSym (393).
     */
    public BidRequestMessage(String bidId, 
                             String bidRequestTransType, 
                             int totalNumSecurities, 
                             int bidType, 
                             String tradeType,
                             String basisPxType) {
        
        super("k");
        setField("391", bidId);
        setField("374", bidRequestTransType);
        // Written as an int count of related symbols.
        setField("393", totalNumSecurities);
        setField("394", bidType);
        setField("418", tradeType);
        setField("419", basisPxType);
    }
}
