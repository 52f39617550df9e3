/*
 * Wraps one writer, one reader and a controller for a reader task behind a single component, and
 * passes lifecycle changes to them in a fixed order. The writer and reader are each set once, and
 * the task controller is built when the reader task is set. Opening fails unless all three exist.
 * Activation starts the writer, then the reader, then the reader task, and deactivation undoes
 * these steps in reverse. Every call into the writer or reader holds that object's own monitor, so
 * reads, writes and lifecycle changes made here on the same object run one at a time.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.task.IControlledTask;
import com.melnebex.util.thread.MonitoredTaskController;

/**
 * <p>
 * Manages essential FIX-PeerApplication functionality such as reading and writing and the
 * controller of the reader task.
 * </p>
 * 
 * Base implementation.
 * 
 */
public final class PeerApplicationManager extends ComponentHelper implements IPeerApplicationManager
{
	/**
	 * Only the first setWriter call that finds this null takes effect, so later calls cannot swap
	 * the writer out.
	 */
	private IPeerApplicationWriter writer;
	private IPeerApplicationReader reader;
	private IControlledTask readerTask;
	
	/**
	 * Built by setReaderTask. openComponent requires it, and setComponentActive starts and stops
	 * the reader task through it.
	 */
	private MonitoredTaskController readerTaskController;
	
	/**
	 * The one listener that getSource returns for every message. The first registration is kept
	 * until unregister clears it.
	 */
	private IFIXSource exclusiveFixSource;

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationWriter getWriter()
    {
        return writer;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public synchronized void setWriter(IPeerApplicationWriter writer)
    {
        if( this.writer == null )
        {
            this.writer = writer;
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationReader getReader()
    {
        return reader;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setReader(IPeerApplicationReader reader)
    {
        if( this.reader == null )
        {
            this.reader = reader;
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IControlledTask getReaderTask()
    {
        return readerTask;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setReaderTask(IControlledTask readerTask) throws Exception
    {
        this.readerTask = readerTask;
        // Each call builds a new controller under the fixed name, replacing any earlier controller
        // along with its task.
        readerTaskController = new MonitoredTaskController("PeerApplicationReaderTask", readerTask);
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
        // The writer and reader are opened only when the base call returns false, and the check
        // below refuses to open a half-configured manager.
        if( !result )
        {
            // readerTaskController exists only after setReaderTask, so that call is also required
            // before opening.
            if( writer == null || reader == null || readerTaskController == null )
            {
                throw new IllegalStateException("Reader and writer not configured");
            }
            open(writer);
            open(reader);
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
        // The reader is closed before the writer, which is the reverse of the opening order.
        if( result )
        {
            close(reader);
            close(writer);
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
        super.refreshComponent();
        refresh(writer);
        refresh(reader);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean setComponentActive(boolean active) throws Exception
    {
        boolean result = super.setComponentActive(active);
        // On activation the writer comes up first, then the reader, and only then is the reader
        // task run, so the task starts with both ends active.
        if( !result && active )
        {
            setActive(writer, active);
            setActive(reader, active);
            readerTaskController.tryRun();
        }
        else if( result && !active )
        {
            // Deactivation cancels the reader task and joins it before touching the reader, then
            // takes the reader down before the writer.
            readerTaskController.cancel();
            readerTaskController.join();
            setActive(reader, active);
            setActive(writer, active);
        }
        return result;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean setWriterInService(boolean active) throws Exception
    {
        return setActive(writer, active);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isWriterInService()
    {
        return isActive(writer);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean setReaderInService(boolean active) throws Exception
    {
        return setActive(reader, active);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isReaderInService()
    {
        return isActive(reader);
    }
    
    /**
     * Opens the component while holding its lock.
     */
    private boolean open(IComponent component) throws Exception
    {
        // Each helper locks the component itself, which is the same monitor that write, read and
        // isBlockingRead use, so a lifecycle change made here does not overlap a read or write
        // made here on that object.
        synchronized( component )
		{
        	return component.openComponent();
		}
    }
    
    /**
     * Closes the component while holding its lock.
     */
    private boolean close(IComponent component) throws Exception
    {
        synchronized( component )
		{
        	return component.closeComponent();
		}
    }
    
    /**
     * Refreshes the component while holding its lock.
     */
    private void refresh(IComponent component) throws Exception
    {
        synchronized( component )
		{
        	component.refreshComponent();
		}
    }
    
    /**
     * Activates or deactivates the component while holding its lock.
     */
    private boolean setActive(IComponent component, boolean active) throws Exception
    {
        synchronized( component )
		{
        	return component.setComponentActive(active);
		}
    }
    
    /**
     * Reads the active state of the component while holding its lock.
     */
    private boolean isActive(IComponent component)
    {
        synchronized( component )
		{
        	return component.isComponentActive();
		}
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void write(Object source) throws IllegalArgumentException, PeerApplicationException
    {
        // The writer must be set first, because entering a synchronized block on a null reference
        // throws NullPointerException.
        synchronized( writer )
		{
            writer.write(source);
		}
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public boolean isBlockingRead()
    {
        synchronized( reader )
		{
        	return reader.isBlockingRead();
		}
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public IPeerApplicationResultSet read() throws PeerApplicationException
    {
        // Holds the reader's monitor for the whole read, so if the read blocks, lifecycle calls on
        // the reader through this class wait until it returns.
        synchronized(reader)
		{        	
			return reader.read();
		}
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
	public void register(IConnectionPoint connectionPoint, IFIXSource listener)
	{
	    // The connection point is not consulted. Only the first listener is kept, and later
	    // registrations are ignored until unregister clears it.
	    if( exclusiveFixSource == null )
	    {
	        exclusiveFixSource = listener;
	    }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
	public void unregister(IFIXSource listener)
	{
	    // Clears the held listener, whichever listener is passed in.
	    exclusiveFixSource = null;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
	public IFIXSource getSource(Message message)
	{
	    // Returns the held listener, or null when none is registered, without looking at the
	    // message.
	    return exclusiveFixSource;
    }
}
