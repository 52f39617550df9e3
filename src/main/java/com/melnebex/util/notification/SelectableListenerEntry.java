/*
 * Holds one listener registration: the listener, an optional selector, and the exclusive and
 * remove-on-exception flags, each with a plain getter and setter. The shorter constructors chain
 * down, defaulting exclusive to false, remove-on-exception to true and the selector to null.
 */
package com.melnebex.util.notification;

import java.io.Serializable;
import java.util.EventListener;

public class SelectableListenerEntry implements ISelectableListenerEntry, Serializable {
    private ISelector selector;
    private EventListener listener;
    private boolean exclusive;
    private boolean removeOnException;

    /**
     * Each value is stored through its setter, so a subclass that overrides a setter also sees the
     * constructor's values.
     */
    public SelectableListenerEntry(ISelector selector, EventListener listener, boolean exclusive,
            boolean removeOnException) {
        setExclusive(exclusive);
        setListener(listener);
        setRemoveOnException(removeOnException);
        setSelector(selector);
    }

    public SelectableListenerEntry(ISelector selector, EventListener listener) {
        this(selector, listener, false, true);
    }

    public SelectableListenerEntry(EventListener listener) {
        this(null, listener);
    }

    public EventListener getListener() {
        return listener;
    }

    public ISelector getSelector() {
        return selector;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public boolean isRemoveOnException() {
        return removeOnException;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void setSelector(ISelector selector) {
        this.selector = selector;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setRemoveOnException(boolean removeOnException) {
        this.removeOnException = removeOnException;
    }

}
