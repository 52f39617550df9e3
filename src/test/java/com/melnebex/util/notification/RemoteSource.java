/*
 * Acts as a test event source that implements IRemoteNotifySupport over a local
 * DefaultNotifySupport. Every add and remove overload funnels into the three-argument add or the
 * two-argument remove, which pass only the listener on. fireNotify stamps this object as the
 * event's source before fanning the event out, so tests can tell which source an event came from.
 */
package com.melnebex.util.notification;

import java.rmi.RemoteException;
import java.util.EventListener;

class RemoteSource implements IRemoteNotifySupport {
    private DefaultNotifySupport notifySupport;
    private String       name;

    public RemoteSource(String name) {
        notifySupport = new DefaultNotifySupport();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * largeModelId and priority are accepted for the interface but not used, so a listener added
     * with priority 5 is stored just like one added with 0.
     */
    public void addListener(String largeModelId, EventListener listener, int priority) throws RemoteException {
        notifySupport.addListener(listener);
    }

    public void addListener(String largeModelId, EventListener listener) throws RemoteException {
        addListener(largeModelId, listener, 0);
    }

    public boolean removeListener(String largeModelId, EventListener listener) throws RemoteException {
        return notifySupport.removeListener(listener);
    }

    public void addListener(EventListener listener, int priority) throws RemoteException {
        addListener(null, listener, priority);
    }

    public void addListener(EventListener listener) throws RemoteException {
        addListener(null, listener);
    }

    public boolean removeListener(EventListener listener) throws RemoteException {
        return removeListener(null, listener);
    }

    public void fireNotify(CSEventObject event) throws RemoteException {
        // Overwrites whatever source the caller put in the event.
        event.setSource(this);
        notifySupport.fireNotify(event);
    }

}
