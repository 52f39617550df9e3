package com.melnebex.util.notification;

import java.util.Vector;

/**
 * Implementation of a list of listener queues that allows
 * queues to be monitored and removed and added as needed.
 * 
 * Also used by ListenerQueueWorker.
 * 
 */
public class ListenerQueueList {
    private String name;
	
        // index of the last queue looked at, so that successive
        // searches don't always start with the 1st element
        // (round robin).
	private int qIndex = -1;
	private Vector queues = new Vector();
	/**
	 * Constructor for ListenerQueueList.
	 */
	public ListenerQueueList(String name_in) {
		super();
        this.name = name_in;
	}
	/**
	 * Append a listener queue to the collection.
	 */
	public synchronized void addListenerQueue(ListenerQueue lq_in) {
		queues.add(lq_in);
	}
    
    /**
     * Clear all queues.
     */
    public synchronized void clear() {
        queues.clear();
    }
	/**
	 * Remove the first matching queue.
	 * @return true if removed, false if not found.
	 */
	public synchronized boolean removeListenerQueue(ListenerQueue lq_in) {
		return queues.remove(lq_in);
	}
	/**
	 * Iterate over the list and return the first nonempty one. 
     * Return null if not found.
	 * Subsequent calls pick up after the end of the last one returned.
	 */
	private synchronized ListenerQueue findNextNonEmptyQueue()  {
		ListenerQueue rv = null;
		int size = queues.size();
        if (size <= 0) {
            // An empty list resets the cursor so the first queue added later is checked first.
            qIndex = -1;
        }
        else {
    		// The search starts one past the last returned queue and wraps, checking each queue at
    		// most once. With 3 queues and qIndex 1 it checks 2, 0, 1.
    		for (int i=0; i<size && rv == null; i++) {
    			// qIndex is left on the returned queue, so the next search starts with the one
    			// after it.
    			qIndex++;			
    			if (qIndex >= size) {
    				qIndex = 0;
    			}
    			ListenerQueue lq_nxt = 
    					(ListenerQueue)queues.get(qIndex);
    			if (lq_nxt.size() != 0) {
    				rv = lq_nxt;
    			}
    		}
        }
        return rv;
	}
	/**
	 * Iterate over the list and return the first nonempty one. 
	 * If none, wait for a notification and try once more.
	 * Subsequent calls pick up after the end of the last one returned.
	 */
	public synchronized ListenerQueue getNextNonEmptyQueue()  throws InterruptedException {
        
		// Waits at most once; if the retry after a wake-up still finds nothing, null is returned,
		// and callers must handle null.
		if (findNextNonEmptyQueue() == null) {
			// wait on a ping til there's something there.		
			wait();
		}
		// irrespective, try it again.
		return findNextNonEmptyQueue();
	}
	/**
	 * Notify whoevers waiting that an entry's been added to one of
	 * the queues.
	 */
	public synchronized void notifyEntryAdded() {
		// notify wakes only one waiting thread.
		notify();
	}
    /**
     * @return queue name
     */
    public String getName() {
        return name;
    }
	/**
	 * @return nicely formatted queue listing
	 */
	public String toString() {
		return "ListenerQueueList " + name + "-" + queues;
	}
}
