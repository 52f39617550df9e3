/*
 * Runs event delivery from left-hand ports on a pool of worker threads instead of on the caller's
 * thread. The thread count and the port-selection policy come from the constructor or, if not
 * supplied there, from component attributes when the component is opened; the worker pool is also
 * created at open. Activation starts the workers with one shared handler, and deactivation stops
 * them and waits for them to end. Left-hand ports created here notify the same selection policy
 * that the workers select from, so open must precede activation.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.data.BadDataException;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;

public class AsynchronousEventDemux extends EventDemuxBase
{
	public static final String NUM_DEMUX_THREADS = "numDemuxThreads";
	public static final int DEFAULT_NUM_DEMUX_THREADS = 2;
	public static final String PORT_SELECTION_POLICY = "portSelectionPolicy";
	/**
	 * Resolved when the class loads; a missing class surfaces as NoClassDefFoundError from
	 * classForName.
	 */
	public static final Class DEFAULT_PORT_SELECTION_POLICY = 
		classForName("com.melnebex.util.eventdemux.FifoPortSelectionPolicy");
	
	private int numThreads;
	
	private IAsynchronousPortSelectionPolicy portSelectionPolicy;
	
	private AsynchronousThreadPool pool;
	
	public AsynchronousEventDemux()
	{
	}
	
	public AsynchronousEventDemux(INotifySupport lhsToRhsDemuxingPolicy,
																INotifySupport rhsToLhsDemuxingPolicy,
																int numThreads,
																IAsynchronousPortSelectionPolicy portSelectionPolicy)
	{
		super(lhsToRhsDemuxingPolicy, rhsToLhsDemuxingPolicy);
		this.numThreads = numThreads;
		this.portSelectionPolicy = portSelectionPolicy;
	}
	
	public final boolean isSynchronousDelivery()
	{
		return false;
	}
	
	public boolean openComponent() throws Exception
	{
		boolean wasOpen = super.openComponent();
		if (!wasOpen)
		{
			// A count of zero or below, which is what the no-argument constructor leaves, means
			// none was supplied, so the attribute or the default of 2 is used.
			if (numThreads <= 0)
			{
				numThreads = AttributeUtility.getIntAttribute(NUM_DEMUX_THREADS, this, DEFAULT_NUM_DEMUX_THREADS);
			}
			if (portSelectionPolicy == null)
			{
				Class c = DEFAULT_PORT_SELECTION_POLICY;
				// A null result keeps the FIFO default in c.
				String clsName = AttributeUtility.getStringAttribute(PORT_SELECTION_POLICY, this, null);
				if (clsName != null)
				{
					Class tmpC = Class.forName(clsName);
					// Checking assignability first turns a wrong class into a BadDataException
					// here rather than a ClassCastException at the cast below.
					if (classForName("com.melnebex.util.eventdemux.IAsynchronousPortSelectionPolicy").isAssignableFrom(tmpC))
					{
						c = tmpC;
					}
					else
					{
						throw new BadDataException("Invalid class specified for \"" + 
																							 PORT_SELECTION_POLICY +
																							 "\" attribute - expected instance of " + 
																							 classForName("com.melnebex.util.eventdemux.IAsynchronousPortSelectionPolicy").getName());
					}
				}
				// The chosen class is instantiated through its no-argument constructor.
				portSelectionPolicy = (IAsynchronousPortSelectionPolicy)c.newInstance();
			}
			// The pool exists only after open, so activating before opening would reach a null
			// pool.
			pool = new AsynchronousThreadPool();
		}
		return wasOpen;	
	}
	
	public boolean setComponentActive(boolean activeFlag) throws Exception
	{
		boolean wasActive = super.setComponentActive(activeFlag);
		// Only a real inactive-to-active change starts threads, so calling this twice with true
		// does not start a second set.
		if (!wasActive && activeFlag)
		{
			pool.start(numThreads, new AsynchronousEventHandler(portSelectionPolicy, getLhsToRhsDemuxingPolicy()));
		}
		else
		if (wasActive && !activeFlag)
		{
			pool.stop();
		}
		return wasActive;
	}
	
	protected final IAsynchronousPortSelectionPolicy getPortSelectionPolicy()
	{
		return portSelectionPolicy;
	}
	
	protected IEventDemuxPort doCreateLhsPort(ICSEventListener listener)
	{
		// Each port gets the same policy instance the workers select from, which is how a queued
		// event reaches a worker.
		return new AsynchronousPort(true, listener, getPortSelectionPolicy());
	}
	
	/**
	 * Turns the checked exception into an Error so the method can be used in a static field
	 * initializer.
	 */
	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);	
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
