/*
 * Checks that AsynchronousThreadPool runs the handler on the requested number of threads and that
 * stop returns only after every thread has left run. It also checks that the same pool can be
 * started again after stopping.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.DefaultNotifySupport;

import junit.framework.TestCase;

public class TestAsynchronousThreadPool extends TestCase {
	private FifoPortSelectionPolicy policy;
	private SimulatedAsynchronousEventHandler handler;
	private AsynchronousThreadPool pool;

	protected void setUp() throws Exception {
		policy = new FifoPortSelectionPolicy();
		handler = new SimulatedAsynchronousEventHandler(policy, new DefaultNotifySupport());
		pool = new AsynchronousThreadPool();
	}
	
	public void testStartAndStop() throws Exception {
		// test a cycle of starting and stopping
		pool.start(100, handler);
		// The one-second sleep gives all 100 threads time to enter run before numStarted is read.
		Thread.sleep(1000L);
		assertEquals(100, handler.numStarted);
		pool.stop();
		assertEquals(100, handler.numStopped);
		
		// should be able to restart
		handler.numStarted = 0;
		handler.numStopped = 0;
		pool.start(100, handler);
		Thread.sleep(1000L);
		assertEquals(100, handler.numStarted);
		pool.stop();
		assertEquals(100, handler.numStopped);
	}
}
