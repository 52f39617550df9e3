package com.melnebex.fix.util;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;

import java.util.Iterator;
import java.util.Map;

/**
 ************************************************************************************************************
 * This is a class that can determine whether two party objects match.  It allows for the
 * fact that either property value in either object might be specified since they are
 * optional.  So anyone without a specified value for the property of interest is considered 
 * a match.  The CompIdOnlyPartyMatcher goes even futher to only check Comp Ids for matches.
 * 
 ************************************************************************************************************
 */
public class LooseConnectionPointMatcher implements IConnectionPointMatcher {

    /**
     ********************************************************************************************************
     * This is a method that can determine if two IConnectionPoint objects match.
     *
     * @param p1 an IConnectionPoint object
     * @param p2 an IConnectionPoint object
     *
     * @return true if the two IConnectionPoint objects match; false if not.
     ********************************************************************************************************
     */
    public boolean match(IConnectionPoint p1, IConnectionPoint p2) {
        
        // Stays false unless both points are non-null, so a null on either side never matches.
        boolean matches = false;
        
        if ((p1 != null) && (p2 != null)) {
        
            // Equal points match at once, without looking at their parties.
            if (p1.equals(p2)) {
                matches = true;
            } else {
                IParty ourParty1 = p1.getOurParty();
                IParty externalParty1 = p1.getExternalParty();
                        
                IParty ourParty2 = p2.getOurParty();
                IParty externalParty2 = p2.getExternalParty();
                
                // Our party is compared only with our party and external only with external; both
                // pairs must match.
                CompIdOnlyPartyMatcher pMatcher = new CompIdOnlyPartyMatcher();

                matches = (pMatcher.matches(ourParty1, ourParty2) && 
                        pMatcher.matches(externalParty1, externalParty2));
            }
        }
        
        return matches;
    }
    
    /**
     ********************************************************************************************************
     * This looks to see if the passed in map contains a key entry for the object.  If not, it looks through all
     * the other keys for a 'loose' match
     * @param traderData a Map, which must be key'd off of IConnectionPoint objects
     * @param cp a IConnectionPoint object
     * @return the object in the map if found (null if not)
     ********************************************************************************************************
     */
    public Object getObjectFromMapByConnectionPoint(Map traderData, IConnectionPoint cp)
    {
        Object foundData = null;
        
        // Locks the map so the exact lookup and the key scan see one state; this only holds
        // against other code that also synchronizes on this same map.
        synchronized(traderData)
        {
	        // A key that maps to a null value also falls through to the loose search.
	        foundData = traderData.get(cp);
	        if (foundData == null)
	        {
	            // This class has no fields, so a fresh instance behaves the same as this one.
	            LooseConnectionPointMatcher cpMatcher = new LooseConnectionPointMatcher();
	 	        Iterator i = traderData.keySet().iterator();
	 	        boolean foundKey = false;
	 	        IConnectionPoint possibleCP;
	 	        // Stops at the first loose match; when several keys match, which one wins depends
	 	        // on the map's iteration order.
	 	        while(i.hasNext() && (foundKey == false))
	 	        {
	 	            // Every key must be an IConnectionPoint, or this cast throws
	 	            // ClassCastException.
	 	            possibleCP = (IConnectionPoint)i.next();
	 	            if (cpMatcher.match(possibleCP, cp))
	 	            {
	 	                foundData = traderData.get(possibleCP);
	 	                foundKey = true;
	 	            }
	 	        }
	        }
        }
        return foundData;
    }
    
}
