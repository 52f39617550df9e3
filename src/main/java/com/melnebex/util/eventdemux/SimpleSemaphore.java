package com.melnebex.util.eventdemux;

/**
 * SimpleSemaphore is a simple counting semaphore implementation.
 * <p>
 * <code>give</code> decrements the count and wakes a waiting taker once the
 * count reaches zero. <code>take</code> waits while the count is positive.
 */
public final class SimpleSemaphore {
	private int count;	
	
	public SimpleSemaphore() {
	}
	
	public SimpleSemaphore(int initialCount) {
		count = initialCount;
	}

	public synchronized void give() {
		if(count > 0) {
			count--;
			if(count == 0) {
				notify();
			}
		}
	}

	public synchronized boolean take() {
		return doTake(0L);
	}

	public synchronized boolean take(long timeout) {
		return doTake(timeout);
	}
	
	/**
	 * A timeout of 0 waits with no limit, as Object.wait does. Returns false on timeout, interrupt
	 * or any wake while the count is still positive. Returns true at once if the count is already
	 * zero.
	 */
	private boolean doTake(long timeout) {
		try{
			if (count > 0) {
				wait(timeout);
				if (count > 0) {
					// woken up without the count reaching zero
					return false;
				}
			}
		} catch(InterruptedException e) {
			return false;
		}		
		// A successful take raises the count by one.
		count++;
		return true;
	}
}
