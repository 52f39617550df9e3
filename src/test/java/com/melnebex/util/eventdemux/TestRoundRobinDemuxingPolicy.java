/*
 * Checks that the round-robin policy returns exactly one listener per select call and rotates
 * through the eligible entries in insertion order. As in the multicast test, setUp overrides
 * isPortActive so that only the entries' selectors filter candidates, and the tests call select
 * directly with null arguments. The selectable test relies on the rotation position carried from
 * each phase into the next, so its phases must stay in this order.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TestRoundRobinDemuxingPolicy extends TestCase {

    private final int                    numListeners = 10;
    private RoundRobinDemuxingPolicy policy;

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // Every port is reported active, which leaves the selectors as the only filter.
        policy = new RoundRobinDemuxingPolicy() {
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
        // With ten plain entries the rotation starts at the first one added: call i returns
        // listener i % 10, so call 23 returns listener 3.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final Listener listener = (Listener)list.get(0);
            assertEquals("Loop: i=" + i, i % numListeners, listener.getIdx());
        }
    }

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
        // With no selector on, each call gives an empty list.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 0, list.size());
        }
        ((Selector)selectors.get(0)).setIsSelected(true);
        // Only listener 0 qualifies, so the rotation returns it every time.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final Listener listener = (Listener)list.get(0);
            assertEquals("Loop: i=" + i, 0, listener.getIdx());
        }
        ((Selector)selectors.get(numListeners - 1)).setIsSelected(true);
        // With selectors 0 and 9 on, the rotation resumes after 0, skips the unselected listeners
        // 1 to 8 and returns 9 on even i. On odd i it wraps back to 0.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final Listener listener = (Listener)list.get(0);
            assertEquals(
                "Loop: i=" + i,
                (i % 2) == 0 ? (numListeners - 1) : 0,
                listener.getIdx());
        }
        for (int i = 0; i < numListeners; ++i) {
            ((Selector)selectors.get(i)).setIsSelected(true);
        }
        // Call 99 above is odd and ended on listener 0, so with all ten on the next pick is 1.
        // Call i returns (i + 1) % 10, which reaches 0 at i = 9.
        for (int i = 0; i < 100; ++i) {
            final List list = policy.select(null, null);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final Listener listener = (Listener)list.get(0);
            assertEquals("Loop: i=" + i, (i + 1) % numListeners, listener
                .getIdx());
        }
    }

}
