package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;

/**
 * Synchronous event demux delivers events from publication routers to
 * subscriber listeners. Order in which the events are delivered
 * to listeners is dependent on the demuxing policy. There is no buffering of the 
 * events. These are the general set of features:
 * <ol>
 *     <li>Delivery is performed by the caller.</li>
 *     <li>Listener is called unless the selector isSelected method is false. No selector
 *     is equivalent to specifying a selector that always returns true.</li>
 *     <li>Not all listeners are guaranteeded a delivery since a specific demuxing policy can restrict delivery to
 *     a subset of active listeners.</li>
 *     <li>No event buffering. If used in the LHS to RHS direction, the decoded event is
 *     delivered to listeners. No attempt is made to explicitly buffer this event.</li>
 * </ol>
 *
 */
public class SynchronousEventDemux extends EventDemuxBase {
	public SynchronousEventDemux() {
	}
	
	public SynchronousEventDemux(
		INotifySupport lhsToRhsDemuxingPolicy,
		INotifySupport rhsToLhsDemuxingPolicy) {
		super(lhsToRhsDemuxingPolicy, rhsToLhsDemuxingPolicy);
	}

	/**
	 * Always true: events are delivered on the caller's thread, with no buffering.
	 */
	public final boolean isSynchronousDelivery() {
		return true;
	}
	
	/**
	 * LHS ports forward into the LHS-to-RHS policy. An event sent on an LHS port reaches the RHS
	 * listeners that policy picks before onEvent returns, and any listener exception is rethrown
	 * to the sender.
	 */
	protected IEventDemuxPort doCreateLhsPort(ICSEventListener listener) {
		return new SynchronousPort(true, listener, getLhsToRhsDemuxingPolicy());
	}
}
