/*
 * Base for demuxers that join left-hand and right-hand ports through two notification policies: an
 * event entering one side is fired through the policy whose listeners are the listeners of ports
 * on the other side. Policies come from the constructor, the setters, or class-name attributes
 * read at open. Open, close, refresh and activation are forwarded to every registered port, and a
 * port created later is brought to the demuxer's current state before it is registered. One
 * listener can back only one port across both sides whenever a policy is set.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ISelector;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class EventDemuxBase extends ComponentHelper implements IEventDemux
{
	/**
	 * Its listeners are those of right-hand ports, added by createRhsPort; the other policy holds
	 * left-hand port listeners.
	 */
	private INotifySupport lhsToRhsDemuxingPolicy;
	private INotifySupport rhsToLhsDemuxingPolicy;
	/**
	 * Guarded by its own monitor; every walk over it locks the set.
	 */
	private final Set ports = new HashSet();
	
	/**
	 * Shared by both sides, so reusing a listener for an LHS and an RHS port is rejected as a
	 * duplicate.
	 */
	private final Set listeners = Collections.synchronizedSet(new HashSet());
	
	protected EventDemuxBase()
	{
		super();
	}
	
	protected EventDemuxBase(INotifySupport lhsToRhsPolicy, INotifySupport rhsToLhsPolicy)
	{
		this();
		lhsToRhsDemuxingPolicy = lhsToRhsPolicy;
		rhsToLhsDemuxingPolicy = rhsToLhsPolicy;
	}
	
	public boolean openComponent() throws Exception
	{
		boolean wasOpen = super.openComponent();
		if (!wasOpen)
		{
			//  create the policies
			if (lhsToRhsDemuxingPolicy == null)
			{
				// With no attribute the policy stays null, and port creation then skips
				// registering listeners with it.
				String clsName = AttributeUtility.getStringAttribute("lhsToRhsDemuxingPolicy", this, null);
				if (clsName != null)
				{
					Class c = Class.forName(clsName);
					lhsToRhsDemuxingPolicy = (INotifySupport)c.newInstance();
				}
			}
			if (rhsToLhsDemuxingPolicy == null)
			{
				String clsName = AttributeUtility.getStringAttribute("rhsToLhsDemuxingPolicy", this, null);
				if (clsName != null)
				{
					Class c = Class.forName(clsName);
					rhsToLhsDemuxingPolicy = (INotifySupport)c.newInstance();
				}
			}
			// Ports created before open are opened here; ports created afterwards are opened by
			// initPortCommon.
			synchronized (ports)
			{
				//  open all ports
				for (Iterator portIter = ports.iterator(); portIter.hasNext();)
				{
					IEventDemuxPort port = (IEventDemuxPort)portIter.next();
					port.openComponent();
				}
			}
		}
		return wasOpen;
	}
	
	public boolean closeComponent() throws Exception
	{
		boolean wasOpen = super.closeComponent();
		if (wasOpen)
		{
			synchronized (ports)
			{
				//  close all ports
				for (Iterator portIter = ports.iterator(); portIter.hasNext();)
				{
					IEventDemuxPort port = (IEventDemuxPort)portIter.next();
					port.closeComponent();
				}
			}
		}
		return wasOpen;
	}
	
	public void refreshComponent() throws Exception
	{
		super.refreshComponent();
		synchronized (ports)
		{
			//  refresh all ports
			for (Iterator portIter = ports.iterator(); portIter.hasNext();)
			{
				IEventDemuxPort port = (IEventDemuxPort)portIter.next();
				port.refreshComponent();
			}
		}		
	}
	
	/**
	 * Unlike open and close, this reaches every port on each call, whether or not the state
	 * changed.
	 */
	public boolean setComponentActive(boolean activeFlag) throws Exception
	{
		boolean wasActive = super.setComponentActive(activeFlag);
		synchronized (ports)
		{
			//  set active or inactive on all ports
			for (Iterator portIter = ports.iterator(); portIter.hasNext();)
			{
				IEventDemuxPort port = (IEventDemuxPort)portIter.next();
				port.setComponentActive(activeFlag);
			}
		}		
		return wasActive;
	}

	/**
	 * Constructs a LHS port.
	 * NOTE - the specified listener will be added to the rhsToLhsDemuxingPolicy
	 *  as an event listener - this means that events coming through on the RHS  
	 *  will be delivered to the returned port by the policy.
	 */
	public final IEventDemuxPort createLhsPort(ICSEventListener l, ISelector selector) throws BadDataException, Exception
	{
		// A null listener or a null policy creates the port without the duplicate check or
		// registration.
		if ((l != null) && (rhsToLhsDemuxingPolicy != null))
		{
			//  check if we already have this port
			if (!listeners.add(l))
			{
				throw new BadDataException("Failed to create LHS port, duplicate listener detected");
			}
			//  add the port's listener to the policy
			rhsToLhsDemuxingPolicy.addListener(new SelectableListenerEntry(selector, l, false, false), false);
		}
		// The listener is registered with the policy before the subclass creates the port.
		IEventDemuxPort port = doCreateLhsPort(l);
		initPortCommon(port);
		return port;
	}
	
	protected abstract IEventDemuxPort doCreateLhsPort(ICSEventListener l);

	public IEventDemuxPort createRhsPort(ICSEventListener l, ISelector selector) throws BadDataException, Exception
	{
		if ((l != null) && (lhsToRhsDemuxingPolicy != null))
		{
			//  check if we already have this port
			if (!listeners.add(l))
			{
				throw new BadDataException("Failed to create RHS port, duplicate listener detected");
			}
			//  add the port's listener to the policy
			lhsToRhsDemuxingPolicy.addListener(new SelectableListenerEntry(selector, l, false, false), false);
		}
		// Right-hand ports are always synchronous and get the RHS-to-LHS policy, whose listeners
		// belong to left-hand ports.
		SynchronousPort port = new SynchronousPort(false, l, rhsToLhsDemuxingPolicy);
		initPortCommon(port);
		return port;
	}
	
	public INotifySupport getLhsToRhsDemuxingPolicy()
	{
		return lhsToRhsDemuxingPolicy;
	}
	
	public void setLhsToRhsDemuxingPolicy(INotifySupport policy)
	{
		lhsToRhsDemuxingPolicy = policy;
	}
	
	public INotifySupport getRhsToLhsDemuxingPolicy()
	{
		return rhsToLhsDemuxingPolicy;
	}
	
	public void setRhsToLhsDemuxingPolicy(INotifySupport policy)
	{
		rhsToLhsDemuxingPolicy = policy;
	}

	/**
	 * Opens the port if the demuxer is open and activates it if also active, then registers it so
	 * later lifecycle calls reach it.
	 */
	private final void initPortCommon(IEventDemuxPort port) throws Exception
	{
		if (isComponentOpen())
		{
			port.openComponent();
			if (isComponentActive())
			{
				port.setComponentActive(true);
			}
		}
		synchronized (ports)
		{
			ports.add(port);
		}
	}
}
