/*
 * Exercises the QoS load-balancing policy inside a live synchronous demux. Each left-hand port's
 * qualityOfService value decides which right-hand ports may serve it, and load decides among those
 * ports. setUp opens the demux, creates six lhs ports and eight rhs ports with selectors that
 * start on, tags them with QoS levels and then activates the component; tearDown reverses that.
 * Each test calls select for one lhs port and reports the pick back through onPostDelivery. It
 * then checks the chosen listener and its load, and switches a selector off to shrink the set of
 * candidates.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.List;

import junit.framework.TestCase;

public class TestQosLoadBalancingPolicy extends TestCase {

    /**
     * The policy is kept in its own field so the tests can call select, onPostDelivery and getLoad
     * on it directly, without sending events.
     */
    private QosLoadBalancingPolicy policy;
    private IEventDemux            demux;
    private IEventDemuxPort[]      lhsPort;
    private IEventDemuxPort[]      rhsPort;
    private Selector[]             rhsSelector;
    private Listener[]             rhsListener;

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // Only lhs-to-rhs traffic uses the QoS policy; the reverse direction multicasts.
        policy = new QosLoadBalancingPolicy();
        demux  = new SynchronousEventDemux();
        demux.setLhsToRhsDemuxingPolicy(policy);
        demux.setRhsToLhsDemuxingPolicy(new MulticastDemuxingPolicy());
        // Ports are created between openComponent and setComponentActive(true), and tearDown
        // undoes those two steps in reverse order.
        demux.openComponent();
        this.lhsPort = new IEventDemuxPort[6];
        for (int i = 0; i < lhsPort.length; ++i) {
            lhsPort[i] = demux.createLhsPort(null, null);
        }
        // The lhs QoS levels are: port 0 none, 1 "0", 2 "1", 3 "5", 4 "10", 5 "11". The tests
        // expect the unset port 0 to be served by the same rhs ports as level "0".
        lhsPort[1].setAttribute("qualityOfService", "0");
        lhsPort[2].setAttribute("qualityOfService", "1");
        lhsPort[3].setAttribute("qualityOfService", "5");
        lhsPort[4].setAttribute("qualityOfService", "10");
        lhsPort[5].setAttribute("qualityOfService", "11");

        // Provider, Selector, QoS
        // Notes:
        // - Selector is initially "true"
        // - Each provider has "getLoad" equal to all others (i.e.
        //   once QoS is taken care of regarding qualified ports,
        //   it behaves as though it is round-robining amongst all
        //   providers).
        rhsListener = new Listener[8];
        rhsSelector = new Selector[rhsListener.length];
        rhsPort     = new IEventDemuxPort[rhsListener.length];
        for (int i = 0; i < rhsListener.length; ++i) {
            rhsListener[i] = new Listener(i);
            rhsSelector[i] = new Selector();
            // Every selector starts on, so all eight rhs ports are candidates until a test turns
            // some off.
            rhsSelector[i].setIsSelected(true);
            rhsPort[i]     = demux.createRhsPort(rhsListener[i], rhsSelector[i]);
        }
        // The rhs QoS levels are: ports 0 and 1 none, 2 and 3 "0", 4 and 5 "5", 6 and 7 "10". The
        // tests expect an rhs port to qualify when its level, with none counting as 0, does not
        // exceed the lhs level. So lhs "1" gets ports 0 to 3, "5" gets ports 0 to 5, and "10" and
        // "11" get all eight.
        rhsPort[2].setAttribute("qualityOfService", "0");
        rhsPort[3].setAttribute("qualityOfService", "0");
        rhsPort[4].setAttribute("qualityOfService", "5");
        rhsPort[5].setAttribute("qualityOfService", "5");
        rhsPort[6].setAttribute("qualityOfService", "10");
        rhsPort[7].setAttribute("qualityOfService", "10");
        demux.setComponentActive(true);
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // The component is deactivated before it is closed, the reverse of setUp's
        // open-then-activate.
        demux.setComponentActive(false);
        demux.closeComponent();
    }

    /**
     * With every rhs selector off, no lhs port at any QoS level has a candidate, and select
     * returns an empty list rather than null.
     */
    public void testNoRhsPortsSelected() throws Exception {
        for (int i = 0; i < rhsSelector.length; ++i) {
            rhsSelector[i].setIsSelected(false);
        }
        for (int i = 0; i < lhsPort.length; ++i) {
            final List list = policy.select(null, lhsPort[i]);
            assertNotNull(list);
            assertEquals(0, list.size());
        }
    }

    /**
     * lhsPort[0] has no QoS, so rhs ports 0 to 3 qualify. The assertions expect ties on load to go
     * to the earliest-created port. So the first eight picks cycle 0, 1, 2, 3, 0, 1, 2, 3, and
     * each pick's load reads 1 on the first pass and 2 on the second.
     */
    public void testLhsQosNull() throws Exception {
        for (int i = 0; i < 8; ++i) {
            final List list = policy.select(null, lhsPort[0]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 4],
                selectedListener);
            // onPostDelivery is given the rhs port that owns the chosen listener, looked up
            // through EventDemuxPortBase.getPort. Each select-and-report round raises that
            // listener's load by one, as the next assertion expects.
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 4) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        // After port 0 is switched off, its load stays at 2 but it is no longer picked. Ports 1 to
        // 3, all at load 2, cycle 1, 2, 3, and their loads read 3 on the first pass and 4 on the
        // second.
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 6; ++i) {
            final List list = policy.select(null, lhsPort[0]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 3)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 3) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * lhs QoS "0" is expected to behave exactly like no QoS: the same four candidates, in the same
     * order, with the same loads.
     */
    public void testLhsQos0() throws Exception {
        for (int i = 0; i < 8; ++i) {
            final List list = policy.select(null, lhsPort[1]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 4],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 4) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 6; ++i) {
            final List list = policy.select(null, lhsPort[1]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 3)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 3) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * lhs QoS "1" still leaves out rhs ports 4 and 5 (level 5) and 6 and 7 (level 10), so the
     * outcome matches the level-0 case.
     */
    public void testLhsQos1() throws Exception {
        for (int i = 0; i < 8; ++i) {
            final List list = policy.select(null, lhsPort[2]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 4],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 4) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 6; ++i) {
            final List list = policy.select(null, lhsPort[2]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 3)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 3) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * lhs QoS "5" admits rhs ports 0 to 5, so twelve picks make two passes over six ports. Pick i
     * is rhsListener[i % 6], with load 1 for i < 6 and 2 after that.
     */
    public void testLhsQos5() throws Exception {
        for (int i = 0; i < 12; ++i) {
            final List list = policy.select(null, lhsPort[3]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 6],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 6) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        // Without port 0, ten picks cover ports 1 to 5 twice, and their loads go from 2 to 3 and
        // then to 4.
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 10; ++i) {
            final List list = policy.select(null, lhsPort[3]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 5)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 5) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * lhs QoS "10" admits all eight rhs ports, so sixteen picks make two full passes with loads 1
     * and then 2.
     */
    public void testLhsQos10() throws Exception {
        for (int i = 0; i < 16; ++i) {
            final List list = policy.select(null, lhsPort[4]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 8],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 8) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        // Seven ports remain, so fourteen picks follow 1 + (i % 7), with loads 3 and then 4.
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 14; ++i) {
            final List list = policy.select(null, lhsPort[4]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 7)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 7) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * lhs QoS "11" is above every rhs level, so it is expected to match the level-10 case port for
     * port.
     */
    public void testLhsQos11() throws Exception {
        for (int i = 0; i < 16; ++i) {
            final List list = policy.select(null, lhsPort[5]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[i % 8],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 8) ? 1 : 2;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
        rhsSelector[0].setIsSelected(false);
        for (int i = 0; i < 14; ++i) {
            final List list = policy.select(null, lhsPort[5]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 1, list.size());
            final ICSEventListener selectedListener =
                (ICSEventListener)list.get(0);
            assertNotNull("Loop: i=" + i, selectedListener);
            assertEquals(
                "Loop: i=" + i,
                rhsListener[1 + (i % 7)],
                selectedListener);
            policy.onPostDelivery(
                null,
                EventDemuxPortBase.getPort(selectedListener));
            final long expectedLoad = (i < 7) ? 3 : 4;
            assertEquals(expectedLoad, policy.getLoad(selectedListener));
        }
    }

    /**
     * Only lhsPort[5] is queried through select, but onEvent is tried on every lhs port. With no
     * rhs selector on, the test expects each onEvent call to throw.
     */
    public void testAllSelectorsOff() throws Exception {
        for (int i = 0; i < rhsSelector.length; ++i) {
            rhsSelector[i].setIsSelected(false);
        }
        for (int i = 0; i < lhsPort.length; ++i) {
            final List list = policy.select(null, lhsPort[5]);
            assertNotNull("Loop: i=" + i, list);
            assertEquals("Loop: i=" + i, 0, list.size());
            boolean thrown = false;
            try {
                // Any Exception type counts as the expected failure.
                lhsPort[i].onEvent(new CSEventObject(this, i));
            } catch (final Exception e) {
                thrown = true;
            }
            assertTrue("Loop: i=" + i, thrown);
        }
    }

}
