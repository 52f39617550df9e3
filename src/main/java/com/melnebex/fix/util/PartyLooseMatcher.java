package com.melnebex.fix.util;

import com.melnebex.fix.IParty;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Properties;

/**
 ************************************************************************************************************
 * This is a class that can determine whether two party objects match.  It allows for the
 * fact that either property value in either object might be specified since they are
 * optional.  So anyone without a specified value for the property of interest is considered 
 * a match.  
 * 
 ************************************************************************************************************
 */
public class PartyLooseMatcher {
    
    /**
     * One logger is shared by all instances.
     */
    private static ILogger logger_ = LoggerManager.getLogger(PartyLooseMatcher.class);

    /**
     ********************************************************************************************************
     * This is a method that can determine if two IParty objects match.
     *
     * @param p1 an IParty object
     * @param p2 an IParty object
     *
     * @return true if the two IParty objects match; false if not.
     ********************************************************************************************************
     */
    public boolean matches(IParty p1, IParty p2) {
        // The guard avoids building the message string when debug logging is off.
        if (logger_.isDebugEnabled()) logger_.debug("matches(" + p1 + ", " + p2 + ") called");
        // A null party on either side counts as a match.
        boolean answer = true;
        
        if ((p1 != null) && (p2 != null))
        {
            // Both parties must return non-null ID properties, or the lookups below throw
            // NullPointerException.
            Properties props = p1.getIDProperties();
            
            String compid1 = props.getProperty("compid");
            String subid1  = props.getProperty("subid");
            String locid1  = props.getProperty("locationid");
            
            props = p2.getIDProperties();
            
            String compid2 = props.getProperty("compid");
            String subid2  = props.getProperty("subid");
            String locid2  = props.getProperty("locationid");
            
            // Each of compid, subid and locationid is compared only where both sides set it:
            // compid "a" against an unset compid matches, while locationid "c" against "d" fails
            // the whole party.
            answer = (matches(compid1, compid2) && matches(subid1, subid2) && matches(locid1, locid2));    
        }
        
        return answer;
    }

    /**
     ********************************************************************************************************
     * This is a method that can allow for null values.
     *
     * @param s1 a String object
     * @param s2 a String object
     *
     * @return true if the two strings match; false if not.  This method allows for either one or both values 
     *  to be null.
     ********************************************************************************************************
     */
    private boolean matches(String s1, String s2)
    {
        if (logger_.isDebugEnabled()) logger_.debug("matches(" + s1 + ", " + s2 + ") called");
        boolean answer = true;

        // Only null is a wildcard; an empty string is a real value, so "" against "x" does not
        // match.
        if ((s1 != null) && (s2 != null))
        {
            answer = s1.equals(s2);
        }
        
        return answer;
    }
}
