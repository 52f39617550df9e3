package com.melnebex.fix.message;

/**
 * An abstraction of a Trade Report Ack Message
 */
public class TradeCaptureReportAckMessage extends Message
{
	public TradeCaptureReportAckMessage()
	{
		super("AR");
	}

	/**
	 * Constructor for a Trade Capture Report Ack Message with the 
	 * required fields.
	 * <p/>
	 * @param trdRptID report ID
	 * @param execTyp execution type
	 */
	public TradeCaptureReportAckMessage(String trdRptID, String execTyp)
	{
		// this() sets the AR type in one place before the report ID and exec type are added.
		this();
	
		setField("571", trdRptID);
		setField("150", execTyp);
	}
	
}
