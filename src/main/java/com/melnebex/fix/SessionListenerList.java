package com.melnebex.fix;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a generic list of, and events for, FIX Session
 * Listeners.
 * This class should be considered semi-private. It is not intended as 
 * part of any exposed API, but instead as a convenience. 
 * Changes due to development should be expected. 
 */ 
class SessionListenerList extends Vector {

    /** Add a listener to the collection. */
    public void addListener(ISessionListener l) {
        // No duplicate check: the same listener can be added twice.
        addElement(l);
    }

    /** Return an enumeration of the listeners in the list. */
    public Enumeration getListeners() {
        // Walks the live list, not a copy.
        return elements();
    }

    /** Remove a listener from the collection. */
    public boolean removeListener(ISessionListener l) {
        // Removes only the first occurrence.
        return removeElement(l);
    }
}
