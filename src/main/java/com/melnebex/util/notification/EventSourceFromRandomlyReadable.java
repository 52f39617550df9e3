/*
 * Polls an IRandomlyReadable on a background thread and turns what it reads into events for its
 * listeners. Each read fills a reusable array; every non-null item is cast by constructEvent and
 * fired through an internal DefaultNotifySupport, which also holds listener registration. Nothing
 * is read until setActive(true) is called. Only the thread currently stored in pollingThread keeps
 * looping, so reactivating replaces and interrupts the previous one.
 */
package com.melnebex.util.notification;

import com.melnebex.util.collection.IRandomlyReadable;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * EventSourceFromRandomlyReadable accepts events from an IRandomlyReadable
 */
public class EventSourceFromRandomlyReadable 
								implements INotifySupport, Runnable {
	private static ILogger logger = 
		LoggerManager.getLogger(
			EventSourceFromRandomlyReadable.class);
	/**
	 * Read by the polling thread without a lock, so it must be volatile to see setActive changes.
	 */
	private volatile boolean active = false;
    /**
     * Its length caps how many items a single read can return.
     */
    private Object[] buf;
    private INotifySupport notifySupport = 
    								new DefaultNotifySupport();
    private long pollInterval = 5000;
    private volatile Thread pollingThread;
    private boolean readFromStart;
    private IRandomlyReadable rr;
    /**
     * Cleared after the first activation, so later reactivations resume from wherever reading
     * stopped rather than repositioning.
     */
    private boolean startup = true;

	/**
	 * Constructor for EventSourceFromRandomlyReadable.
	 */
	public EventSourceFromRandomlyReadable(
	    			IRandomlyReadable rr_in, 
					boolean readFromStart_in, 
					long pollInterval_in, 
					int bufferSize_in) {
	    
		super();
        this.buf = new Object[bufferSize_in];
        this.pollInterval = pollInterval_in;
        this.readFromStart = readFromStart_in;
        this.rr = rr_in;
	}
    
    /**
     * @return an event from obj
     * @throws ClassCastException if obj cannot be cast to an EventObject
     */
    protected EventObject constructEvent(Object obj) 
    										throws ClassCastException {
        // Override to convert raw records. A ClassCastException here is caught in run, which
        // abandons the rest of that batch.
        return (EventObject)obj;
    }
     
    /**
     * @see INotifySupport#addListener(EventListener)
     */
    public void addListener(EventListener el) {
        notifySupport.addListener(el);
    }
    
    /**
     * @see INotifySupport#addListener(EventListener, boolean)
     */
    public void addListener(EventListener el, boolean removeOnException) {
        notifySupport.addListener(el, removeOnException);
    }
    
    /**
     * @see INotifySupport#removeListener(EventListener)
     */
    public boolean removeListener(EventListener el) {
        return notifySupport.removeListener(el);
    }
    
    /**
     * @see INotifySupport#fireNotify(EventObject)
     */
    public Vector fireNotify(EventObject eo) {
        return notifySupport.fireNotify(eo);
    }
    
    /**
     * @see INotifySupport#fireNotify(EventObject, int)
     */
    public Vector fireNotify(EventObject eo, int maxExceptions) {
        return notifySupport.fireNotify(eo, maxExceptions);
    }
    
    /**
     * @see Runnable#run
     */
    public void run() {
        try {
            // The loop ends when deactivated or when setActive has installed a newer thread.
            // Clearing active alone does not interrupt, so a sleeping thread may take up to
            // pollInterval to exit.
            while (active && pollingThread == Thread.currentThread()) {
                try {
                    int count = rr.read(buf);
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("Read " + count + " events");
                    }

                    // Only an empty read sleeps; a non-zero count reads again at once, so a
                    // backlog drains without pauses.
                    if (count == 0) {
                        // no events so sleep
                        Thread.sleep(pollInterval);
                        continue;
                    }
                    
                    // Only the first count slots are used, because later slots may still hold
                    // items from an earlier, larger read.
                    for (int i=0; i<count; i++) {
                        Object nxt = buf[i];
                        if (nxt == null) {
                            // nothing in this slot, go on with the next
                            continue;
                        }

                        EventObject eo = constructEvent(nxt);
                        // Listeners run synchronously on this polling thread, and the returned
                        // Vector is ignored.
                        fireNotify(eo);
                    }
                } catch (ClassCastException cce) {
                    logger.error(
                        "run: Bad data in event source " + rr,
                        cce);
                } catch (InterruptedException ie) {
                    // woken up early, poll again
                    continue;
                } catch (IOException ioe) {
                    // After an I/O error the loop reads again with no pause.
                    logger.error(
                        "run: Problem reading event source " + rr,
                        ioe);
                }
            }
        } catch (Exception e) {
            // Any other exception ends this polling thread.
            logger.error(
                "run: Fatal problem reading event source " + rr,
                e);
        } finally {
            // Locked with setActive and guarded by the identity check, so an exiting old thread
            // cannot clear a newer thread that has just been installed.
            synchronized (this) {
                if (pollingThread == Thread.currentThread()) {
                    pollingThread = null;
                }
            }
        }
    }
    
    /**
     * Activate (true) or inactivate (false).
     */
    public synchronized void setActive(boolean active_inb)  
    											throws IOException {
        // Only a false-to-true transition starts a thread. true-to-true does nothing, and false
        // only flags the loop to stop.
        boolean current = active;
        active = active_inb;
        if (!current && active) {
            if (startup) {
                // position at the start, or at the end (-1)
                long start = readFromStart ? 0 : -1;
                rr.setPosition(start);
                startup = false;
            }
            // Interrupting the previous thread wakes it from its sleep so it rechecks active
            // and whether it is still the polling thread.
            Thread oldThread = pollingThread;
            // The new thread is stored before the old one is interrupted, so the woken old thread
            // fails its identity check and exits.
            pollingThread = new Thread(this);
            if (oldThread != null) {
                oldThread.interrupt();
            }
            pollingThread.start();
        }
    }
    
    
}
