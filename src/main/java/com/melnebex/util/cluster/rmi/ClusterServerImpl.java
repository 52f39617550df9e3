/*
 * Exposes a local IClusterServer over RMI, answering cluster ID and primary-status queries by
 * delegating to the wrapped server and keeping its own list of remote listeners. The constructor
 * subscribes this object to the parent's primary-status events. When one arrives, onEvent picks it
 * out by type and handlePrimaryChangeEvent re-fires a copy, sourced from this object, to the
 * listeners registered through addListener. Overloads with and without a ticket funnel into the
 * same code, and the ticket value is never read.
 */
package com.melnebex.util.cluster.rmi;

import com.melnebex.util.cluster.ClusterPrimaryStatusEvent;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.cluster.IClusterServerRemote;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ListenerQueue;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.EventListener;

public class ClusterServerImpl
extends UnicastRemoteObject
implements IClusterServerRemote, ICSEventListener {

  /**
   * Wrapped server; every query is answered by it, and it is the only event source this object
   * subscribes to.
   */
  private IClusterServer parent;
  /**
   * Holds the remotely registered listeners; re-fired events go out through it.
   */
  private INotifySupport notifySupport = new DefaultNotifySupport();

  /**
   * The implicit UnicastRemoteObject constructor exports this object before the body runs, which
   * is where the RemoteException can come from.
   */
  public ClusterServerImpl(IClusterServer parent) throws RemoteException {
    this.parent = parent;
    parent.addPrimaryStatusEventListener(this);
  }

  /**
   * @see com.melnebex.util.cluster.IClusterServerRemote
   */
  public String getClusterID(String ticket) throws RemoteException {
    return parent.getClusterID();
  }

  /**
   * @see com.melnebex.util.cluster.IClusterServerRemote
   */
  public boolean isPrimary(String ticket) throws RemoteException {
    return parent.isPrimary();
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public void addListener(String ticket, EventListener listener, int maxQ)
    throws RemoteException {
    EventListener useListener = null;
    // maxQ 0 registers the listener as given; any other value, including the -1 supplied by the
    // shorter overloads, wraps it in a ListenerQueue built with that value. Example:
    // addListener(l) goes to addListener(null, l, -1) and so registers new ListenerQueue(l, -1).
    if( maxQ == 0 ) {
      useListener = listener;
    } else {
      useListener = new ListenerQueue(listener, maxQ);
    }
    notifySupport.addListener(useListener);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public void addListener(String ticket, EventListener listener)
    throws RemoteException {
    addListener(ticket, listener, -1);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public boolean removeListener(String ticket, EventListener listener)
    throws RemoteException {
    return notifySupport.removeListener(listener);
  }

  /**
   * @see com.melnebex.util.cluster.IClusterServerRemote
   */
  public String getClusterID()
    throws RemoteException {
    return getClusterID(null);
  }

  /**
   * @see com.melnebex.util.cluster.IClusterServerRemote
   */
  public boolean isPrimary()
    throws RemoteException {
    return isPrimary(null);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public void addListener(EventListener listener, int maxQ)
    throws RemoteException {
    addListener(null, listener, maxQ);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public void addListener(EventListener listener)
    throws RemoteException {
    addListener(null, listener);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public boolean removeListener(EventListener listener)
    throws RemoteException {
    return removeListener(null, listener);
  }

  /**
   * @see com.melnebex.util.notification.IRemoteNotifySupport
   */
  public void fireNotify(CSEventObject event)
    throws RemoteException {
    notifySupport.fireNotify(event);
  }

  /**
   * Handles events from the parent cluster server.
   */
  public void onEvent(CSEventObject event)
    throws Exception {
    int type = event.getType();
    // Events of any other type are ignored; the cast below assumes an event of this type is a
    // ClusterPrimaryStatusEvent and throws ClassCastException otherwise.
    switch( type ) {
      case 1100: // primary status change
        handlePrimaryChangeEvent((ClusterPrimaryStatusEvent)event);
        break;
      default:
        break;
    }
  }

  /**
   * Re-fires a primary status change to the registered listeners.
   */
  private void handlePrimaryChangeEvent(ClusterPrimaryStatusEvent event)
    throws Exception {
    if( null != notifySupport ) {
      ClusterPrimaryStatusEvent refireEvent;
      // The new event takes this object as its source and copies only the primary flag from the
      // parent's event.
      refireEvent = new ClusterPrimaryStatusEvent(this, event.isPrimary());
      fireNotify(refireEvent);
    }
  }

} /* end class ClusterServerImpl */
