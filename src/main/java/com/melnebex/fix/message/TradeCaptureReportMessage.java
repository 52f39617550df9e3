package com.melnebex.fix.message;

import java.util.Date;

/**
 * An abstraction of a Trade Report Message
 */
public class TradeCaptureReportMessage extends Message
{
	public TradeCaptureReportMessage()
	{
		super("AE");
	}

	/**
	 * Constructor for a Trade Capture Report Message with the 
	 * required fields.
	 * <p/>
	 * @param trdRptID report ID
	 * @param execTyp execution type
	 */
	public TradeCaptureReportMessage(String trdRptID, String execTyp, boolean previouslyReported, String symbol, double quantity, double price, Date tradeDate, Date transactTime)
	{
		this();
	
		setField("571", trdRptID);
		setField("150", execTyp);
		setField("570", previouslyReported);
		setField("55", symbol);
		setField("32", quantity);
		setField("31", price);
		// The two date fields pass different third arguments: true for field 75 and false for
		// field 60. Keep each with its field.
		setField("75", tradeDate, true);
		setField("60", transactTime, false);
	}
}
