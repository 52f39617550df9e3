/*
 * Routes one CSEventObject from its source demux port to one or more destination listeners and
 * runs the delivery callbacks around each hand-off. fireNotify picks targets in a fixed order: for
 * an event from an rhs port, the lhs port that started the exchange on the same thread; then the
 * source port's preferred port; then the subclass's select. doFireNotify then delivers to each
 * target and calls the source port's and, when present, the policy's lifecycle callbacks. Errors
 * come back as a Vector rather than being thrown.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ISelector;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

public abstract class EventDemuxingPolicyBase implements INotifySupport {
    private final ILogger logger = LoggerManager.getLogger(EventDemuxingPolicyBase.class);

    /**
     * Registered entries, either ISelectableListenerEntry wrappers or bare ICSEventListener
     * objects; additions and removals hold this object's lock, the same lock fireNotify holds
     * while calling select.
     */
    private final List listeners = new ArrayList();

    protected EventDemuxingPolicyBase() { }

    /**
     * Subclasses return the listeners to receive the event, or null or an empty list when none
     * fit; fireNotify copies the result, and an IllegalArgumentException goes into the returned
     * error vector rather than propagating.
     */
    protected abstract List select(EventObject event, IEventDemuxPort sourcePort)
        throws IllegalArgumentException;

    public synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void addListener(EventListener listener, boolean b) {
        listeners.add(listener);
    }

    /**
     * Returns false when the listener was never registered; if it was added more than once, only
     * the first matching occurrence is removed.
     */
    public synchronized boolean removeListener(EventListener listener) {
        return listeners.remove(listener);
    }

    /** Notify flags are ignored in event demuxes.
     *
     * @param event the EventObject
     * @param notifyFlags a bit-mapped integer of flags
     * @return a vector of exceptions encountered during the firing process
     */
    public final Vector fireNotify(EventObject event, int notifyFlags) {
        return fireNotify(event);
    }

    public final Vector fireNotify(EventObject event) {
        // Wrong event or source types are reported as a one-element error Vector instead of an
        // exception, so callers learn of them from the return value.
        if (!(event instanceof CSEventObject)) {
            logger.error("Implementation error - can only demux CSEventObjects");
            Vector list = new Vector();
            list.add(new Exception("Internal error"));
            return list;
        }

        Object obj = event.getSource();
        if (!(obj instanceof IEventDemuxPort)) {
            logger.error("Implementation error - event source not IEventDemuxPort");
            Vector list = new Vector();
            list.add(new Exception("Internal error"));
            return list;
        }
        IEventDemuxPort sourcePort = (IEventDemuxPort)obj;

        List selectedListeners = null;
        // An event from an rhs port is treated as a reply first: if an lhs delivery on this thread
        // left a marker, the reply goes back to that lhs port's listener alone.
        if (!sourcePort.isLhs()) {
            if (logger.isDebugEnabled())
                logger.debug("Checking for request originator for event from port " + sourcePort.getName());
            selectedListeners = getAndClearOriginatingPortListener();
            if (logger.isDebugEnabled()) {
                if (selectedListeners != null) {
                    ICSEventListener l = (ICSEventListener)selectedListeners.get(0);
                    IEventDemuxPort p = EventDemuxPortBase.getPort(l);
                    logger.debug("Found request originator " + p.getName() +
                        " for event from port " + sourcePort.getName());
                } else {
                    logger.debug("No request originator found");
                }
            }
        }
        if (selectedListeners == null) {
            // Second choice is the port the source names for this event, used only if its listener
            // passes the selector and its port is active; otherwise the policy's select decides.
            IEventDemuxPort destinationPort = sourcePort.getPreferredPort(event);
            if (destinationPort != null) {
                ICSEventListener listener = destinationPort.getListener();
                listener = isListenerActiveAndSelected(listener, event);
                if (listener != null) {
                    selectedListeners = new ArrayList();
                    selectedListeners.add(listener);
                }
            }
        }
        if (selectedListeners == null) {
            try {
                synchronized (this) {
                    selectedListeners = select(event, sourcePort);
                    // select may reuse its list on the next call, so it is copied under the lock.
                    if (selectedListeners != null)
                        selectedListeners = new ArrayList(selectedListeners);
                }
            } catch (IllegalArgumentException e) {
                logger.error("Error selecting listener(s): " + e);
                Vector list = new Vector();
                list.add(e);
                return list;
            }
        }

        if ((selectedListeners == null) || (selectedListeners.size() < 1)) {
            String errMsg = "Failed to select any listeners";
            logger.error(errMsg);
            Vector list = new Vector();
            list.add(new Exception(errMsg));
            return list;
        }

        return doFireNotify(selectedListeners, (CSEventObject)event, sourcePort);
    }

    /**
     * Per-thread marker of the lhs port whose event is being delivered. Because it is static, a
     * marker set by one policy instance is read by another instance handling an rhs event raised
     * on the same thread during that delivery.
     */
    private static final ThreadLocal originatingPort = new ThreadLocal();

    private List getAndClearOriginatingPortListener() {
        List selectedListeners = null;
        Object prevSourcePort = originatingPort.get();
        if (prevSourcePort != null) {
            // Cleared before use so the marker answers a single reply, and a second rhs event on
            // the same thread falls through to the preferred port or select. A marked port without
            // a listener still consumes the marker.
            originatingPort.set(null);
            ICSEventListener prevListener = ((IEventDemuxPort)prevSourcePort).getListener();
            if (prevListener != null) {
                selectedListeners = new ArrayList();
                selectedListeners.add(prevListener);
            }
        }
        return selectedListeners;
    }

    /**
     * Returns null when every delivery succeeds or is vetoed, and otherwise a Vector of the
     * exceptions in delivery order; one listener's failure does not stop delivery to the rest.
     */
    private Vector doFireNotify(List selectedListeners, CSEventObject event, IEventDemuxPort sourcePort) {
        Vector errorList = null;

        // Determine whether or not policy expects lifecycle callbacks
        IEventLifecycleHandler h = null;
        if (this instanceof IEventLifecycleHandler)
            h = (IEventLifecycleHandler)this;

        int count = selectedListeners.size();
        for (int j = 0; j < count; j++) {
            // Set again before each listener because a reply raised by the previous listener
            // consumes the marker; with three selected rhs listeners, each gets a fresh marker
            // pointing at the same lhs source.
            if ((sourcePort != null) && sourcePort.isLhs()) {
                originatingPort.set(sourcePort);
            }
            ICSEventListener destinationListener = (ICSEventListener)selectedListeners.get(j);
            if (logger.isDebugEnabled()) {
                IEventDemuxPort destinationPort = EventDemuxPortBase.getPort(destinationListener);
                logger.debug("Firing event from port " + sourcePort.getName() +
                                " at port " + destinationPort.getName());
            }

            IEventDemuxPort destinationPort = EventDemuxPortBase.getPort(destinationListener);
            try {
                // Either pre-delivery callback returning false skips this listener without
                // counting an error, and no post-delivery call is then made for it.
                if (!sourcePort.onPreDelivery(event, destinationPort)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Aborting delivery of event: " + event +
                            " to destination port: " + destinationPort +
                            " at request of source port: " + sourcePort);
                    }
                } else if ((h != null) && !h.onPreDelivery(event, destinationPort)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Aborting delivery of event: " + event +
                            " to destination port: " + destinationPort +
                            " at request of demuxing policy port: " + h);
                    }
                } else {
                    // Locking on the listener means one listener handles one event at a time, even
                    // when several threads fire through the demux.
                    synchronized(destinationListener) {
                        destinationListener.onEvent(event);

                    }

                    // The following are always called since predelivery was called
                    sourcePort.onPostDelivery(event, destinationPort);

                    if (h != null)
                        h.onPostDelivery(event, destinationPort);
                }
            } catch (Exception e) {
                // A failure occurred; handle it
                logger.error("Error firing event from port " + sourcePort.getName() +
                    " at port " + destinationPort.getName() + ": " + e);
                // Failure callbacks run for exceptions from onEvent and from the pre- and
                // post-delivery callbacks alike, because all of them sit in the same try.
                sourcePort.onDeliveryFailure(event, destinationPort);

                if (h != null)
                    h.onDeliveryFailure(event, destinationPort);

                if (errorList == null)
                    errorList = new Vector();
                errorList.add(e);

                if ((sourcePort != null) && sourcePort.isLhs()) {
                    originatingPort.set(null);
                }

                // Continue delivery of the event (i.e, no "break")
            }
        }

        // A marker left unread by a same-thread reply is not kept for later events.
        if ((sourcePort != null) && sourcePort.isLhs()) {
            originatingPort.set(null);
        }

        return errorList;
    }

    // NOTE: listeners is guaranteed non-null prior to this call
    protected final List getListeners() { return listeners; }

    protected boolean isPortActive(ICSEventListener destinationListener) {
        IEventDemuxPort destinationPort = EventDemuxPortBase.getPort(destinationListener);
        return (destinationPort != null) ? destinationPort.isComponentActive() : false;
    }

    // selects the set of active listeners that meet the selection criterion
    protected final void getActiveAndSelectedListeners(EventObject event, List activeSelectedListeners) {
        // Rebuilds the caller's list in place: it is cleared, then filled in registration order
        // with each registered listener that passes its selector and whose port is active. A null
        // list is ignored.
        if (activeSelectedListeners == null) return;

        activeSelectedListeners.clear();

        // find active/selected contenders and build list
        for (EventListener l : (List<EventListener>)listeners) {

            ICSEventListener listener = isListenerActiveAndSelected(l, event);
            if (listener != null) {
                activeSelectedListeners.add(listener);
            }
        }
    }

    private ICSEventListener isListenerActiveAndSelected(EventListener l, EventObject event) {
        ICSEventListener listener = null;
        // An entry with no selector accepts every event; with a selector, the event must match. A
        // bare ICSEventListener is taken without any selection test, and other listener types
        // yield no listener.
        if (l instanceof ISelectableListenerEntry) {
            ISelectableListenerEntry sle = (ISelectableListenerEntry)l;
            ISelector s = sle.getSelector();
            if ((s == null) || s.isSelected(event)) {
                listener = (ICSEventListener)sle.getListener();
            }
        } else if (l instanceof ICSEventListener) {
            listener = (ICSEventListener)l;
        }
        return (isPortActive(listener) ? listener : null);
    }
}
