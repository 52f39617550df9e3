package com.melnebex.util.eventdemux;

import com.melnebex.util.component.IComponent;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ISelector;

/**
 * Relays events between lhs and rhs ports, with a separate policy for each direction. The policy
 * attributes take fully qualified class names, such as the round-robin and multicast policy names
 * passed with Class.getName(). createLhsPort and createRhsPort accept a null listener, and the
 * resulting port reports null from getListener.
 */
public interface IEventDemux extends IComponent {

    /** Defines a demuxing policy to be used for lhs to rhs relaying of events.
      *
      * Valid values:
      *    {@link com.melnebex.util.eventdemux.MulticastDemuxingPolicy}
      *    {@link com.melnebex.util.eventdemux.RoundRobinDemuxingPolicy}
      */
    public static final String LHS_TO_RHS_DEMUXING_POLICY = "lhsToRhsDemuxingPolicy";
    /** Defines a demuxing policy to be used for rhs to lhs relaying of events.
      *
      * Valid values:
      *    {@link com.melnebex.util.eventdemux.MulticastDemuxingPolicy}
      *    {@link com.melnebex.util.eventdemux.RoundRobinDemuxingPolicy}
      */
    public static final String RHS_TO_LHS_DEMUXING_POLICY = "rhsToLhsDemuxingPolicy";

    /** True if event distribution is synchronous. */
    boolean isSynchronousDelivery();

    /** The policy used to relay events from an lhs port to an rhs port. */
    INotifySupport getLhsToRhsDemuxingPolicy();

    /** Sets the policy used to relay events from an lhs port to an rhs port. */
    void setLhsToRhsDemuxingPolicy(INotifySupport provider);

    /** The policy used to relay events from an rhs port to an lhs port. */
    INotifySupport getRhsToLhsDemuxingPolicy();

    /** Sets the policy used to relay events from an rhs port to an lhs port. */
    void setRhsToLhsDemuxingPolicy(INotifySupport provider);

    /** Creates an lhs port.
     *
     * @param listener the listener that should be notified of events at this port
     */
    IEventDemuxPort createLhsPort(ICSEventListener listener,
        ISelector selector) throws BadDataException, Exception;

    /** Creates an rhs port.
     *
     * @param listener the listener that should be notified of events at this port
     */
    IEventDemuxPort createRhsPort(ICSEventListener listener,
        ISelector selector) throws BadDataException, Exception;
}
