package com.melnebex.util.eventdemux;

import com.melnebex.util.component.IComponent;
import com.melnebex.util.notification.ICSEventListener;

import java.util.EventObject;

public interface IEventDemuxPort extends ICSEventListener, IComponent, IEventLifecycleHandler {
    /** Defines the quality-of-service supported by the port (advisory).
      *
      * Valid values:<br>
      *    {@link com.melnebex.util.eventdemux.CSEventDemux#ALO_QUALITY_OF_SERVICE}
      *    {@link com.melnebex.util.eventdemux.CSEventDemux#AMO_QUALITY_OF_SERVICE}
      *    {@link com.melnebex.util.eventdemux.CSEventDemux#EO_QUALITY_OF_SERVICE}
      */
    public static final String QUALITY_OF_SERVICE = "qualityOfService";

    /**
     * Null when the port was created without a listener.
     */
    ICSEventListener getListener();

    /**
     * Rhs-sourced events are first routed back to the lhs port whose request is pending on the
     * current thread.
     */
    boolean isLhs();

    String getName();

    /**
     * Consulted before the policy's own selection. Returning null leaves the choice to the policy.
     */
    IEventDemuxPort getPreferredPort(EventObject event);

    void setEventLifecycleHandler(IEventLifecycleHandler policy);

    /** True if this port is allowed to accept events while inactive. */
    boolean getAcceptEventsWhenInactive();

    /** Sets whether this port is allowed to accept events while inactive. */
    void setAcceptEventsWhenInactive(boolean b);
}
