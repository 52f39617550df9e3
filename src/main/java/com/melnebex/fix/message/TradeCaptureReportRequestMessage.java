package com.melnebex.fix.message;

/**
 * An abstraction of a Trade Report Request Message
 */
public class TradeCaptureReportRequestMessage extends Message
{
	public TradeCaptureReportRequestMessage()
	{
		super("AD");
	}

	/**
	 * Constructor for a Trade Capture Report Request Message with the 
	 * required fields.
	 * <p/>
	 * @param trdRptID report ID
	 * @param trdReqTyp report type
	 */
	public TradeCaptureReportRequestMessage(String trdRptID, int trdReqTyp)
	{
		this();
	
		setField("568", trdRptID);
		// trdReqTyp goes in through the int form of setField, while the ID in field 568 goes in as
		// a String.
		setField("569", trdReqTyp);
	}
}
