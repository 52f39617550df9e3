package com.melnebex.util.notification;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Description: default notify support. Listeners that are not
 * ICSEventListeners are notified through the INotifier, if one is set.
 */

public class DefaultNotifySupport
    implements INotifySupport, ISelectableNotifySupport
{

    /**
     * Holds the ISelectableListenerEntry objects in the order they were added. All reads and
     * changes lock on entries.
     */
    static Class defaultNotifySupportClass;
    private static ILogger logger = LoggerManager.getLogger(defaultNotifySupportClass == null ? (defaultNotifySupportClass = loadClass("com.melnebex.util.notification.DefaultNotifySupport")) : defaultNotifySupportClass);

    private Vector entries = new Vector();
    private INotifier notifier = null;
    private String name;

    public DefaultNotifySupport(INotifier notifier) {
        this.notifier = notifier;
    }

    public DefaultNotifySupport() {
        this(null);
    }

    /**
     * <p>
     * Add a listener to the notification list with a selector decribing what events are of interest<br>
     * The entry will be added only if its listener is not already on the list.<br>
     * A wrapped listener is given the notifier and started.<br>
     * </p>
     * @param entry fully described entry to add
     */
    public void addSelectableListenerEntry(ISelectableListenerEntry entry) {
        if(entry == null)
            return;

        // The duplicate check and the add run under one lock, so two threads cannot add the same
        // listener.
        synchronized(entries) {
            EventListener l = entry.getListener();
            // Make sure we were not passed a null listener and that the listeners is not
            // already in the entry list to prevent duplicate entries.
            if ((l != null) && (indexOfListener(l) < 0)) {
                // The wrapper gets its notifier before start, so it already has the notifier once
                // started.
                if(l instanceof IListenerWrapper) ((IListenerWrapper)l).setNotifier(notifier);
                if(l instanceof IListenerWrapper) ((IListenerWrapper)l).start();
                entries.add(entry);

                if (logger.isDebugEnabled()) {
                    int listenerCount = entries.size();
                    if (listenerCount > 1)
                        logger.debug("addSelectableListenerEntry: added listener. # listeners: " + listenerCount);
                }
            } else if (l != null && logger.isDebugEnabled()) {
                    logger.debug("addSelectableListenerEntry: Ignoring duplicate listener: " + l);
            }
        }
    }

    /**
      * <p>
      * Add a listener to the notification list (to receive all events).<br>
      * The listener will be added only if it is not already on the list.<br>
      * </p>
      * @param l listener to add
      * @param removeOnException whether the listener is removed when notifying it fails
      */
    public void addListener(EventListener l, boolean removeOnException) {
        if (l == null)
            return;

        ISelectableListenerEntry entry = null;
        // A listener that is itself an entry is used as given, with its own selector and flags,
        // and removeOnException is ignored.
        if (l instanceof ISelectableListenerEntry)
            entry = (ISelectableListenerEntry)l;
        else
            entry = new SelectableListenerEntry(null, l, false, removeOnException);

        addSelectableListenerEntry(entry);
    }

    /**
     * <p>
     * Add a listener to the notification list (to receive all events).<br>
     * The listener will be added only if it is not already on the list.<br>
     * </p>
     * @param l listener to add
     */
    public void addListener(EventListener l) {
        // By default a listener whose notification fails is removed, and an IOException gets one
        // retry first.
        addListener(l, true);
    }

    /**
     * Gets the name of this notifier.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the listener entries.
     */
    public Vector getSelectableListenerEntries() {
        // Returns the live Vector, not a copy. Callers that iterate it must lock on it.
        return entries;
    }

    /**
     * Returns the index of the first entry whose unwrapped listener equals the unwrapped l.
     * Returns -1 if there is none or l unwraps to null.
     */
    int indexOfListener(EventListener l) {
        int index= -1;
        // Unwrap all listeners to see if we have a match
        l= unWrap(l);
        if (l == null)
            return -1;

        synchronized(entries) {
            int size= entries.size();
            for (int i = 0; i < size && index < 0; i++) {
                EventListener li= unWrap(((ISelectableListenerEntry)entries.get(i)).getListener());
                if (l.equals(li))
                    index= i;
            }
        }
        return index;
    }

    private static void doNotify(INotifier notifier,
                                 EventListener listener,
                                 EventObject event)
        throws Exception
    {
        // An ICSEventListener is always called directly, even when a notifier is set. The event
        // must then be a CSEventObject, or the cast throws.
        if (listener instanceof ICSEventListener)
        {
            // No need to serialize this event
            if (logger.isDebugEnabled() && (notifier != null))
            {
                logger.debug("doNotify: Ambiguous notify."
                             + " Notifier: "+notifier
                             + " Listener: "+listener
                             + " event: "+event);
            }
            ((ICSEventListener)listener).onEvent((CSEventObject)event);
        }
        else
        {
            // Any other listener can be reached only through the notifier. Without one this
            // throws, and fireNotify records the failure.
            if (notifier != null)
            {
                // Use the notifier to serialize this event, as required
                notifier.sendNotification(listener, event);
            }
            else
            {
                // At this point, we don't know how to notify this guy...
                throw new Exception("Do not know how to notify listener " + listener);
            }
        }
    }

    /**
     * Only an IOException gets a single retry after 1 s. A second failure or any other exception
     * propagates. From fireNotify, the sleep happens while the entries lock is held.
     */
    static void notify(INotifier notifier,
                       EventListener listener,
                       EventObject event,
                       boolean doRetry)
        throws Exception
    {
        try
        {
            doNotify(notifier, listener, event);
        }
        catch (IOException ex)
        {
            if (doRetry)
            {
                if (logger.isDebugEnabled())
                    logger.debug("notify: Retrying notify after exception", ex);
                Thread.sleep(1000);
                doNotify(notifier, listener, event);
            }
            else
            {
                throw ex;
            }
        }
    }

    /**
     * Only wrapper listeners have anything to dispose.
     */
    private void disposeEntry(ISelectableListenerEntry entry)
    {
        if (entry != null)
        {
            EventListener el= entry.getListener();
            if (el != null && el instanceof IListenerWrapper)
                ((IListenerWrapper)el).dispose();
        }
    }

    /**
     * Clear all listeners.
     */
    public void removeAllListeners() {
        synchronized(entries) {
            Enumeration enum1 = entries.elements();
            while (enum1.hasMoreElements())
            {
                ISelectableListenerEntry entry = (ISelectableListenerEntry)enum1.nextElement();
                disposeEntry(entry);
            }
            // Every wrapper is disposed before the list is emptied.
            entries.clear();
        }
    }

    /**
     * <p>
     * Remove this listener from the notification entry list.<br>
     * </p>
     * @param l listener to remove
     */
    public boolean removeListener(EventListener l) {
        if(l == null)
            return false;

        boolean ret = false;
        synchronized(entries) {
            int index;
            index = indexOfListener(l);
            ret = (index >= 0);
            if(ret)
            {
                // Remove the object and dispose the entry
                ISelectableListenerEntry entry = (ISelectableListenerEntry)entries.remove(index);
                if (entry == null)
                    throw new RuntimeException("DefaultNotifySupport.removeListener: Bug - No listener at found index.");
                disposeEntry(entry);
            }
        }
        return ret;
    }

    /**
     * <p>
     * Remove this listener from the notification entry list.<br>
     * </p>
     * @param entry fully described entry to remove. No need for equality
     */
    public boolean removeSelectableListenerEntry(ISelectableListenerEntry entry) {
        // Matches by listener only; the entry's selector and flags are ignored.
        boolean ret = false;

        if(entry != null)
            ret = removeListener(entry.getListener());

        return ret;
    }

    /**
     * Sets the name of this notifier.
     */
    public void setName(String s) {
        name= s;
    }

    private EventListener unWrap(EventListener el) {
        // Follows nested wrappers until it reaches a listener that is not a wrapper.
        while(el != null && (el instanceof IListenerWrapper))
            el = ((IListenerWrapper)el).getWrappedListener();
        return(el);
    }

    /**
     * <p>
     * Fire the event notification to all applicable listeners.
     * If the selector is not null, it will be queried if it was
     * not selected exit processing.<br>
     * </p>
     * @param event event to be delivered to interested entries
     */
    public Vector fireNotify(EventObject event, int numberOfEntriesExpected) {
        // Returns null when every selected listener succeeded and the expected count was reached.
        Vector exceptionListeners= null;
        int handledCount = 0;
        synchronized(entries) {
            int count= entries.size();
            boolean exclusive = false;
            // A selected exclusive entry stops delivery to every later entry. exclusive is set
            // before delivery, so the loop stops even if that listener throws.
            for (int i= 0; i < count && !exclusive; i++) {
                ISelectableListenerEntry entry= (ISelectableListenerEntry)entries.elementAt(i);
                boolean go = true;
                ISelector sel = entry.getSelector();
                if (sel != null)
                    go = sel.isSelected(event);
                // An entry whose selector rejects the event is skipped and not counted.
                if(!go)
                    continue;
                // Counted before delivery, so listeners that fail still count as handled.
                handledCount++; // Count the number of listeners we handled...
                EventListener l= entry.getListener();
                EventListener ul= l;
                try {
                    // Only entries removed on exception get the IOException retry.
                    boolean doRetry= entry.isRemoveOnException();
                    exclusive = entry.isExclusive();
                    notify(notifier, ul, event, doRetry);
                }
                catch (Exception ex) {
                    if (entry.isRemoveOnException())
                        logger.info("Removing listener: " + l + " due to exception" + ex);
                    if (ex instanceof RuntimeException)
                        logger.warn("fireNotify: Exception ", ex);
                    else
                        logger.debug("fireNotify: Exception ", ex);
                    if(exceptionListeners == null)
                        exceptionListeners= new Vector();
                    exceptionListeners.add(new ListenerExceptionEntry(entry.getListener(), ex, entry.isRemoveOnException()));
                }
            }

            // Removal waits until the loop ends so the loop's indexes stay valid. removeListener
            // takes the same lock again, which Java allows for the thread that holds it.
            if(exceptionListeners != null)
            {
                Enumeration enum1= exceptionListeners.elements();
                while(enum1.hasMoreElements())
                {
                    ListenerExceptionEntry exlisten= (ListenerExceptionEntry)enum1.nextElement();
                    if(exlisten.isKill())
                    {
                        removeListener(exlisten.getListener());
                    }
                }
            }
        } // Synchronize
        // If we expected handledCount entries, and we received less, ...
        // Remember that we might receive more if someone is adding
        // listeners while we are trying to fire the event (multiple thread)
        if (handledCount < numberOfEntriesExpected)
        {
            String msg = "DefaultNotifySupport.fireNotify: Unable to route " + event;
            Exception ex = new Exception(msg);
            ListenerExceptionEntry exlisten= new ListenerExceptionEntry(null, ex, false);
            if (exceptionListeners == null)
                exceptionListeners= new Vector();
            exceptionListeners.add(exlisten);
        }
        return(exceptionListeners);
    }

    /**
     * Fire the event notification to all applicable listeners.
     * @param event EventObject
     */
    public Vector fireNotify(EventObject event)
    {
        // An expected count of 0 never adds the routing-failure entry.
        return fireNotify(event, 0);
    }


	static Class loadClass(String className)
	{
		try	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}




}
