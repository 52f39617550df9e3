/*
 * Puts a cluster-aware service wrapper around another peer application manager, which is given
 * once and then receives the lifecycle, read and write calls. Until a delegate is set, queries
 * answer null or false and writes do nothing. The setters for writer, reader and reader task throw
 * UnsupportedOperationException. Activation reaches the delegate only on a node that is not
 * clustered or is primary. FIX source routing is not delegated: listeners are registered in a
 * shared helper held here and looked up from each message's routing fields.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.service.IService;
import com.melnebex.util.task.IControlledTask;

/**
 * <p>
 * Handles any required setup of the peer application manager
 * </p>
 * 
 */
public final class PeerApplicationManagerService extends ComponentHelper implements IService, IPeerApplicationManager
{
	/**
	 * Routing table for register, unregister and getSource. Every access here locks this object,
	 * so a lookup does not run while a registration or removal is half done.
	 */
	private final SharedFixSourceHelper fixSources = new SharedFixSourceHelper();
	private String serviceName;
	/**
	 * Set once by setPeerApplicationManager. Every forwarding method checks it for null first.
	 */
	private IPeerApplicationManager delegateManager;
	
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	public String getServiceName()
	{
	    return serviceName;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	public void setServiceName(String serviceName)
	{
	    this.serviceName = serviceName;
	}
	
    /**
     * 
     * @param delegateManager the delegateManager to set; only the first non-null value is kept.
     */
    public synchronized void setPeerApplicationManager(IPeerApplicationManager delegateManager)
    {
        // Null values and any value after the first are ignored, so the delegate cannot be cleared
        // or replaced once set.
        if( this.delegateManager == null && delegateManager != null )
        {
            this.delegateManager = delegateManager;
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationWriter getWriter()
    {
        return (delegateManager == null ? null : delegateManager.getWriter());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setWriter(IPeerApplicationWriter writer)
    {
        // The writer, reader and reader task can only be set on the delegate itself. This wrapper
        // exposes them only through the getters.
        throw new UnsupportedOperationException();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationReader getReader()
    {
        return (delegateManager == null ? null : delegateManager.getReader());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setReader(IPeerApplicationReader reader)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IControlledTask getReaderTask()
    {
        return (delegateManager == null ? null : delegateManager.getReaderTask());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setReaderTask(IControlledTask readerTask) throws Exception
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean setWriterInService(boolean active) throws Exception
    {
        return (delegateManager == null ? false : delegateManager.setWriterInService(active));
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isWriterInService()
    {
        return (delegateManager == null ? false : delegateManager.isWriterInService());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean setReaderInService(boolean active) throws Exception
    {
        return (delegateManager == null ? false : delegateManager.setReaderInService(active));
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isReaderInService()
    {
        return (delegateManager == null ? false : delegateManager.isReaderInService());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean openComponent() throws Exception
    {
        boolean result = super.openComponent();
        // The delegate is opened only when the base call returns true. A delegate set after this
        // call is not opened here.
        if( result && delegateManager != null )
        {
            delegateManager.openComponent();
        }
        return result;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean closeComponent() throws Exception
    {
        boolean result = super.closeComponent();
        if( result && delegateManager != null )
        {
            delegateManager.closeComponent();
        }
        return result;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     * The delegate is only activated when not clustered or when this node is the primary.
     */
    @Override
    public boolean setComponentActive(boolean active) throws Exception
    {
        boolean result = super.setComponentActive(active);
        if( delegateManager != null )
        {
            // When activating and the base call returns false, the delegate is activated only if
            // there is no cluster server or this node is primary, so a non-primary node keeps its
            // delegate inactive.
            if( !result && active )
            {
                IClusterServer clusterServer = ClusterHandle.getInstance();
                if( clusterServer == null || clusterServer.isPrimary() )
                {
                    delegateManager.setComponentActive(true);
                }
            }
            else if( result && !active )
            {
                // Deactivation reaches the delegate whatever the cluster role, as long as the base
                // call returns true.
                delegateManager.setComponentActive(false);
            }
        }
        return result;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public void refreshComponent() throws Exception
    {
        if( delegateManager != null )
        {
            delegateManager.refreshComponent();
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void write(Object source) throws IllegalArgumentException, PeerApplicationException
    {
        // Without a delegate, the message is dropped and no error is raised.
        if( delegateManager != null )
        {
            delegateManager.write(source);
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isBlockingRead()
    {
        return (delegateManager == null ? false : delegateManager.isBlockingRead());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationResultSet read() throws PeerApplicationException
    {
        // Null here means either that there is no delegate or that the delegate's read returned
        // null.
        return (delegateManager == null ? null : delegateManager.read());
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void register(IConnectionPoint connectionPoint, IFIXSource listener)
    {
        // Registrations go to this service's own helper, not to the delegate, so getSource can
        // choose among several listeners by their routing fields.
        synchronized( fixSources )
        {
            fixSources.register(connectionPoint, listener);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void unregister(IFIXSource listener)
    {
        synchronized( fixSources )
        {
            fixSources.unregister(listener);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IFIXSource getSource(Message message)
    {
        // Stays null when the routing fields cannot be read or when no registered source matches
        // them.
        IFIXSource source = null;
        synchronized (fixSources)
        {
            try
            {
                // The helper reads TargetCompID (56) and SenderCompID (49) as required fields and
                // treats a value of "0" as absent. A MessageException raised here leaves the
                // source null instead of reaching the caller.
                final IConnectionPoint connectionPoint = fixSources.getConnectionPoint(message);
                source = fixSources.getSource(connectionPoint);
            }
            catch (final MessageException e)
            {
                // routing details could not be resolved - no source
            }
        }
        return source;
    }
}
