/*
 * Acts as one RMI listener that registers once with each remote notify support and fans the events
 * it receives out to local listeners. addListener maps each remote source to its own
 * DefaultNotifySupport, and wraps a listener given a non-zero queue id in a ListenerQueue shared
 * with a worker thread. onEvent looks up the notify support by the event's source, fires it, then
 * signals the queues. close unregisters from every source, stops the worker and clears all state.
 */
package com.melnebex.util.notification;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;

public class DefaultListenerManager
    extends UnicastRemoteObject
    implements IListenerManager
{

    private String name;
    /**
     * Maps each IRemoteNotifySupport to the DefaultNotifySupport holding its listeners; onEvent
     * finds entries by the event's source, so that source must equal the key.
     */
    private Hashtable notifySupports;
    private ListenerQueueList queues;
    /**
     * Runs from construction until close stops it.
     */
    private ListenerQueueWorker workerThread;

    public DefaultListenerManager(String name)
        throws RemoteException
    {
        setName(name);
        notifySupports = new Hashtable();
        queues = new ListenerQueueList(name);
        workerThread = new ListenerQueueWorker(name, queues);
        workerThread.start();
    }

    public void addListener(IRemoteNotifySupport remSrc, EventListener listener, int queueId) throws RemoteException
    {
        EventListener rl = null;
        // A listener with queueId 0 is handed to the notify support unwrapped; any other id routes
        // it through a ListenerQueue.
        if (queueId == 0)
        {
            // Easy case.
            rl = listener;
        }
        else
        {
            ListenerQueue listenerQueue = new ListenerQueue(listener, queueId, null, true);
            queues.addListenerQueue(listenerQueue);
            rl = listenerQueue;
        }
        // Find the notify support associated with remSrc
        INotifySupport ns;
        boolean addNotifySupport;
        // Lookup and insert share one lock, so concurrent calls for a new source create only one
        // notify support.
        synchronized (notifySupports)
        {
            ns = (INotifySupport)notifySupports.get(remSrc);
            addNotifySupport = (ns == null);
            if (addNotifySupport)
            {
                ns = new DefaultNotifySupport();
                notifySupports.put(remSrc, ns);
            }
        }
        // The listener is added before this manager registers with the source, so the first event
        // routed back already finds it.
        ns.addListener(rl);
        if (addNotifySupport)
        {
            // Registration happens only for the first listener of a source, so each source
            // delivers each event once to this manager.
            remSrc.addListener(this, 0);
        }
    }

    public void close() throws RemoteException
    {
        // Remove this listener from all the notify supports
        Enumeration enum1 = notifySupports.keys();
        // A RemoteException from any source aborts close here, before the worker is stopped.
        while (enum1.hasMoreElements())
        {
            IRemoteNotifySupport rns = (IRemoteNotifySupport) enum1.nextElement();
            rns.removeListener(this);
        }

        // Stop the worker before clearing the queues.
        workerThread.stop();
        removeListeners();
        queues.clear();
        notifySupports.clear();
    }

    /**
     * Returns the name of this listener manager
     */
    public String getName() throws RemoteException
    {
        return name;
    }

    public boolean removeListener(IRemoteNotifySupport remSrc, EventListener l) throws RemoteException
    {
        boolean removed = false;
        // An unknown source returns false without contacting it.
        INotifySupport ns = (INotifySupport)notifySupports.get(remSrc);
        if (ns != null)
        {
            removed = ns.removeListener(l);
        }
        return removed;
    }

    public boolean removeListeners(IRemoteNotifySupport remSrc) throws RemoteException
    {
        boolean removed = false;
        // Returns true whenever the source is known, even if it had no listeners.
        DefaultNotifySupport ns = (DefaultNotifySupport)notifySupports.get(remSrc);
        if (ns != null)
        {
            ns.removeAllListeners();
            removed = true;
        }
        return removed;
    }

    public boolean removeListeners() throws RemoteException
    {
        boolean removed = false;
        Enumeration enum1 = notifySupports.elements();
        while (enum1.hasMoreElements())
        {
            DefaultNotifySupport ns = (DefaultNotifySupport)enum1.nextElement();
            ns.removeAllListeners();
        }
        // True is returned for any table contents, an empty one included.
        removed = true;
        return removed;
    }

    /**
     * Change the name of this listener manager
     */
    public void setName(String name) throws RemoteException
    {
        this.name = name;
    }

    public void onEvent(CSEventObject event) throws Exception
    {
        // Find the event source
        Object source = event.getSource();
        // The key is the event's source object, so its equals and hashCode must match the source
        // passed to addListener.
        INotifySupport ns = (INotifySupport)notifySupports.get(source);
        if (ns == null)
        {
            // An event from an unregistered source throws rather than being dropped, so the sender
            // sees the failure.
            throw new Exception("DefaultListenerManager.onEvent - " +
                                "Received event from unrecognized source " + source);
        }
        // The queues are signalled after fireNotify, so any entry queued during it is present when
        // the worker is woken.
        ns.fireNotify(event);
        // Signal that we have potential new data in the queues
        queues.notifyEntryAdded();
    }

    public String toString()
    {
        return "DefaultListenerManager "+ name;
    }
}
