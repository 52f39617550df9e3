/*
 * Shared test harness for demux implementations. setUp builds a demux with round-robin lhs-to-rhs
 * and multicast rhs-to-lhs policies, opens and activates it, then attaches, by default, 10 lhs
 * ports with counting listeners and 20 rhs ports whose listeners echo each event back through
 * their own port. Subclasses supply the demux and check its specific port type and synchronicity.
 * isExpected defines which event types each side may receive, and any other delivery makes a
 * listener throw. tearDown deactivates and closes the demux after each test.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.ISelectableListenerEntry;

import java.util.EventObject;
import java.util.List;

import junit.framework.TestCase;

import net.sourceforge.groboutils.junit.v1.MultiThreadedTestRunner;
import net.sourceforge.groboutils.junit.v1.TestRunnable;

public abstract class EventDemuxTestBase extends TestCase {
    /**
     * Event types with fixed meaning for isExpected: UNEXPECTED is refused by every listener,
     * BROADCAST is sent from an rhs port to reach lhs listeners, and LOOPBACK is an rhs listener's
     * echo. Events from lhs ports in these tests use type 0.
     */
    protected static final int UNEXPECTED_EVENT_TYPE = 5555;
    protected static final int BROADCAST_EVENT_TYPE = 6666;
    protected static final int LOOPBACK_EVENT_TYPE = 7777;
    private final int numLhsPorts = 10;
    private final int numRhsPorts = 20;
    private final int numEventsPerPort = 10;
    private static final String s = "SKIP_AUTOMATIC_JUNIT_TESTING";
    protected IEventDemux demux;
    protected EventDemuxingPolicyBase lhsToRhsPolicy;
    protected EventDemuxingPolicyBase rhsToLhsPolicy;
    protected IEventDemuxPort[] lhsPort;
    protected IEventDemuxPort[] rhsPort;
    protected DemuxListener[] lhsListener;
    protected DemuxLoopbackListener[] rhsLoopbackListener;
    /**
     * When set, the gate is given once per listener receipt and once per lifecycle callback, so a
     * waiting test can count deliveries.
     */
    protected SimpleSemaphore rxGate;

    protected abstract IEventDemux doCreateEventDemux();

    protected abstract void setSpecificAttributes();

    protected abstract void doTestIsSynchronous();

    protected abstract void doTestSpecificPort(IEventDemuxPort port);

    public EventDemuxTestBase() { }

    /**
     * Refuses type UNEXPECTED everywhere. An lhs listener accepts only BROADCAST or LOOPBACK,
     * while an rhs listener accepts any type provided the source is an lhs port. For example, a
     * type 0 event from lhsPort[3] is accepted by an rhs listener but refused by an lhs listener.
     */
    protected boolean isExpected(CSEventObject event, ICSEventListener listener) {
        if (event.getType() == UNEXPECTED_EVENT_TYPE) return false;

        IEventDemuxPort port = EventDemuxPortBase.getPort(listener);
        IEventDemuxPort source = (IEventDemuxPort)event.getSource();
        int eventType = event.getType();

        if (port.isLhs()) {
            return eventType == BROADCAST_EVENT_TYPE ||
                eventType == LOOPBACK_EVENT_TYPE;
        } else {
            return source.isLhs();
        }
    }

    protected int getNumLhsPorts() { return numLhsPorts; }

    protected int getNumRhsPorts() { return numRhsPorts; }

    protected int getNumEventsPerPort() { return numEventsPerPort; }

    /**
     * Counts each lifecycle callback. Setting sendEvent to false makes onPreDelivery veto
     * delivery, so the listener's count stays unchanged while onPreDeliveries still rises.
     */
    protected class EventLifecycleHandler implements IEventLifecycleHandler {
        public int onPreDeliveries;
        public int onPostDeliveries;
        public int onDeliveryFailures;
        public boolean sendEvent = true;

        public boolean onPreDelivery(EventObject event, IEventDemuxPort destinationPort) {
            onPreDeliveries++;
            if (rxGate != null)
                rxGate.give();
            return sendEvent;
        }
        public void onPostDelivery(EventObject event, IEventDemuxPort destinationPort) {
            onPostDeliveries++;
            if (rxGate != null)
                rxGate.give();
        }
        public void onDeliveryFailure(EventObject event, IEventDemuxPort destinationPort) {
            onDeliveryFailures++;
            if (rxGate != null)
                rxGate.give();
        }
    }

    protected DemuxListener[] createLhsPortListeners(int numListeners) {
        DemuxListener[] listener = new DemuxListener[numListeners];

        for (int j = 0; j < listener.length; j++)
            listener[j] = new DemuxListener();

        return listener;
    }

    protected DemuxLoopbackListener[] createRhsPortListeners(int numListeners) {
        DemuxLoopbackListener[] listener = new DemuxLoopbackListener[numListeners];

        for (int j = 0; j < listener.length; j++)
            listener[j] = new DemuxLoopbackListener();

        return listener;
    }

    protected IEventDemuxPort[] createLhsPorts(DemuxListener[] listeners) throws Exception {
        IEventDemuxPort[] port = new IEventDemuxPort[listeners.length];

        for (int j = 0; j < listeners.length; j++)
            port[j] = demux.createLhsPort(listeners[j], null);

        return port;
    }

    /**
     * Each loopback listener is told its own port only after the port exists, so its echo leaves
     * from the rhs side that received the event.
     */
    protected IEventDemuxPort[] createRhsPorts(DemuxLoopbackListener[] listeners) throws Exception {
        IEventDemuxPort[] port = new IEventDemuxPort[listeners.length];

        for (int j = 0; j < listeners.length; j++) {
            port[j] = demux.createRhsPort(listeners[j], null);
            listeners[j].setLoopbackPort(port[j]);
        }

        return port;
    }

    /**
     * Both policy attributes must be set before openComponent, and the policy objects are read
     * only after opening. Ports are created once the demux is active, and each new port is
     * asserted open and active.
     */
    protected void setUp() throws Exception {
        demux = doCreateEventDemux();
        assertNotNull(demux);

        demux.setAttribute(IEventDemux.LHS_TO_RHS_DEMUXING_POLICY,
            roundRobinDemuxingPolicyClass().getName());
        demux.setAttribute(IEventDemux.RHS_TO_LHS_DEMUXING_POLICY,
            multicastDemuxingPolicyClass().getName());

        setSpecificAttributes();

        assertFalse(demux.openComponent());
        assertTrue(demux.isComponentOpen());

        lhsToRhsPolicy = (EventDemuxingPolicyBase)demux.getLhsToRhsDemuxingPolicy();
        rhsToLhsPolicy = (EventDemuxingPolicyBase)demux.getRhsToLhsDemuxingPolicy();

        assertFalse(demux.setComponentActive(true));
        assertTrue(demux.isComponentActive());

        lhsListener = createLhsPortListeners(getNumLhsPorts());
        lhsPort = createLhsPorts(lhsListener);
        // event sink must be active
        for (int j = 0; j < lhsPort.length; j++) {
            assertTrue(lhsPort[j].isComponentOpen());
            assertTrue(lhsPort[j].isComponentActive());
        }

        rhsLoopbackListener = createRhsPortListeners(getNumRhsPorts());
        rhsPort = createRhsPorts(rhsLoopbackListener);
        // event source must be active
        for (int j = 0; j < rhsPort.length; j++) {
            assertTrue(rhsPort[j].isComponentOpen());
            assertTrue(rhsPort[j].isComponentActive());
        }
    }

    protected void tearDown() throws Exception {
        // INVARIANT: Each setup() call is followed by one (1) tearDown() call

        boolean ret = demux.setComponentActive(false);
        assertTrue(ret);
        assertFalse(demux.isComponentActive());

        ret = demux.closeComponent();
        assertTrue(ret);
        assertFalse(demux.isComponentOpen());
    }

    /**
     * Ports with a null listener are accepted. Each port registers its listener in the policy for
     * the opposite direction, so the first entry of rhsToLhsPolicy wraps lhsListener[0] and the
     * first entry of lhsToRhsPolicy wraps rhsLoopbackListener[0].
     */
    public void testBasics() throws Exception {
        doTestIsSynchronous();
        assertEquals(lhsToRhsPolicy, demux.getLhsToRhsDemuxingPolicy());
        assertEquals(rhsToLhsPolicy, demux.getRhsToLhsDemuxingPolicy());

        IEventDemuxPort port = demux.createLhsPort(null, null);
        assertNotNull(port);
        doTestSpecificPort(port);
        assertNull(port.getListener());

        port = demux.createRhsPort(null, null);
        assertNotNull(port);
        assertTrue(port instanceof SynchronousPort);
        assertNull(port.getListener());

        assertNotNull(lhsPort[0]);
        doTestSpecificPort(lhsPort[0]);
        assertEquals(lhsListener[0], lhsPort[0].getListener());
        assertNotNull(lhsPort[0].getName());

        List ll = rhsToLhsPolicy.getListeners();
        assertNotNull(ll);
        Object obj = ll.get(0);
        assertTrue(obj instanceof ISelectableListenerEntry);
        ISelectableListenerEntry sle = (ISelectableListenerEntry)obj;
        assertEquals(lhsListener[0], sle.getListener());

        assertNotNull(rhsPort[0]);
        assertTrue(rhsPort[0] instanceof SynchronousPort);
        assertEquals(rhsLoopbackListener[0], rhsPort[0].getListener());
        assertNotNull(rhsPort[0].getName());

        ll = lhsToRhsPolicy.getListeners();
        assertNotNull(ll);
        obj = ll.get(0);
        assertTrue(obj instanceof ISelectableListenerEntry);
        sle = (ISelectableListenerEntry)obj;
        assertEquals(rhsLoopbackListener[0], sle.getListener());
    }

    private int calcRxEvents(DemuxListener[] listeners) {
        int events = 0;
        for (int j = 0; j < listeners.length; j++)
            events += listeners[j].numRxEvents;
        return events;
    }

    public void testManyToManyDemux() throws Throwable {
        int eventsPerPort = getNumEventsPerPort();
        // One thread per lhs port plus one broadcasting thread, all started together.
        TestRunnable[] trs = new TestRunnable[lhsPort.length + 1];

        for (int j = 0; j < lhsPort.length; j++) {
            final int fj = j;
            trs[j] = new TestRunnable() {
                public void runTest () throws Throwable {
                    try {
                        for (int x = 0; x < eventsPerPort; x++) {
                            CSEventObject evt =
                                new CSEventObject(lhsPort[fj], 0);
                            // Round-robin hands each of these to one rhs listener, and that
                            // listener's echo returns to this lhs port through the
                            // originating-port marker of the delivering thread.
                            lhsPort[fj].onEvent(evt);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fail("Unexpected event delivery failure: " + e);
                    }
                }
            };
        }

        trs[lhsPort.length] = new TestRunnable() {
            public void runTest () throws Throwable {
                for (int x = 0; x < eventsPerPort; x++) {
                    CSEventObject evt =
                        new CSEventObject(rhsPort[0], BROADCAST_EVENT_TYPE);
                    try {
                        // Multicast reaches every lhs listener; an rhs listener receiving it would
                        // throw, because the source is not an lhs port.
                        rhsPort[0].onEvent(evt);
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Interruption ends the broadcasting thread quietly instead of failing the
                        // test.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        fail("Unexpected multicast event delivery failure: " + e);
                    }
                }
            }
        };

        MultiThreadedTestRunner mttr = new MultiThreadedTestRunner(trs);
        // this runs all of the above threads simultaneously and waits for completion
        mttr.runTestRunnables();

        // causes: each round-robin event is turned around twice; i.e, in the lhs-rhs-lhs direction
        // i.e, each round-robin event input causes 2 events per port registered
        assertEquals(eventsPerPort * lhsListener.length, calcRxEvents(rhsLoopbackListener));
        // With 10 ports sending 10 events each, rhs listeners are expected to get 100 round-robin
        // events. Lhs listeners get those 100 echoes plus 10 broadcasts times 10 listeners, 200 in
        // all.
        assertEquals(eventsPerPort * lhsListener.length * 2, calcRxEvents(lhsListener));
    }

    static Class roundRobinDemuxingPolicyClass;

    /**
     * Loads the class once and caches it in the static field; a missing class surfaces as
     * NoClassDefFoundError from loadClass.
     */
    static Class roundRobinDemuxingPolicyClass() {
        if (roundRobinDemuxingPolicyClass == null)
            roundRobinDemuxingPolicyClass =
                loadClass("com.melnebex.util.eventdemux.RoundRobinDemuxingPolicy");
        return roundRobinDemuxingPolicyClass;
    }

    static Class multicastDemuxingPolicyClass;

    static Class multicastDemuxingPolicyClass() {
        if (multicastDemuxingPolicyClass == null)
            multicastDemuxingPolicyClass =
                loadClass("com.melnebex.util.eventdemux.MulticastDemuxingPolicy");
        return multicastDemuxingPolicyClass;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrowing as an Error keeps ClassNotFoundException out of the helpers' signatures.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Throwing from onEvent makes the policy record the exception and run its failure callbacks,
     * so a misrouted event shows up in the error Vector.
     */
    protected class DemuxListener implements ICSEventListener {
        public int numRxEvents;
        public CSEventObject rxEvent;

        public void onEvent(CSEventObject event) throws Exception {
            IEventDemuxPort port = EventDemuxPortBase.getPort(this);
            if (!isExpected(event, this)) {
                throw new Exception("Listener on port " + port.getName() +
                    " received unexpected event");
            } else {
                numRxEvents++;
                rxEvent = event;
                if (rxGate != null)
                    rxGate.give();
            }
        }
    }

    protected class DemuxLoopbackListener extends DemuxListener {
        public int numTxEvents;

        private IEventDemuxPort port;

        protected DemuxLoopbackListener() { super(); }

        public void setLoopbackPort(IEventDemuxPort port) {
            this.port = port;
        }

        public void onEvent(CSEventObject event) throws Exception {
            // The base check runs first, so an unexpected event throws before any echo is sent.
            super.onEvent(event);

            numTxEvents++;

            // this is NOT correct and should NOT be used as a model in production code
            CSEventObject txEvent = new CSEventObject(port, LOOPBACK_EVENT_TYPE);
            // The echo is sent from inside this delivery on the same thread, while the
            // originating-port marker is still set, so the rhs-to-lhs policy returns it to the
            // sender.
            port.onEvent(txEvent);
        }
    }
}
