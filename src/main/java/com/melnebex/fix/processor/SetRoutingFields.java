package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

/**
 * <p>
 * This class sets the target and sender IDs on messages being routed through it.
 * The IDs it sets (attributes) are:<br>
 * <dl>
 * <dt>targetCompID</dt>
 * <dd>The TargetCompID to set</dd>
 * <dt>targetSubID</dt>
 * <dd>The TargetSubID to set</dd>
 * <dt>targetLocationID</dt>
 * <dd>The TargetLocationID to set</dd>
 * <dt>senderCompID</dt>
 * <dd>The SenderCompID to set</dd>
 * <dt>senderSubID</dt>
 * <dd>The SenderSubID to set</dd>
 * <dt>senderLocationID</dt>
 * <dd>The SenderLocationID to set</dd>
 * </dl>
 * Existing field values are overwritten. When a CompID is configured, a SubID or
 * LocationID that is not configured is removed from the message.
 * </p>
 * 
 */
public class SetRoutingFields extends FIXSourceListenerBase
{
    /**
     * the TargetCompID to set
     */
    public static final String TARGET_COMP_ID = "targetCompID";
    /**
     * the TargetSubID to set
     */
    public static final String TARGET_SUB_ID = "targetSubID";
    /**
     * the TargetLocationID to set
     */
    public static final String TARGET_LOCATION_ID = "targetLocationID";
    /**
     * the SenderCompID to set
     */
    public static final String SENDER_COMP_ID = "senderCompID";
    /**
     * the SenderSubID to set
     */
    public static final String SENDER_SUB_ID = "senderSubID";
    /**
     * the SenderLocationID to set
     */
    public static final String SENDER_LOCATION_ID = "senderLocationID";
    private String targetCompID;
    private String targetSubID;
    private String targetLocationID;
    private String senderCompID;
    private String senderSubID;
    private String senderLocationID;

    /**
     * Open and get attributes
     */
    public boolean openComponent() throws Exception
    {
        // Attributes are read only at open; changes take effect on the next open.
        targetCompID = (String) getAttribute(TARGET_COMP_ID);
        targetSubID = (String) getAttribute(TARGET_SUB_ID);
        targetLocationID = (String) getAttribute(TARGET_LOCATION_ID);
        senderCompID = (String) getAttribute(SENDER_COMP_ID);
        senderSubID = (String) getAttribute(SENDER_SUB_ID);
        senderLocationID = (String) getAttribute(SENDER_LOCATION_ID);
        return super.openComponent();
    }

    /**
     * Add routing fields.
     */
    private void addRoutingFields(Message message) throws Exception
    {
        // Sub and location IDs are touched only when the CompID is configured; without a target
        // CompID, tags 56, 57 and 143 are left as they are even if targetSubID is set.
        if( targetCompID != null )
        {
	        message.setField("56", targetCompID);
	        if( targetSubID == null )
	        {
	            // An unconfigured SubID (57) or LocationID (143) is removed so an old value cannot
	            // pair with the new TargetCompID (56).
	            message.removeField("57");
	        }
	        else
	        {
	            message.setField("57", targetSubID);
	        }
	        if( targetLocationID == null )
	        {
	            message.removeField("143");
	        }
	        else
	        {
	            message.setField("143", targetLocationID);
	        }
        }
        // The sender side follows the same rule with tags 49, 50 and 142.
        if( senderCompID != null )
        {
	        message.setField("49", senderCompID);
	        if( senderSubID == null )
	        {
	            message.removeField("50");
	        }
	        else
	        {
	            message.setField("50", senderSubID);
	        }
	        if( senderLocationID == null )
	        {
	            message.removeField("142");
	        }
	        else
	        {
	            message.setField("142", senderLocationID);
	        }
        }
    }

    /**
     * Set routing tags.
     */
    public void onMessageFromFix(MessageEvent event, Message message)
            throws Exception
    {
        // Both directions get the same values; sender and target are not swapped for inbound
        // messages.
        addRoutingFields(message);
    }

    /**
     * Set routing tags.
     */
    public void onMessageToFix(MessageEvent event, Message message)
            throws Exception
    {
        addRoutingFields(message);
    }
}
