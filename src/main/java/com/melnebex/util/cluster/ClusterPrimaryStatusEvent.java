package com.melnebex.util.cluster;

import com.melnebex.util.notification.CSEventObject;

/**
 * Event object that indicates a cluster server primary status change.
 * See {@link IClusterServer#addPrimaryStatusEventListener}.
 * @see IClusterServer#addPrimaryStatusEventListener
 */
public class ClusterPrimaryStatusEvent extends CSEventObject {
    
    /**
     * Event type identifier passed to CSEventObject, which lets listeners tell this event apart
     * from other types.
     */
    public static final int TYPE = 1100;

    /**
     * The primary status after the change, fixed when the event is constructed.
     */
    private boolean primary;

    /**
     * <code>Object</code> source is the cluster server whose primary state changed.
     */
    public ClusterPrimaryStatusEvent(Object source, boolean primary) {
      super(source, TYPE);
      this.primary = primary;
    }

    /**
     * reports new primary status.
     */
    public boolean isPrimary() {
      return this.primary;
    }

}
