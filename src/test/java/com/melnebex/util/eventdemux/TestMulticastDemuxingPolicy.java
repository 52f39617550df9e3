/*
 * Checks that the multicast policy returns every eligible listener on each select call, in the
 * order the listeners were added, and that repeated calls give the same answer. setUp overrides
 * isPortActive, so the tests can add entries straight to the policy and call select with null
 * arguments, with no demux in use. One test uses plain entries. The other switches per-entry
 * Selector objects on and off to change which listeners qualify.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TestMulticastDemuxingPolicy extends TestCase {

    /**
     * Each Listener is built with its loop index, and the assertions read that index back through
     * getIdx, so it also gives the expected list position.
     */
    private final int               numListeners = 10;
    private MulticastDemuxingPolicy policy;

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // Reporting every port as active leaves the entries' selectors as the only filter on what
        // select returns.
        policy = new MulticastDemuxingPolicy() {
            @Override
            protected boolean isPortActive(final ICSEventListener port) {
                return true;
            }

        };
    }

    public void testNonSelectableListeners() throws Exception {
        for (int i = 0; i < numListeners; ++i) {
            final Listener listener = new Listener(i);
            policy.addListener(new SelectableListenerEntry(listener));
        }
        // A hundred calls show that select keeps no rotation state: each call returns all ten,
        // with listener j at position j.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, numListeners, list.size());
            for (int j = 0; j < list.size(); ++j) {
                final Listener listener = (Listener)list.get(j);
                assertEquals("Loop: i=" + i + ", j=" + j, j, listener.getIdx());
            }
        }
    }

    /**
     * The test expects a new Selector to start unselected, so with none switched on, select
     * returns an empty list rather than null.
     */
    public void testSelectableListeners() throws Exception {
        final List selectors = new ArrayList();
        for (int i = 0; i < numListeners; ++i) {
            final Selector selector = new Selector();
            selectors.add(selector);
            final SelectableListenerEntry entry =
                new SelectableListenerEntry(
                    selector,
                    new Listener(i),
                    false,
                    false);
            policy.addListener(entry);
        }
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 0, list.size());
        }
        ((Selector)selectors.get(0)).setIsSelected(true);
        // Only selector 0 is on, so each call returns just listener 0.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final Listener listener = (Listener)list.get(0);
            assertEquals("Loop: i=" + i, 0, listener.getIdx());
        }
        ((Selector)selectors.get(numListeners - 1)).setIsSelected(true);
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 2, list.size());
            for (int j = 0; j < list.size(); ++j) {
                final Listener listener = (Listener)list.get(j);
                // With selectors 0 and 9 on, the list is [0, 9]. Even j (position 0) holds index
                // 0, and odd j (position 1) holds numListeners - 1 = 9, which keeps insertion
                // order.
                assertEquals(
                    "Loop: i=" + i + ", j=" + j,
                    ((j % 2) == 0) ? 0 : (numListeners - 1),
                    listener.getIdx());
            }
        }
        for (int i = 0; i < numListeners; ++i) {
            ((Selector)selectors.get(i)).setIsSelected(true);
        }
        // With all selectors on, select again returns the full ten-element list in insertion
        // order, as in the non-selectable case.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, numListeners, list.size());
            for (int j = 0; j < list.size(); ++j) {
                final Listener listener = (Listener)list.get(j);
                assertEquals("Loop: i=" + i + ", j=" + j, j, listener.getIdx());
            }
        }
    }

}
