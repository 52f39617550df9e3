package com.melnebex.util.notification;

import com.melnebex.util.collection.FIFOQueue;

import java.util.EventListener;

/**
 * This class is used to provide a thread to buffer calls from the
 * source of events to the listener. 
 */
public class ListenerQueue 
					implements ICSEventListener, IListenerWrapper {
	private FIFOQueue q;
	private EventListener listener;
    private int maxQ;
	private INotifier notifier;
	private Exception removalException = null;
	private ListenerQueueList myQueueList = null;
	
	private ListenerQueueWorker myWorkerThread;
	
	private String name;
	private boolean passive;
	/**
	 * Stays true unless a selectable entry supplies its own setting.
	 */
	private boolean removeOnException = true;
    
    /**
     * controls shutdown.
     */
    private volatile boolean running = true;	
	
	private ISelector selector;

	/**
	 * Constructor for ListenerQueue.
	 * 
	 * @param listener_in listener to be notified.
     * @param maxQ_in maximum queue length
	 * @param notifier_in to use.
	 * @param passive_in set to true if passive. This is set for all time.
	 */
	public ListenerQueue(
			EventListener listener_in,  int maxQ_in, 
				INotifier notifier_in, boolean passive_in) {
		
		super();
		listener = listener_in;

		// A selectable entry is unwrapped: events go to its inner listener, filtered by its
		// selector, with its removeOnException. The name still shows the entry passed in.
		if (listener_in instanceof ISelectableListenerEntry) {
			ISelectableListenerEntry sle =
				(ISelectableListenerEntry)listener_in;
				selector = sle.getSelector();
				listener = sle.getListener();			
				removeOnException = sle.isRemoveOnException();
		}

		maxQ = maxQ_in;
		// The constructors documented as using the default length pass 0 here.
		q = new FIFOQueue(maxQ);
		setNotifier(notifier_in);
		passive = passive_in;
		setName("ListenerQueue " + listener_in);
	}
	
	/**
	 * Create an active instance with the given queue size and notifier.
	 */
	public ListenerQueue(EventListener l, int maxQ, INotifier notifier_in) {
		this(l, maxQ, notifier_in, false);
	}
	
	/**
	 * Creates an active instance with the given queue size.
	 * @see FIFOQueue
	 */
	public ListenerQueue(EventListener listener_in, int maxQ) {
		this(listener_in, maxQ, null);
	}

	/**
	 * Creates an active instance with default queue length,
	 * using the supplied notifier.
	 */
	public ListenerQueue(EventListener listener_in, INotifier notifier_in) {
		this(listener_in, 0, notifier_in);
	}

	/**
	 * Creates an active instance.
	 * Uses default queue size and no notifier.
	 * @see FIFOQueue
	 */
	public ListenerQueue(EventListener listener_in) {
		this(listener_in, 0, null);
	}
    
    /**
     * Kills this queue.
     */
    public void dispose() {
        // The worker stops first, then q is cleared so any later onEvent throws instead of
        // enqueueing; a wrapped listener is disposed too.
        running = false;
		if (myWorkerThread != null) {
			myWorkerThread.stop();
		}
        q = null;		
		if (listener instanceof IListenerWrapper) {
			((IListenerWrapper)listener).dispose();
		}
    }
	
	/**
	 * @return queue name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return notifier associated with this queue
	 */
	public INotifier getNotifier() {
		return notifier;
	}

	/**
     * @return null if there is no selected event at the head of the queue
	 */
	public CSEventObject getNextSelectedEvent() {
		CSEventObject ret = null;
		// A local copy keeps a concurrent dispose, which clears q, from breaking the size check
		// and the get.
		FIFOQueue queue = q;
		if (queue != null && queue.size() > 0) {
			try {
				// wait at most 100 ms.
				CSEventObject rv =
					(CSEventObject)queue.get(100L);
					
				// A rejected event has already been taken off the queue, so it is dropped and null
				// is returned for it.
				if (selector == null || selector.isSelected(rv)) {
					ret = rv;
				}
			}
			catch (InterruptedException e2) {
				// ok, try again.
			}
		}
		return ret;
	}
	
	/**
	 * @return recorded exception during removal, if any
	 */
	public Exception getRemovalException() {
		return removalException;
	}
	/**
	 * @see IListenerWrapper#getWrappedListener()
	 */
	public EventListener getWrappedListener() {
		return listener;
	}
	
	/**
	 * If passive, user is expected to reach into the FIFO and get
	 * waiting events as needed.
	 */
	public boolean isPassive() {
		return passive;
	}
	/**
	 * @return boolean true if implementors should remove it on exception
	 */
	public boolean isRemoveOnException() {
		return removeOnException;
	}

	/**
	 * Enqueue the event.
	 * @see ICSEventListener#onEvent(CSEventObject)
	 */
	public void onEvent(CSEventObject e) throws Exception {
        // careful! because of removal of queues on exception,
        // there's a race condition, whereby the queue has been removed
        // whilst an event occurs. In that case, don't add the event.
        FIFOQueue queue = q;
        if (queue == null) {
            // After removal the recorded exception is rethrown so the caller learns why the queue
            // went away.
            if (removalException != null) {
                throw removalException;
            }
            throw new Exception("ListenerQueue.onEvent: Queue no longer active");
        }
		queue.put(e);
		// wake up the worker waiting on the queue list
		if (myQueueList != null) {
			myQueueList.notifyEntryAdded();
		}
	}

	/**
	 * Set the name.
	 */
	public void setName(String name_in) {
		name = name_in;
	}

	/**
	 * Set the notifier.
	 */
	public void setNotifier(INotifier notifier_in) {
		notifier = notifier_in;
	}
	/**
	 * Set the removal exception.
	 */
	public void setRemovalException(Exception e_in) {
		removalException = e_in;
	}
    /**
     * @return size of queue
     */
    public int size() {
        // Returns 0 after dispose.
        FIFOQueue queue = q;
        return queue == null ? 0 : queue.size();
    }

	/**
	 * This method has to be called after construction.
	 * If the queue
	 * isn't already active, activate it if its not marked passive. 
	 * This creates its own queue list and starts a worker thread
	 * on it.
	 */
	public void start() {
		// Repeat calls do nothing once the list exists, and a passive queue never gets a worker.
		if (!passive && myQueueList == null) {			
			myQueueList = new ListenerQueueList(name);
			myQueueList.addListenerQueue(this);
			
			myWorkerThread = new ListenerQueueWorker(name, myQueueList);
			myWorkerThread.start();
		}		
	}
}
