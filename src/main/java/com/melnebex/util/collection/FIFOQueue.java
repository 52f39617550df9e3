package com.melnebex.util.collection;

import java.util.LinkedList;

/**
 * Very simple implementation of a First In First Out
 * thread-safe queue. Only the put, get and clear methods are
 * synchronized. Others are not.
 * <p>
 */
public class FIFOQueue extends LinkedList {
    // if > 0 then the max number of objects allowed in the Queue
    // before old objects are deleted.
    private int maxQ;
    
    /**
     * @param maxQ the max allowed size of the queue. This value must be greater than 0
     * to have effect. A value less than 1 results in an unbounded queue
     */
    public FIFOQueue(int maxQ) {
        this.maxQ = maxQ;
    }
    
    /**
     * Constructs an unbounded queue
     */
    public FIFOQueue() {
        this(0);    
    }
    
    /**
     * Clears the queue. Synchronized because this object itself is synchronized.
     */
    public synchronized void clear() {
        super.clear();
    }
    
    // waits once (forever if timeout is negative) when empty, then returns the head or null
    private synchronized Object getBase(long timeout) throws InterruptedException {
        Object ret = null;
        // Waits at most once. If the wait ends with nothing queued, by timeout or by another taker
        // getting there first, null is returned instead of waiting again.
        if  (size() == 0) {
	        if (timeout < 0) {
	            wait();
	        }
	        else {
	            // A timeout of 0 also waits without limit, as Object.wait(0) does.
	            wait(timeout);
	        }
        }
        // Rechecked after waking because the wait can end with the queue still empty.
        if (size() != 0) {
	        ret = remove(0);
        }
        return ret;
    }

    /**
     * Returns the first item in the list or null. Waits for the next object if no objects are
     * currently available.
     * 
     * @return the first item in the list or null
     * @throws InterruptedException
     */
    public Object get() throws InterruptedException {
        return getBase(-1);
    }
    
    /**
     * Returns the first item in the list or null. Waits for the next object if no objects are
     * currently available. The wait is limited to timeout milliseconds.
     * 
     * @param timeout max number of milliseconds to wait for another object to be added.
     * @return the first item in the list or null
     * @throws InterruptedException
     */
    public Object get(long timeout) throws InterruptedException {
        return getBase(timeout);
    }

    /**
     * Returns the first item in the list without removing it
     * 
     * @return the first item in the list or null
     */
    public Object peek() {
        if (size() == 0) {
            return null;
        }
        return super.get(0);
    }

    /**
     * Add an object to the end of the list.
     * 
     * @param item the object to add to the end
     */
    public synchronized void put(Object item) {
        // When full, the oldest item is dropped to make room. With maxQ 3 holding a, b, c, putting
        // d leaves b, c, d.
        if ((maxQ > 0) && (size() >= maxQ))
            removeFirst();
	    addLast(item);
	    // Exactly one item was added, so one waiting taker is woken.
	    notify();
    }

}
