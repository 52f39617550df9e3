package com.melnebex.fix.util;

import com.melnebex.fix.IParty;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

/**
 * Matches Party when only the compid is checked.
 *
 *
 */

public class CompIdOnlyPartyMatcher {


    // Fields
    private static ILogger logger_ = LoggerManager.getLogger(CompIdOnlyPartyMatcher.class);
    

    // Methods

    /**
     * Parties match when either is missing or their compids match.
     */
    public boolean matches(IParty p1, IParty p2) {
        // A missing party on either side counts as a match, so only two present parties can fail
        // to match.
        if (p1 == null || p2 == null) {
            return true;
        }
        
        return matches(p1.getIDProperties().getProperty("compid"), p2.getIDProperties().getProperty("compid"));
    }
    
    private boolean matches(String compID1, String compID2) {
        if (logger_.isDebugEnabled())
            logger_.debug("matches("+compID1+", "+compID2+") called");

        // a missing compid matches anything
        if (compID1 == null || compID2 == null) return true;
        // Both compids are present here, and the comparison is exact and case-sensitive.
        return compID1.equals(compID2);
    }
}
