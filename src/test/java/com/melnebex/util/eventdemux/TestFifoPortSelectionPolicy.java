/*
 * Checks that FifoPortSelectionPolicy returns ports from select in the order notifySelected
 * reported them while a producer and a consumer run concurrently. The producer notifies 1000
 * random picks among 100 ports and records each pick in a shared list. The consumer calls select
 * 1000 times and compares each result with the list's head.
 */
package com.melnebex.util.eventdemux;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

import net.sourceforge.groboutils.junit.v1.MultiThreadedTestRunner;
import net.sourceforge.groboutils.junit.v1.TestRunnable;

public class TestFifoPortSelectionPolicy extends TestCase {
	private final int numPorts = 100;
	List ports;
	IAsynchronousPortSelectionPolicy policy;
	
	protected void setUp() throws Exception {
		policy = new FifoPortSelectionPolicy();
		
		ports = new ArrayList();
		for ( int i = 0; i < numPorts; i++) {
			AsynchronousPort port = new AsynchronousPort(
				true, // isLHS
				new Listener(i), 
				policy);
			ports.add(port);
		}
	}
	
	public void testFifoPortSelection() throws Throwable {
		final LinkedList list = new LinkedList();
		
		final int expectedRuns = 10 * numPorts;
	
		TestRunnable producer = new TestRunnable() {
			public void runTest() throws Throwable {
				for (int i = 0; i < expectedRuns; i++) {
					// Math.rint of a value in [0, 100) can round up to 100, so % numPorts maps
					// that case to index 0; for example, 99.7 rounds to 100 and becomes 0.
					int randomIdx = (int) Math.rint(Math.random() * numPorts) % numPorts;
					IAsynchronousPort port = (IAsynchronousPort) ports.get(randomIdx);
					synchronized(list) {
						// must hold mutex so the expected queue order
						// matches the order of the notifications
						list.addLast(port);
						policy.notifySelected(port);
					}
				}
			}
		};
		
		TestRunnable consumer = new TestRunnable() {
			public void runTest() throws Throwable {
				for (int i = 0; i < expectedRuns; i++) {
					// select runs before the head is taken, and the producer appends under the
					// lock before notifying, so a port the policy has been told about is already
					// in the list.
					IAsynchronousPort selectedPort = policy.select();
					IAsynchronousPort expectedPort;
					synchronized(list) {
						expectedPort = (IAsynchronousPort) list.removeFirst();
					}
					assertEquals(expectedPort, selectedPort);
				}
			}
		};
		
		TestRunnable[] queueRunnables = 
			new TestRunnable[] { consumer, producer };
		MultiThreadedTestRunner multiThreadedTestRunner = 
			new MultiThreadedTestRunner(queueRunnables);
		multiThreadedTestRunner.runTestRunnables();
        // Both threads loop expectedRuns times, so every recorded port should have been consumed.
        assertEquals(0, list.size());
	}
}
