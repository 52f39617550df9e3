package com.melnebex.fix.message;

/**
 * An IOIMessage is a subclass of Message, it is used to construct FIX
 * IOIMessages.
 *
 * @see Message
 */
public class IOIMessage extends Message {
/**
* Creates a new IOIMessage, MsgType(35) = 6
*/
	public IOIMessage() {
		super("6");
	}
	
	/**
	* Creates a new IOIMessage, MsgType(35) = 6, from parameters
	* @param ioiID IOIID(23)
	* @param ioiTransType IOITransType(28)
	* @param ioiSide Side(54)
	* @param ioiShares IOIShares(27)
	*/	
	public IOIMessage(String ioiID, String ioiTransType, String ioiSide, String ioiShares) {
		// Shares are passed on as the caller's string, with no number check.
		super("6");
		setField("23", ioiID);
		setField("28", ioiTransType);
		setField("54", ioiSide);
		setField("27", ioiShares);

	}	
	/**
	* Creates a new IOIMessage, MsgType(35) = 6, from parameters
	* @param ioiID IOIID(23)
	* @param ioiTransType IOITransType(28)
	* @param ioiSide Side(54)
	* @param ioiShares IOIShares(27)
	*/	
	public IOIMessage(String ioiID, String ioiTransType, String ioiSide, int ioiShares) {
		// The int overload formats with Integer.toString, e.g. 500 becomes "500".
		this(ioiID, ioiTransType, ioiSide, Integer.toString(ioiShares));

	}	
	
}
