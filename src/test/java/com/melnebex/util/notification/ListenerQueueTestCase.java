/*
 * The test class is itself the listener, recording the last delivered event. Each test starts a
 * ListenerQueue with its own worker, feeds it events and sleeps before checking what arrived. The
 * selector test wraps the listener in a SelectableListenerEntry whose selector accepts only even
 * types.
 */
package com.melnebex.util.notification;

import junit.framework.TestCase;

public class ListenerQueueTestCase 
				extends TestCase 
				implements ICSEventListener {
	private ListenerQueue lq = null;
	/**
	 * Written by the worker thread and read by the test thread, hence volatile.
	 */
	private volatile CSEventObject lastEvent ;
	/**
	 * Constructor for ListenerQueueTestCase.
	 */
	public ListenerQueueTestCase(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
		lastEvent = null;
		lq = null;
	}

	protected void tearDown() throws Exception {
		lq = null;
		lastEvent = null;
		super.tearDown();
	}

	public void testQueueOwnWorker() {
        try {
            lq = new ListenerQueue(this, 0, null);
			// Without start() no worker exists, and events would stay in the queue.
			lq.start();
			for (int i=0; i<3; i++) {
				CSEventObject e1 = new CSEventObject(this, i);
				lq.onEvent(e1);
				// give the worker thread time to deliver the event.
				Thread.sleep(100);
				assertNotNull(lastEvent);
				// Types 0, 1 and 2 are checked in turn, each delivered before the next is queued.
				assertEquals(i, lastEvent.getType());
			} 
        }
        catch (Exception e) {
        	assertTrue("Unexpected exception " + e, false);
        }
	}
	
	/**
	 * Accepts only CSEventObjects with an even type: type 4 gives 4 % 2 == 0 and is selected, type
	 * 5 is not. Any other object is rejected.
	 */
	class EvenTypeSelector implements ISelector {
		public boolean isSelected(Object obj) {
			boolean ret = false;
			if (obj instanceof CSEventObject) {
				ret = ((CSEventObject)obj).getType() % 2 == 0;
			}
			return ret;
		}
	}
	
	public void testSelector() {
		try {
			EvenTypeSelector ets = new EvenTypeSelector();
			SelectableListenerEntry sle =
				new SelectableListenerEntry(ets, this);
			// The constructor unwraps the entry, taking the selector and this test as the
			// listener.
			lq = new ListenerQueue(sle, 0, null);
			lq.start();
			
			CSEventObject e4 = new CSEventObject(this, 4);
			lq.onEvent(e4);
			// allow time for delivery, e.g., in slower environments.
			Thread.sleep(500);
			assertNotNull(lastEvent);
			assertEquals(4, lastEvent.getType());
			
			// odd events are filtered out by the selector,
			// so there'll be no notification.
			lastEvent = null;
			CSEventObject e5 = new CSEventObject(this, 5);
			lq.onEvent(e5);
			Thread.sleep(500);
			assertNull("Odd event should not have been fired", lastEvent);
			
			CSEventObject e6 = new CSEventObject(this, 6);
			// Type 6 still arrives after the rejected 5, so a filtered event does not block later
			// ones.
			lq.onEvent(e6);
			Thread.sleep(500);
			assertNotNull(lastEvent);
			assertEquals(6, lastEvent.getType());
			
		}
		catch (Exception e) {
			assertTrue("Unexpected exception " + e, false);
		}
	}
	
	/**
	 * Always the last event.
	 */
	public void onEvent(CSEventObject e)  throws Exception {
		lastEvent = e;
	}

}
