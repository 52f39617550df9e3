package com.melnebex.util.collection;

import junit.framework.TestCase;

/**
 * JUnit test harness for FIFOQueue.
 *
 */
public class FIFOQueueTest extends TestCase {

	public FIFOQueueTest(String name) {
		super(name);
	}
	
	/**
	 * Put limited size queue.
	 */
	public void testLimitedQueue() {
		int q = 10;
		FIFOQueue fifo = new FIFOQueue(q);
		// Twenty puts into a queue of ten drop items 0 to 9, so the gets must return 10 through
		// 19.
		for (int i=0; i<q*2; i++) {
			fifo.put(new Integer(i));
		}
		try {
			for (int i=0; i<q; i++) {
				assertEquals(i + q, ((Integer) fifo.get()).intValue());
			}
		} catch (Exception e) {
			assertTrue(false);
		}
	}
	
	/**
	 * Test peek with null list
	 */
	public void testNullPeek() {
		assertTrue(new FIFOQueue().peek() == null);
	}
	
	/**
	 * Test peek with a queue that has 2 items
	 */
	public void testPeek() {
		FIFOQueue fifo = new FIFOQueue();
		String o1 = "item 1";
		String o2 = "item 2";
		fifo.put(o1);
		fifo.put(o2);
		// peek returns the head without removing it, so o1 is still first.
		assertTrue(o1.equals(fifo.peek()));
	}
	
	/**
	 * Test get with a queue that has 2 items
	 */
	public void testGet() {
		FIFOQueue fifo = new FIFOQueue();
		String o1 = "item 1";
		String o2 = "item 2";
		fifo.put(o1);
		fifo.put(o2);
		try {
			assertTrue(o1.equals(fifo.get()));
			assertTrue(o2.equals(fifo.get()));
		} catch (Exception e) {
			assertTrue(false);
		}
	}
	
	/**
	 * Some tests to measure robustness. 
	 * 
	 * Fills an unlimited sized list. Then removes all
	 * items from the list. The instance
	 * that must be returned by the get is also tested.
	 */
	public void testPerformance1() {
		int howMany = 8000;
		Integer[] nums = new Integer[howMany];
		for (int i=0; i<howMany; i++)
			nums[i] = new Integer(i);
		
		FIFOQueue fifo = new FIFOQueue();
		long start = System.currentTimeMillis();
		for (int i=0; i<howMany; i++) {
			fifo.put(nums[i]);			
		}
		assertTrue(fifo.size() == howMany);

		int i = 0;
		try {
			for (; i<howMany; i++) {
				// The queue holds exactly howMany items, so no get waits. One extra get would
				// block, because get() has no timeout.
				assertTrue(fifo.get().equals(nums[i]));
			}
			// The elapsed time covers both filling and draining the queue.
			System.out.println("Elapsed " + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			assertTrue(false);
		}
	}

	/**
	 * Some tests to measure robustness. 
	 * 
	 * Repeatedly fills and empties an unlimited sized list. 
	 * The list must be empty afterwards. The instance
	 * that must be returned by the get is also tested.
	 */
	public void testPerformance2() {
		int howMany = 8000;
		Integer[] nums = new Integer[howMany];
		for (int i=0; i<howMany; i++)
			nums[i] = new Integer(i);
		
		FIFOQueue fifo = new FIFOQueue();
		long start = System.currentTimeMillis();
		for (int i=0; i<howMany; i++) {
			fifo.put(nums[i]);
			try {
				// The put just before leaves exactly one item, so get returns it at once and the
				// queue is empty again.
				assertTrue(fifo.get().equals(nums[i]));
			} catch (Exception e) {
				assertTrue(false);
			}
		}
		assertTrue(fifo.size() == 0);
		System.out.println("Elapsed " + (System.currentTimeMillis() - start));
	}

}
