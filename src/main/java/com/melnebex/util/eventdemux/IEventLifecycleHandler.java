package com.melnebex.util.eventdemux;

import java.util.EventObject;

/**
 * IEventLifecycleHandler is an interface for initiating custom business logic
 * immediately before and after delivery of an <code>AsynchronousEvent</code>
 * through a demux. It is used at a <code>AsynchronousPort</code> level and is
 * registered with the <code>AsynchronousPort</code> using the
 * <code>setEventLifecycleHandler</code> method.  
 * @see com.melnebex.util.eventdemux.AsynchronousPort
 *
 */
public interface IEventLifecycleHandler {
	/**
	 * Handler that is called immeidately before the delivery of
	 * a <code>AsynchronousEvent</code> through the demux using the specified
	 * <code>IEventDemuxPort</code>.
	 * @param event <code>AsynchronousEvent</code> instance.
	 * @param port <code>AsynchronousPort</code> which provides information on how
	 * the <code>AsynchronousEvent</code> is being delivered.
	 * @return <code>true</true> to continue delivery <code>false</code> to abort delivery.
	 */
	boolean onPreDelivery(EventObject event, IEventDemuxPort port);
	
	/**
	 * Handler that is called immediately after the delivery of
	 * a <code>AsynchronousEvent</code> through the demux using the specified
	 * <code>IEventDemuxPort</code>.
	 * @param event <code>AsynchronousEvent</code> instance.
	 * @param port <code>AsynchronousPort</code> which provides information on how
	 * the <code>AsynchronousEvent</code> is being delivered.
	 */
	void onPostDelivery(EventObject event, IEventDemuxPort port);
	/**
	 * Called for a delivery through the given port that fails. QosLoadBalancingPolicy leaves this
	 * empty, so in that policy a failed delivery adds no load to the listener. Only onPostDelivery
	 * adds load there.
	 */
	void onDeliveryFailure(EventObject event, IEventDemuxPort port); 
}
