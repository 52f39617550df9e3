/*
 * Runs the shared demux tests from EventDemuxTestBase against SynchronousEventDemux and adds two
 * tests of its own. The overrides supply the demux instance and add no attributes of their own.
 * They also assert that delivery is synchronous and that each created port is a SynchronousPort.
 * The added tests read listener and handler counters as soon as onEvent returns, so they rely on
 * delivery finishing within that call.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;

public class TestSynchronousEventDemux extends EventDemuxTestBase {

    private static final String s = "TestCase";

    /*
     * @see EventDemuxTestBase#doCreateEventDemux()
     */
    @Override
    protected IEventDemux doCreateEventDemux() {
        // This factory hook gives the base class the demux under test.
        return new SynchronousEventDemux();
    }

    /*
     * @see EventDemuxTestBase#setSpecificAttributes()
     */
    @Override
    protected void setSpecificAttributes() {
        // Nothing to do.
    }

    /*
     * @see EventDemuxTestBase#doTestIsSynchronous()
     */
    @Override
    protected void doTestIsSynchronous() {
        assertTrue(demux.isSynchronousDelivery());
    }

    /*
     * @see EventDemuxTestBase#doTestSpecificPort(IEventDemuxPort)
     */
    @Override
    protected void doTestSpecificPort(final IEventDemuxPort port) {
        assertTrue(port instanceof SynchronousPort);
    }

    /**
     * An event with value 0 sent on lhsPort[0] reaches rhs loopback listener 0, which records it
     * and sends one event back. That reply reaches lhsListener[0] before onEvent returns, so all
     * three counters read 1.
     */
    public void testLoopbackDemux() throws Exception {
        CSEventObject event = new CSEventObject(lhsPort[0], 0);
        lhsPort[0].onEvent(event);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        assertEquals(1, rhsLoopbackListener[0].numTxEvents);
        assertEquals(1, lhsListener[0].numRxEvents);
        boolean thrown = false;
        try {
            // With value 5555 the test expects onEvent to throw. The unchanged counters that
            // follow show that nothing reached either side.
            event = new CSEventObject(lhsPort[0], 5555);
            lhsPort[0].onEvent(event);
        }
        catch (final Exception e) {
            thrown = true;
        }
        assertTrue(thrown);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        assertEquals(0, rhsLoopbackListener[1].numRxEvents);
        assertEquals(1, rhsLoopbackListener[0].numTxEvents);
        assertEquals(0, rhsLoopbackListener[1].numTxEvents);
        assertEquals(1, lhsListener[0].numRxEvents);
    }

    /**
     * An EventLifecycleHandler on lhsPort[0] counts pre-delivery, post-delivery and failure
     * callbacks. The first event goes only to rhs listener 0 and fires one pre-delivery and one
     * post-delivery callback.
     */
    public void testEventLifecycle() throws Exception {
        final EventLifecycleHandler handler = new EventLifecycleHandler();
        lhsPort[0].setEventLifecycleHandler(handler);
        CSEventObject event = new CSEventObject(lhsPort[0], 0);
        lhsPort[0].onEvent(event);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        for (int i = 1; i < rhsPort.length; ++i) {
            assertEquals(0, rhsLoopbackListener[i].numRxEvents);
        }
        assertEquals(1, handler.onPreDeliveries);
        assertEquals(1, handler.onPostDeliveries);
        assertEquals(0, handler.onDeliveryFailures);
        // With sendEvent false, the handler's pre-delivery callback still runs, but no listener
        // receives the event and no post-delivery callback follows. So the pre count reaches 2
        // while the post count stays at 1.
        handler.sendEvent = false;
        lhsPort[0].onEvent(event);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        for (int i = 1; i < rhsPort.length; ++i) {
            assertEquals(0, rhsLoopbackListener[i].numRxEvents);
        }
        assertEquals(2, handler.onPreDeliveries);
        assertEquals(1, handler.onPostDeliveries);
        assertEquals(0, handler.onDeliveryFailures);
        // With sending turned back on, the test expects this event at rhs listener 2, with
        // listener 1 left untouched, and pre and post counts of 3 and 2.
        handler.sendEvent = true;
        lhsPort[0].onEvent(event);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        assertEquals(0, rhsLoopbackListener[1].numRxEvents);
        assertEquals(1, rhsLoopbackListener[2].numRxEvents);
        for (int i = 3; i < rhsPort.length; ++i) {
            assertEquals(0, rhsLoopbackListener[i].numRxEvents);
        }
        assertEquals(3, handler.onPreDeliveries);
        assertEquals(2, handler.onPostDeliveries);
        assertEquals(0, handler.onDeliveryFailures);
        boolean thrown = false;
        // This event makes onEvent throw and reaches no listener. It adds one pre-delivery
        // callback and one delivery failure but no post-delivery callback.
        event = new CSEventObject(lhsPort[0], 5555);
        try {
            lhsPort[0].onEvent(event);
        }
        catch (final Exception e) {
            thrown = true;
        }
        assertTrue(thrown);
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        assertEquals(0, rhsLoopbackListener[1].numRxEvents);
        assertEquals(1, rhsLoopbackListener[2].numRxEvents);
        for (int i = 3; i < rhsPort.length; ++i) {
            assertEquals(0, rhsLoopbackListener[i].numRxEvents);
        }
        assertEquals(4, handler.onPreDeliveries);
        assertEquals(2, handler.onPostDeliveries);
        assertEquals(1, handler.onDeliveryFailures);
    }

}
