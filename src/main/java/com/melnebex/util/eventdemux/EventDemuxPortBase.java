/*
 * Common state for demux ports: the side, the listener, a generated unique name stored as the "id"
 * attribute, and an optional handler for delivery events. Each port with a listener is recorded in
 * a static map so getPort can find it. onEvent is the guard subclasses run first: it rejects
 * events while the port is inactive unless told to accept them.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.EventObject;
import java.util.Hashtable;
import java.util.Map;

public abstract class EventDemuxPortBase extends ComponentHelper implements IEventDemuxPort
{
	private final boolean isLhs;
	private final ICSEventListener listener;
	private IEventLifecycleHandler lifecycleHandler;

	/**
	 * Shared by all ports of all demuxers, one counter per side, and changed only inside
	 * generateUniqueName.
	 */
	private static int lhsIdx;
	private static int rhsIdx;
	private boolean acceptEventsWhenInactive;
	
	/**
	 * Static, so a later port with the same listener, even in another demuxer, replaces the
	 * earlier entry.
	 */
	private static Map listenerToPortMap = new Hashtable();

	protected EventDemuxPortBase(boolean isLhs, ICSEventListener listener)
	{
		this.isLhs = isLhs;
		this.listener = listener;
		// For example the first LHS port is named EventDemuxPort_LHS_0 and the next
		// EventDemuxPort_LHS_1, while RHS numbering runs separately.
		setAttribute("id", generateUniqueName(isLhs));
		if (listener != null)
		{
			listenerToPortMap.put(listener, this);
		}
	}

	public boolean isLhs()
	{
		return isLhs;
	}

	public ICSEventListener getListener()
	{
		return listener;
	}

	public String getName()
	{
		return (String)getAttribute("id");
	}
	
	public IEventDemuxPort getPreferredPort(EventObject evt)
	{
		return null;
	}

	public void onEvent(CSEventObject evt) throws Exception
	{
		if (!isComponentActive() && !getAcceptEventsWhenInactive())
		{
			throw new Exception("Failed to accept event on inactive port " + getName());
		}
	}
	
	public boolean getAcceptEventsWhenInactive()
	{
		return acceptEventsWhenInactive;
	}
	
	public void setAcceptEventsWhenInactive(boolean flag)
	{
		acceptEventsWhenInactive = flag;
	}
	
	public void setEventLifecycleHandler(IEventLifecycleHandler handler)
	{
		lifecycleHandler = handler;
	}
	
	public boolean onPreDelivery(EventObject evt, IEventDemuxPort dst)
	{
		// With no handler set, delivery is always allowed.
		return (lifecycleHandler != null) ? lifecycleHandler.onPreDelivery(evt, dst) : true;
	}
	
	public void onPostDelivery(EventObject evt, IEventDemuxPort dst)
	{
		if (lifecycleHandler != null)
		{
			lifecycleHandler.onPostDelivery(evt, dst);
		}
	}
	
	public void onDeliveryFailure(EventObject evt, IEventDemuxPort dst)
	{
		if (lifecycleHandler != null)
		{
			lifecycleHandler.onDeliveryFailure(evt, dst);
		}
	}
	
	/**
	 * Static and synchronized so concurrent constructors never take the same number.
	 */
	private static synchronized String generateUniqueName(boolean isLhs)
	{
		String id = null;
		if (isLhs)
		{
			id = "EventDemuxPort_LHS_" + lhsIdx;
			lhsIdx++;
		}
		else
		{
			id = "EventDemuxPort_RHS_" + rhsIdx;
			rhsIdx++;
		}
		return id;
	}
	
	static IEventDemuxPort getPort(ICSEventListener listener)
	{
		return (IEventDemuxPort)listenerToPortMap.get(listener);
	}
}
