/*
 * Runs the shared demux tests against an AsynchronousEventDemux configured with one demux thread
 * and FIFO port selection. Delivery happens on demux threads, so each test sets rxGate to a
 * SimpleSemaphore whose initial count is the number of give calls needed before take succeeds.
 * take(1000L) waits up to one second for that count to reach zero and returns false if it does
 * not.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.Vector;

public class TestAsynchronousEventDemux extends EventDemuxTestBase {
	private static final String TEST_CASE = "TestCase";
	protected IEventDemux doCreateEventDemux() {
		return new AsynchronousEventDemux();
	}

	protected void setSpecificAttributes() {
		demux.setAttribute("numDemuxThreads", new Integer(1));
		demux.setAttribute("portSelectionPolicy", FifoPortSelectionPolicy.class.getName());
	}

	protected void doTestIsSynchronous() {
		assertFalse(demux.isSynchronousDelivery());
	}

	protected void doTestSpecificPort(IEventDemuxPort portBase) {
		assertTrue(portBase instanceof AsynchronousPort);
	}

	protected boolean isExpected(CSEventObject event, ICSEventListener listener) {
		IEventDemuxPort port = EventDemuxPortBase.getPort(listener);
		// By precedence this is super's result OR (LHS port AND AsynchronousExceptionEvent), so an
		// LHS listener may also receive the exception events that report failed deliveries back to
		// it.
		return super.isExpected(event, listener) || port.isLhs() && (event instanceof AsynchronousExceptionEvent);
	}

	public void testLoopbackDemux() throws Exception {
		// test loopback
		rxGate = new SimpleSemaphore(1 + 1);// whole demux
		lhsPort[0].onEvent(new CSEventObject(lhsPort[0], 0));
		assertTrue(rxGate.take(1000L));
		assertEquals(1, rhsLoopbackListener[0].numRxEvents);
		assertEquals(1, rhsLoopbackListener[0].numTxEvents);
		assertEquals(1, lhsListener[0].numRxEvents);
		
		// test demux Throwable delivery
		rxGate = new SimpleSemaphore(1);
		// This second event is expected to come back to LHS listener 0 as an
		// AsynchronousExceptionEvent carrying exactly one exception. RHS counters stay at their
		// first-round values, and RHS loopback 1 never sees anything.
		lhsPort[0].onEvent(new CSEventObject(lhsPort[0], 5555));
		assertTrue(rxGate.take(1000L));
		assertEquals(1, rhsLoopbackListener[0].numRxEvents);
		assertEquals(0, rhsLoopbackListener[1].numRxEvents);
		assertEquals(1, rhsLoopbackListener[0].numTxEvents);
		assertEquals(0, rhsLoopbackListener[1].numTxEvents);
		assertEquals(2, lhsListener[0].numRxEvents);
		assertTrue(lhsListener[0].rxEvent instanceof AsynchronousExceptionEvent);
		Vector exceptions = ((AsynchronousExceptionEvent) lhsListener[0].rxEvent).getExceptions();
		assertNotNull(exceptions);
		assertEquals(1, exceptions.size());
		assertTrue(exceptions.get(0) instanceof Exception);
	}

	public void testEventLifecycle() throws Exception{
        EventLifecycleHandler eventLifecycleHandler = new EventLifecycleHandler();
        lhsPort[0].setEventLifecycleHandler(eventLifecycleHandler);
        // The same event instance is sent in both rounds, so the second round differs only in the
        // handler's sendEvent flag.
        CSEventObject event = new CSEventObject(lhsPort[0], 0);
        
        // test loopback
        rxGate = new SimpleSemaphore(4);// whole demux
        lhsPort[0].onEvent(event);
        // take succeeds only after four gives; the lifecycle counts then show one pre-delivery and
        // one post-delivery call and no failures.
        assertTrue(rxGate.take(1000L));
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        // confirm no other client received this message
        for (int j = 1; j < rhsPort.length; j++) {
            assertEquals(0, rhsLoopbackListener[j].numRxEvents);
        }
        assertEquals(1, eventLifecycleHandler.onPreDeliveries);
        assertEquals(1, eventLifecycleHandler.onPostDeliveries);
        assertEquals(0, eventLifecycleHandler.onDeliveryFailures);
        
        rxGate = new SimpleSemaphore(1);// just looback    
        // With sendEvent false, delivery is expected to stop after the pre-delivery callback. The
        // pre count rises to 2 while post stays at 1, and RHS loopback 0 still holds only its
        // first event.
        eventLifecycleHandler.sendEvent = false;
        lhsPort[0].onEvent(event);
        assertTrue(rxGate.take(1000L));
        assertEquals(1, rhsLoopbackListener[0].numRxEvents);
        // confirm no other client received this message
        for (int j = 1; j < rhsPort.length; j++) {
            assertEquals(0, rhsLoopbackListener[j].numRxEvents);
        }
        assertEquals(2, eventLifecycleHandler.onPreDeliveries); // incremented
        assertEquals(1, eventLifecycleHandler.onPostDeliveries);
        assertEquals(0, eventLifecycleHandler.onDeliveryFailures);
	}
}
