package com.melnebex.fix.message;

/**
 * An ListStatusMessages is a subclass of Message, it is used to construct FIX
 * ListStatusMessages.
 *
 * @see Message
 */
public class ListStatusMessage extends Message {
/**
 * Creates a new ListStatusMessage
 */
    public ListStatusMessage() {
        super("N");
    }
    /**
     * Creates a new ListStatusMessage from parameters
     * @param listID ListID(66)
	 * @param noRpts NoRpts(82)
	 * @param rptSeq RptSeq(83)
	 * @param noOrders NoOrders(73)
	 * @param clOrdID ClOrdID(11)
	 * @param cumQty CumQty(14)
	 * @param leavesQty LeavesQty(151)
	 * @param cxlQty CxlQty(84)
	 * @param avgPx AvgPx(6)
     */
	public ListStatusMessage( String listID, int noRpts, int rptSeq, int noOrders,
                                              String clOrdID, int cumQty, int leavesQty, int cxlQty, float avgPx) {
		// Every count and quantity is written as an int.
		super("N");
        setField("66", listID);
        setField("82", noRpts);
        setField("83", rptSeq);
        setField("73", noOrders);
        setField("11", clOrdID);
        setField("14", cumQty);
        setField("151", leavesQty);
        setField("84", cxlQty);
        // The price keeps the float's own decimal digits, e.g. 10.97f gives 10.97.
        setField("6", Double.parseDouble(Float.toString(avgPx)));
	}    
}
