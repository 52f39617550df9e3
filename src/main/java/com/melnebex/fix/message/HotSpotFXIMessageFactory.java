package com.melnebex.fix.message;

import java.util.Properties;

/**
 * Adds OnBehalfOfSubID(116) to every message created by type.
 */
public class HotSpotFXIMessageFactory extends UsernameAndPasswordMessageFactory {

    /**
    * Attribute name for <code>onBehalfOfSubID</code>
    */
	public static final String ATTRIBUTE_ONBEHALBOFSUBID = "onBehalfOfSubID";
	
	private String onBehalfOfSubID = null;

/**
* Creates a new instance of HotSpotFXIMessageFactory with values provided for <code>senderCompID</code> and <code>targetCompID</code>
* @param senderCompID Value to be assigned <code>senderCompID</code>.
* @param targetCompID Value to be assigned <code>targetCompID</code>.
* @param onBehalfOfSubID Value to be assigned <code>onBehalfOfSubID</code>
*/
	public HotSpotFXIMessageFactory(String senderCompID, String targetCompID, String onBehalfOfSubID) {
		super(senderCompID, targetCompID);
		setOnBehalfOfSubID(onBehalfOfSubID);
	}
	
/**
* Creates a new instance of HotSpotFXIMessageFactory using the provided Properties
* @param attributes Properties object to create instance from
* @throws Exception if <code>onBehalfOfSubID</code> is missing from the Properties passed
*/
	public HotSpotFXIMessageFactory(Properties attributes) throws Exception {
		super(attributes);
		
		// Property key is "onBehalfOfSubID".
		String obsid = attributes.getProperty(ATTRIBUTE_ONBEHALBOFSUBID);
		
		// A missing property fails construction, but an empty value is accepted. The
		// three-argument constructor does no such check and accepts null.
		if (obsid == null) {
			throw new Exception("Missing attribute: " + ATTRIBUTE_ONBEHALBOFSUBID);
		}
		
		setOnBehalfOfSubID(obsid);
	}

    /**
    * Retrieves OnBehalfOfSubID
    * @return if <code>null</code> then it was not set
    */
	public String getOnBehalfOfSubID() {
		return onBehalfOfSubID;
	}
	 
	/**
	 * Sets the onBehalfOfSubID that will be use for all messages this factory creates
	 * @param onBehalfOfSubID 
	 */
	public void setOnBehalfOfSubID(String onBehalfOfSubID) {
		this.onBehalfOfSubID = onBehalfOfSubID;
	}
	
	/**
	 * In addition to the normal fields set, <code>onBehalfOfSubID</code> (116) is set.
	 */
	public Message createMessage(String type) {
		Message message = super.createMessage(type);
		// Added after the parent factory has built the message, whatever the message type.
		message.setField("116", this.getOnBehalfOfSubID());
		return message;
	}

}
