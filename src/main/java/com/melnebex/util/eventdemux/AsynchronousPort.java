/*
 * Left-hand port that buffers events in a FIFO queue and tells its selection policy it has work;
 * worker threads later remove events one at a time through getEvent. Both methods lock the port,
 * so adding and removing never interleave.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.LinkedList;

public class AsynchronousPort extends EventDemuxPortBase implements IAsynchronousPort
{
	private final IAsynchronousPortSelectionPolicy selectionPolicy;
	
	private final LinkedList eventQueue;
	
	public AsynchronousPort(boolean lhs, ICSEventListener listener, IAsynchronousPortSelectionPolicy selectionPolicy)
	{
		super(lhs, listener);
		this.selectionPolicy = selectionPolicy;
		eventQueue = new LinkedList();
	}
	
	public final synchronized void onEvent(CSEventObject evt) throws Exception
	{
		// The base check runs first, so an inactive port rejects the event before the policy is
		// checked.
		super.onEvent(evt);
		if (selectionPolicy == null)
		{
			throw new Exception ("No selection policy configured, cannot deliver event");
		}
		doPreQueue(evt);
		// The event is queued before the policy is notified, so a worker that selects this port
		// finds it.
		eventQueue.addLast(evt);
		doNotify(selectionPolicy);
	}
	
	protected void doPreQueue(CSEventObject evt) throws Exception
	{
		//  nothing by default, subclasses may hook in before the event is queued
	}
	
	protected void doNotify(IAsynchronousPortSelectionPolicy policy)
	{
		policy.notifySelected(this);
	}
	
	public synchronized CSEventObject getEvent()
	{
		return (eventQueue.size() > 0) ? (CSEventObject)eventQueue.removeFirst() : null;
	}
}
