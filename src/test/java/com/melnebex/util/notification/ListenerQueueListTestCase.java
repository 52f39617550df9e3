/*
 * Tests ListenerQueueList.getNextNonEmptyQueue, which waits when every queue is empty and scans
 * once more after a notify. A helper thread sends a delayed notifyEntryAdded to release that wait.
 * With no queues, or with only empty ones, the call returns null. Once lq1 holds an event, that
 * queue is returned.
 */
package com.melnebex.util.notification;

import junit.framework.TestCase;

public class ListenerQueueListTestCase extends TestCase {
	ListenerQueueList listenerQueueList = null;
	/**
	 * Constructor for ListenerQueueListTestCase.
	 */
	public ListenerQueueListTestCase(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
		listenerQueueList = new ListenerQueueList("MyQList");		
	}

	protected void tearDown() throws Exception {
		listenerQueueList = null;
		super.tearDown();
	}

    /**
     * Without this later notify, wait() would never return. The 200 ms delay lets the caller start
     * waiting first, because a notify sent earlier would be lost.
     */
    private void runNotifyThread(final long millis) {
        final ListenerQueueList list = listenerQueueList;
        new Thread() {
            public void run() {
                try {
                    sleep(millis);
                }
                catch (InterruptedException ie) {
                }
                list.notifyEntryAdded();
            }
        }.start();        
    }
	/**
	 * Test finding a non empty one.
	 */
	public void testFind() {
        try {
    		// no queues yet.
            // put in a delayed notification.
            runNotifyThread(200);
            assertNull(listenerQueueList.getNextNonEmptyQueue());
            
            // create queue, no entries
            ListenerQueue lq1 = new ListenerQueue(null);
            lq1.setName("q1");
            listenerQueueList.addListenerQueue(lq1);
    		// will wait for another notification.
            runNotifyThread(200);
            assertNull(listenerQueueList.getNextNonEmptyQueue());
            
            // create queue, no entries
            ListenerQueue lq2 = new ListenerQueue(null);
            lq2.setName("q2");
            listenerQueueList.addListenerQueue(lq2);
            
    		CSEventObject e1 = new CSEventObject(this, 1);
    		lq1.onEvent(e1);
            // now do the same thing again, 
            runNotifyThread(200);
            // Trace: qIndex is 0 after the previous call. The scan moves to index 1 (lq2, empty),
            // then wraps to 0 (lq1, one event). No wait happens, so the helper's notify reaches no
            // one.
            ListenerQueue r = listenerQueueList.getNextNonEmptyQueue();
            assertNotNull(r);
            assertEquals("q1", r.getName());
        }
        catch (Exception e) {
        	assertTrue("Unexpected exception " + e, false);
        }
	}

}
