package com.melnebex.fix.processor;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Party;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * <p>Helper to manage and resolve registered FIXSources</p>
 * 
 */
public class SharedFixSourceHelper implements ISharedFixSource
{
    private Map connPtToFixSrc = new HashMap();
    private MultiMap extPtyToFixSrc = new MultiHashMap();    
    private MultiMap ourPtyToFixSrc = new MultiHashMap();
    
    /**
     * Zero-length array used only as the element type for toArray.
     */
    private IFIXSource[] fixSrcType = new IFIXSource[0];
    
    private ILogger logger = LoggerManager.getLogger(SharedFixSourceHelper.class);
    
    /**
     * Fire message based on routing information in message.
     * @param message the message in question.
     * @throws MessageException if unable to resolve routing details.
     * @throws Exception if exception firing event or accessing field values.
     */
    public void fireMessage(Message message) throws MessageException, Exception
    {
        IConnectionPoint connPt = getConnectionPoint(message);
        IFIXSource fixSource = getSource(connPt);
        // An unresolved source is an error here, whereas getSource only returns null.
        if( fixSource != null )
        {
        	fixSource.fireMessage(message);
        }
        else
        {
            throw new MessageException(615, "SharedFixSourceHelper.fireMessage: No listener for connection point: Target=" + message.getTargetParty() + ", Sender=" + message.getSenderParty(), message, null);
        }
    }
    
    /**
     * Create a connection point from the routing fields of a message.
     * @param message the message as input.
     * @return an IConnectionPoint encapsulation the connection point of a 
     *     given input message.
     * @throws MessageException if unable to resolve routing details.
     */
    public IConnectionPoint getConnectionPoint(Message message) throws MessageException
    {
        // Our party comes from the target fields (56, 57, 143) and the external party from the
        // sender fields (49, 50, 142), matching a message received from the external side.
        String ourCompID = getValue(message, 56, true);
        String ourSubID = getValue(message, 57, false);
        String ourLocation = getValue(message, 143, false);
        String extCompID = getValue(message, 49, true);
        String extSubID = getValue(message, 50, false);
        String extLocation = getValue(message, 142, false);
        Party ourParty = new Party(ourCompID, ourSubID, ourLocation);
        Party extParty = new Party(extCompID, extSubID, extLocation);
        return new ConnectionPoint(ourParty, extParty);
    }
    
    /**
     * Get value for field. A required field with the value "0" is treated as absent.
     * @param field the field whose value is to be obtained.
     * @param message The message whose field value is to be
     *     obtained.
     * @param required Is the specified field required by the 
     *     context?
     */
    private String getValue(Message message, int field, boolean required)
        throws MessageException
    {
        String result = message.getStringFieldValue(field);
        if( required )
        {
            // Only the CompIDs are required; a "0" there becomes null, so e.g. 56=0 leaves our
            // party without a CompID and getSource uses its relaxed matching.
            if( result != null && result.equals("0") )
            {
                // don't bang out all together - treat this as a null value
                // for the particular field in the context of mandatory
                result = null;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IFIXSource getSource(IConnectionPoint connectionPoint)
	{
		IParty externalParty = connectionPoint.getExternalParty();
		// Both flags test only whether the party has a CompID.
		boolean hasExternalSubID = ((externalParty.getIDProperties().getProperty("compid") != null));
		IParty ourParty = connectionPoint.getOurParty();
		boolean ourHasValidSubID = ((ourParty.getIDProperties().getProperty("compid") != null));

		// when no ids are provided to establish the connection point and 
		// only one source is registered we match on the only source available
    	if( !hasExternalSubID && !ourHasValidSubID)
    	{
	        // The count is of connection points, not sources: one source registered on two points
	        // gives 2 and fails here.
	        if( connPtToFixSrc.size() == 1 )
	        {
	            if( logger.isDebugEnabled() )
	            {
	                logger.debug("Matched single listener as no IDs specified");
	            }
	            return (IFIXSource)connPtToFixSrc.values().toArray(fixSrcType)[0];
	        }
	        else
	        {
	            logger.error("Failed to find listener: Must be exactly one listener when no IDs specified");
	            return null;
	        }
    	}    	

		// we generally match if a connection point is already registered
    	IFIXSource fixSource = (IFIXSource)connPtToFixSrc.get(connectionPoint);
    	if( fixSource != null )
    	{
            if( logger.isDebugEnabled() )
            {
                logger.debug("Matched listener by exact connection point");
            }
            return fixSource;
    	}
    	// Past an exact miss, the party lookups need an external CompID.
    	if( !hasExternalSubID )
    	{
            logger.error("Failed to find listener: Sender IDs required in this context");
            return null;
    	}
    	
        // try the external party with and without sub id
        Collection coll = matchFixSourcesByParty(extPtyToFixSrc, externalParty);
        if( coll == null || coll.size() == 0 )
        {
            logger.error("Failed to find listener: No matching Target IDs");
            return null;
        }
        // With our CompID present, the result must be the one source found in both the external
        // and our-party matches; two distinct sources are ambiguous.
        if( ourHasValidSubID )
        {
            Collection subset = null;
            if( ourHasValidSubID )
            {
                subset = matchFixSourcesByParty(ourPtyToFixSrc, ourParty);
                if( subset == null || subset.size() == 0 )
                {
                    logger.error("Failed to find listener: No matching Sender IDs");
                    return null;
                }
            }
            fixSource = null;
            Iterator iter = coll.iterator();
            while( iter.hasNext() )
            {
                IFIXSource source = (IFIXSource)iter.next();
                // Sources are compared by identity, so the same source listed twice still counts
                // as one.
                if( subset.contains(source) )
                {
                    if( fixSource == null )
                    {
                        fixSource = source;
                    }
                    else if( fixSource != source )
                    {
                        // ambiguous
                        logger.error("Failed to find listener: Ambigous Target and/or Sender IDs");
                        return null;
                    }
                }
            }
            if( fixSource != null )
            {
                if( logger.isDebugEnabled() )
                {
                    logger.debug("Matched on multiple but unambiguous Target and Sender IDs");
                }
            }
            else
            {
                logger.error("Failed to find listener: No matching combinations of target and sender IDs");
            }
            return fixSource;
        }
        else
        {
	        if( coll.size() == 1 )
	        {
	            if( logger.isDebugEnabled() )
	            {
	                logger.debug("Matched on single Target ID");
	            }
	            // we have found a single candidate source
	            return (IFIXSource)coll.toArray(fixSrcType)[0];
	        }
	        // Without our CompID, every external match must be the same source; a repeated entry
	        // for one source still resolves.
	        fixSource = null;
	        Iterator iter = coll.iterator();
	        while( iter.hasNext() )
	        {
	            IFIXSource source = (IFIXSource)iter.next();
	            if( fixSource != null && fixSource != source )
	            {
	                // ambiguous
	                logger.error("Failed to find listener: Ambiguous Target ID");
	                return null;
	            }
	            fixSource = source;
	        }
            if( logger.isDebugEnabled() )
            {
                logger.debug("Matched on multiple but unambiguous Target IDs");
            }
            return fixSource;
        }
    }
    
    /**
     * Match fix sources by party with or without sub ID.
     * @param multiMap the mapping of parties to sources.
     * @param party the party used in the match.
     * @return the sources mapped to the party, to its CompID and SubID, or to its CompID alone;
     *     null or empty if none match.
     */
    private Collection matchFixSourcesByParty(MultiMap multiMap, IParty party)
    {
        // Example: a source registered for party X with CompID only is found for a lookup of X
        // with SubID S and location L at the third step.
        Collection coll = (Collection)multiMap.get(party);
        if( coll == null || coll.size() == 0)
        {
            String compID = party.getIDProperties().getProperty("compid");
            String subID = party.getIDProperties().getProperty("subid");
            coll = (Collection)multiMap.get(new Party(compID, subID));
            if( coll == null || coll.size() == 0)
            {
                coll = (Collection)multiMap.get(new Party(compID));
            }
        }
        return coll;
    }
    
    /**
     * Register the listener.
     * @param connectionPoint the connection point.
     * @param fixSource the FIX source.
     */
    public void register(IConnectionPoint connectionPoint, IFIXSource fixSource)
    {
        // The exact map holds one source per connection point, while the party maps can hold
        // several sources per party.
        connPtToFixSrc.put(connectionPoint, fixSource);
        extPtyToFixSrc.put(connectionPoint.getExternalParty(), fixSource);
        ourPtyToFixSrc.put(connectionPoint.getOurParty(), fixSource);
    }
    
    /**
     * Unregister the listener from all of its connection points.
     * @param fixSource the FIX source.
     */
    public void unregister(IFIXSource fixSource)
    {
        // Removal walks the source's own connection points, so points it does not report stay
        // registered.
        Iterator iter = fixSource.getConnectionPoints().iterator();
        IConnectionPoint connectionPoint;
        while( iter.hasNext() )
        {
            connectionPoint = (IConnectionPoint)iter.next();
            connPtToFixSrc.remove(connectionPoint);
            // remove(key, item) drops only this source's entry, leaving other sources registered for the
            // same party.
            extPtyToFixSrc.remove(connectionPoint.getExternalParty(), fixSource);
            ourPtyToFixSrc.remove(connectionPoint.getOurParty(), fixSource);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public IFIXSource[] getRegisteredSources()
    {
        // One entry per connection point, so a source on several points appears several times.
        return (IFIXSource[]) connPtToFixSrc.values().toArray(fixSrcType);
    }
}
