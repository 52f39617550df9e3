package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.cluster.persistence.ListOnDistributedPersistedArray;
import com.melnebex.util.data.NameValue;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class is used to map reject sequence numbers from a given peer application to the original
 * sequence numbers of those messages sent by our application.
 * </p>
 * <p>
 * RefSeqNums present on reject and business reject messages received from FIX are mapped back
 * to the sequence number the message had before it was forwarded to FIX.
 * </p>
 *  <p>
 * Attributes:<br>
 * <dl>
 * <dt>fileName</dt><dd>This attribute names the persisted list of sequence number pairs:
 * Refseqnum=OriginalSeqNum. Without it the mapping is kept in memory only.</dd>
 * <dt>forwardOnRejectMappingFailure</dt><dd>This attribute tells the class if a reject 
 * should still be forwarded if no mapping exists? The default value is true.</dd>
 * <dt>hideUnmappedRefseqnums</dt><dd>This attribute tells the class if an unmapped refseqnum should be hidden
 * from the application by setting it to 0. The default value is true.</dd>
 * </dl>
 * </p>
 * 
 */
public class RejectMapper extends FIXSourceListenerBase
{
	// Attribute names
    /**
     * forwardOnRejectMappingFailure
     */
    public static final String ATTRIBUTE_FORWARD_ON_REJECT_MAPPING_FAILURE = "forwardOnRejectMappingFailure";
    /**
     * hideUnmappedRefseqnums
     */
    public static final String ATTRIBUTE_HIDE_UNMAPPED_REFSEQNUMS = "hideUnmappedRefseqnums";
	/**
	 * fileName
	 */
	public static final String ATTRIBUTE_FILE_NAME = "fileName";
	
    /**
     * Logger.
     */
    private static ILogger logger_ = LoggerManager.getLogger(RejectMapper.class);

    /**
     * Map of RefSeqNum's to original MsgSeqNum's
     */
    private Map seqNumMap_;
    
    /**
     * The recovery log for the RefSeqNum/MsgSeqNum map.
     */
    private List seqNumMapRecoveryLog_;
    
	/**
	 * Should we forward if no mapping exists?
	 */
	private boolean forwardOnMappingFailure_;
	
	/**
	 * Should we blank the RefSeqNums of rejects that cannot be mapped to the original send.
	 */
	private boolean hideUnmappedSeqNums_;
	
    /**
     * New object.
     */
    public RejectMapper()
    {
        super();
        if( logger_.isDebugEnabled() )
        {
            logger_.debug("<init>() called");
        }
        // Hashtable's own locking covers the lookups and clears that run outside the synchronized
        // addSeqNumMapping.
        seqNumMap_ = new Hashtable();
        // events are forwarded explicitly by this listener
        setAutoForwarding(false);
    }

    /**
     * Open recovery log and configure atributes.
     */
    public boolean openComponent() throws Exception
    {
        if( logger_.isDebugEnabled() )
        {
            logger_.debug("openComponent() called");
        }
        // A second open returns early, so the map is not reloaded and the attributes are not
        // reread.
        if( isComponentOpen() )
        {
            return true;
        }
        String fileName = (String)getAttribute(ATTRIBUTE_FILE_NAME);
        // Without a file name, mappings live only in memory and are dropped on each open.
        if( fileName == null )
        {
            // no persistance... just clear the in memory map
            seqNumMap_.clear();
        }
        else
        {
        	// create a persistant recovery log
            seqNumMapRecoveryLog_ = new ListOnDistributedPersistedArray(fileName);
	        // Replays the log in order; a later pair for the same RefSeqNum overwrites an earlier
	        // one, e.g. 5=12 then 5=20 leaves 5 mapped to 20.
	        Iterator iter = seqNumMapRecoveryLog_.iterator();
	        NameValue pair;
	        while( iter.hasNext() )
	        {
	            pair = (NameValue) iter.next();
	            seqNumMap_.put(pair.getName(), pair.getValue());
	        }
        }
        // Both flags default to true when the attribute is absent.
        forwardOnMappingFailure_ = AttributeUtility.getBooleanAttribute(ATTRIBUTE_FORWARD_ON_REJECT_MAPPING_FAILURE, this, true);
        hideUnmappedSeqNums_ = AttributeUtility.getBooleanAttribute(ATTRIBUTE_HIDE_UNMAPPED_REFSEQNUMS, this, true);
        return super.openComponent();
    }
    /**
     * Add a new "refseqnum=originalSeqNum" mapping to the map.
     * @param refSeqNum the sequence number of the sent message.
     * @param originalSeqNum the sequence number of the source application message.
     */
    private synchronized void addSeqNumMapping(String refSeqNum, String originalSeqNum)
    {
        seqNumMap_.put(refSeqNum, originalSeqNum);
        // The pair is also logged so openComponent can rebuild the map from the file.
        if( seqNumMapRecoveryLog_ != null )
        {
            seqNumMapRecoveryLog_.add(new NameValue(refSeqNum, originalSeqNum));
        }
    }

    /**
     * Is this a session level message other than a reject?
     * @param msgType the message type.
     * @return TRUE if the message type is "logon/logout ... Etc"
     */
    private boolean isSessionMessage(String msgType)
    {
        // FIX session types Logon (A), Logout (5), Heartbeat (0), TestRequest (1), SequenceReset
        // (4) and ResendRequest (2); Reject (3) is not among them, so outbound rejects are mapped
        // too.
        return ("A".equals(msgType) || "5".equals(msgType) || "0".equals(msgType) || "1".equals(msgType)
                || "4".equals(msgType) || "2".equals(msgType));
    }
    
    /**
     * Is this a candidate for mapping. Only look at rejects at this stage.
     * @param rejectMsg the reject message in question.
     * @return TRUE if this is a reject or business reject that did not reject a session message
     * @throws Exception if an exception accessing the msg field vals.
     */
    private boolean isSeqNumMapCandidate( Message rejectMsg) throws Exception
    {
    	String msgType = rejectMsg.getMsgType();
		// Candidates are Reject (3) and BusinessMessageReject (j) whose RefMsgType (372) is not a
		// session type; a missing 372 still counts as a candidate.
		return (("3".equals(msgType) || "j".equals(msgType)) &&
		        !isSessionMessage(rejectMsg.getStringFieldValue("372")));
    }

    /**
     * {@inheritDoc}
     */    
    public void onMessageFromFix(MessageEvent event, Message message)
        throws Exception
    {
        if (logger_.isDebugEnabled())
        {
            logger_.debug("onMessageFromFix(" + event + ", " + message.toString(false)
                    + ") called");
        }
        // Auto-forwarding is off, so every path here must call forwardEvent or the event is
        // dropped.
        if( isSeqNumMapCandidate(message) )
	    {
	    	// perform seq number look up and forward depending on configuration
	    	boolean success;
	    	try
	        {
			    String refSeqNum = message.getStringFieldValue("45");
			    if( refSeqNum == null )
			    {
			        // this should never happen - treat as bad data
			        throw new Exception("RefSeqNum not found.");
			    }
	            // now map
	            String origSeqNum = (String)seqNumMap_.get(refSeqNum);
	            // Example: with 7 mapped to 3, a reject carrying RefSeqNum 7 is forwarded with
	            // RefSeqNum 3.
	            if( origSeqNum == null )
	            {
	                throw new Exception("RefSeqNum is not mapped to an original. RefSeqNum: "
	                                    + refSeqNum);
	            }
                // replace
                message.setField("45", origSeqNum );
	            success = true;
	        }
		    catch( Exception e )
	        {
                // mapping failed
			    if( logger_.isDebugEnabled() )
			    {
			        logger_.debug("Error mapping reject sequence number.", e);
			    }
			    success = false;
	            // With the defaults an unmapped reject is forwarded with RefSeqNum 0; a missing
	            // RefSeqNum is handled the same way.
	            if( hideUnmappedSeqNums_ )
	            {
	                // zero the RefSeqNum so the old msg number is not returned.
	                message.setField("45", 0);
	            }
	        }
		    // When forwardOnRejectMappingFailure is false an unmappable reject is dropped here.
		    if( success || forwardOnMappingFailure_ )
		    {
	            forwardEvent(event);
            }
	    }
	    else
	    {
	        // just forward
	        forwardEvent(event);
	    }
    }

    /**
     * {@inheritDoc}
     */    
    public void onMessageToFix(MessageEvent event, Message message) throws Exception
    {
        if (logger_.isDebugEnabled())
        {
            logger_.debug("onMessageToFix(" + event + ", "
                          + message.toString(false) + ") called");
        }
        // Update our sequence number map.
        if( isSessionMessage( message.getMsgType() ) )
        {
            // session messages are not mapped
            forwardEvent(event);
        }
        else
        {
	        // MsgSeqNum (34) is read before forwarding and again after; if forwarding renumbers
	        // the message, the map keys the number FIX sees to the number the application used.
	        // Reading both before forwarding would map each number to itself.
	        String newSeqNum = message.getStringFieldValue("34");
	        // forward first, then add the mapping
	        forwardEvent(event);
	        addSeqNumMapping(message.getStringFieldValue("34"), newSeqNum);
        }
    }

    /**
     * {@inheritDoc}
     */    
	public void onReset(MessageEvent event) throws Exception
	{
        if (logger_.isDebugEnabled())
        {
            logger_.debug("onReset(" + event + ") called");
        }
	    // a reset discards all known mappings
        seqNumMap_.clear();
        // The persisted log is cleared too, so a reopen after a reset does not restore old pairs.
        if( seqNumMapRecoveryLog_ != null )
        {
            seqNumMapRecoveryLog_.clear();
        }
        // pass the reset on
        forwardEvent(event);
    }
}
