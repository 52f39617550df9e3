package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;

import java.util.Vector;

/**
 * SynchronousPort represents a listener attached to a port on
 * either the LHS or RHS of a <code>SynchronousEventDemux</code>. 
 * This <code>SynchronousPort</code> listener creates a one to many relationship with
 * another collection of listeners which subscribe to the demux
 * port listener.
 */
public class SynchronousPort extends EventDemuxPortBase {
	private final INotifySupport demuxingPolicy;

	public SynchronousPort(boolean isLhs, ICSEventListener listener, INotifySupport demuxingPolicy) {
		super(isLhs, listener);
		this.demuxingPolicy = demuxingPolicy;
	}
	
	public final void onEvent(CSEventObject event) throws Exception {
		super.onEvent(event);
		// The source is replaced with this port before notifying, so policies and listeners see
		// the port the event came through instead of the original sender.
		event.setSource(this);
		// Only the first listener exception is rethrown; any others are dropped.
		Vector exceptions = demuxingPolicy.fireNotify(event, 1);
		if (exceptions != null && exceptions.size() > 0) {
			// have exception(s) - throw the first one
			throw (Exception) exceptions.get(0);
		}
	}
}
