package com.melnebex.fix.util;

import com.melnebex.fix.IConnectionPoint;

import java.util.Map;

/**
 * Default implementation of the connection point matcher.
 * Simply performs the equals match.
 *
 *
 */

public class DefaultConnectionPointMatcher implements IConnectionPointMatcher {


    // Methods

    public boolean match(IConnectionPoint cp1, IConnectionPoint cp2) {
        // A null first point never matches, not even a null second one.
        return cp1 != null && cp1.equals(cp2);
    }

    public Object getObjectFromMapByConnectionPoint(Map m, IConnectionPoint cp) {
        // Locks the map itself, serializing with other code that synchronizes on it.
        synchronized (m) {
            return m.get(cp);
        }
    }
}
