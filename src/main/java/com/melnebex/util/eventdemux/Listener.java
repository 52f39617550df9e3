/*
 * Stores every event it receives, in arrival order, so tests can count and inspect what a demux
 * delivered to it; onEvent never throws.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple event listener which logs all the events.
 * @see com.melnebex.util.notification.ICSEventListener
 *
 */
public class Listener implements ICSEventListener {
    private int idx;
    private List events;

    public Listener(int idx) {
        this.idx = idx;
        events = new ArrayList();
    }

    public void onEvent(CSEventObject event) throws Exception {
        events.add(event);
    }

    /**
     * Returns the live list, not a copy, so sizes read later include events delivered since.
     */
    public List getEvents() {
        return events;
    }

    public int getIdx() {
        return idx;
    }
}
