/*
 * Runs an IControlledTask on a separate monitor thread, one execution at a time, calling open, run
 * and close in order and collecting each failure in an exception list. run and tryRun start a
 * monitor under the sync lock only when none is alive; run first waits for any earlier monitor to
 * end, while tryRun gives up at once. cancel clears the flag the task polls through
 * shouldContinue, and interrupt calls the task's own interrupt before interrupting the monitor
 * thread. join waits outside the lock, then clears the monitor reference once that thread has
 * ended.
 */
package com.melnebex.util.thread;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.task.IControlledTask;
import com.melnebex.util.task.ITask;
import com.melnebex.util.task.ITaskController;
import com.melnebex.util.task.ITryRunnable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as controller and as runnable task at once: the controlled task polls shouldContinue, and
 * callers drive run, tryRun, cancel and join.
 */
public class MonitoredTaskController implements ITaskController, ITask, ITryRunnable
{

    //
    //  Member vars.
    //
    private final ILogger logger = LoggerManager.getLogger( MonitoredTaskController.class );
    /**
     * Lock object only; it guards every read and replacement of monitor.
     */
    private final byte[] sync;
    private final String name;
    private final IControlledTask task;
    /**
     * Cleared each time a new monitor starts, and handed out directly by getExceptions.
     */
    private final List exceptions;
    /**
     * Volatile so the task's thread sees cancel's write; it is set true when a monitor starts and
     * false by cancel or when join finds that monitor ended.
     */
    private volatile boolean shouldContinue;
    /**
     * Current or last monitor thread; null before the first start and after join clears it.
     */
    private Thread monitor;
    private int priority;
    /**
     * Stays false unless the four-argument constructor passes true, so monitors are user threads
     * by default.
     */
    private boolean isDaemon;

    public MonitoredTaskController( IControlledTask controlledTask ) throws Exception
    {
        this( "MonitoredTaskController", controlledTask );
    }

    /**
     * Throws before any field is set if the task refuses this controller.
     */
    public MonitoredTaskController( String name, IControlledTask controlledTask ) throws Exception
    {
        //  Become controller for specified task ...
        if ( !controlledTask.setController( this ) )
            throw new Exception( "Failed to become controller for specified task" );
        this.sync = new byte[ 0 ];
        this.name = name;
        this.task = controlledTask;
        this.exceptions = new ArrayList();
        // With the standard MAX_PRIORITY of 10 this gives 10 - 10 / 2 = 5.
        this.priority = Thread.MAX_PRIORITY - ( Thread.MAX_PRIORITY / 2 );
    }

    public MonitoredTaskController( String name, IControlledTask controlledTask, int priority ) throws Exception
    {
        this( name, controlledTask );

        // Out-of-range values are ignored and keep the default; for example, 0 or 11 leaves the
        // priority at 5.
        if ( priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY )
        {
            this.priority = priority;
        }
    }

    public MonitoredTaskController( String name, IControlledTask controlledTask, int priority, boolean daemon ) throws Exception
    {
        this( name, controlledTask, priority );
        this.isDaemon = daemon;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public boolean getIsDaemon()
    {
        return this.isDaemon;
    }

    /**
     * If another caller wins the race, the loop joins that newer monitor and tries again, so run
     * returns only after starting its own monitor.
     */
    public final void run()
    {
        while ( true )
        {
            // Waits without limit for any previous monitor without holding sync, then starts a
            // new one only if no other caller started one meanwhile.
            join();
            synchronized ( sync )
            {
                if ( monitor == null || !monitor.isAlive() )
                {
                    createAndStartMonitor();
                    return;
                }
            }
        }
    }

    /**
     * Non-blocking counterpart of run: it returns true after starting a monitor, or false at once
     * if one is still alive.
     */
    public final boolean tryRun()
    {
        synchronized ( sync )
        {
            if ( monitor == null || !monitor.isAlive() )
            {
                createAndStartMonitor();
                return true;
            }
            else
            {
                //  Monitor busy.
                if ( logger.isDebugEnabled() )
                    logger.debug( "Failed to acquire monitor" );
                return false;
            }
        }
    }

    /**
     * Only called while holding sync; the new thread runs open, then run, then close in finally,
     * so close is attempted even when open throws and run is skipped.
     */
    private void createAndStartMonitor()
    {
        //  Reset monitor state ...
        monitor = new Thread( new Runnable()
        {
            public void run()
            {
                final boolean isDebug = logger.isDebugEnabled();
                try
                {
                    if ( isDebug )
                        logger.debug( "Opening task ..." );
                    task.open();
                    if ( isDebug )
                    {
                        logger.debug( "... open complete." );
                        logger.debug( "Running task ..." );
                    }
                    task.run();
                    if ( isDebug )
                        logger.debug( "... task complete." );
                }
                catch ( InterruptedException iex )
                {
                    logger.info( "Interrupted while in monitor: " + iex );
                    exceptions.add( iex );
                }
                catch ( Exception ex )
                {
                    logger.error( "Unexpected exception while in monitor: " + ex );
                    exceptions.add( ex );
                }
                finally
                {
                    if ( isDebug )
                        logger.debug( "Closing task ..." );
                    try
                    {
                        task.close();
                    }
                    catch ( Exception ex )
                    {
                        logger.error( "Unexpected exception during close: " + ex );
                        exceptions.add( ex );
                    }
                    if ( isDebug )
                        logger.debug( "... close complete." );
                }
            }
        }, name );

        //  Set initial state ...
        shouldContinue = true;
        // Discards the previous execution's exceptions; shouldContinue is set before start, so the
        // task never sees a stale false.
        exceptions.clear();

        //  Start monitor ...
        monitor.setPriority( priority );
        // Priority and daemon must be set before start; setDaemon on a started thread throws
        // IllegalThreadStateException.
        monitor.setDaemon( isDaemon );
        monitor.start();
    }

    //
    //  ITaskController implementation.
    //
    public final void cancel()
    {
        //  Instruct monitor to discontinue operation ...
        shouldContinue = false;

        //  Force interruption of current task execution ...
        interrupt();
    }

    /**
     * Does nothing before the first monitor exists; the task's interrupt runs first so it can
     * close blocking I/O, and a failure there is only logged, so the thread interrupt still
     * follows.
     */
    public final void interrupt()
    {
        //
        //  Force interruption of task.
        //
        synchronized ( sync )
        {
            if ( monitor != null )
            {
                //  Thread interrupted, force interruption of task ...
                try
                {
                    task.interrupt();
                }
                catch ( Exception ex )
                {
                    logger.error( "Unexpected exception during task interrupt: " + ex );
                }

                //  Interrupt any blocked calls ...
                monitor.interrupt();
            }
        }
    }

    public final void join()
    {
        join( 0 );
    }

    /**
     * Returns false only when the monitor is still alive after the wait, and true when there is
     * none or it has ended.
     */
    public final boolean join( long timeout )
    {
        boolean joined = true;
        Thread current;
        synchronized ( sync )
        {
            current = monitor;
        }
        if ( current != null )
        {
            try
            {
                // A timeout of 0 waits without limit; sync is not held while waiting.
                current.join( timeout );
            }
            catch ( InterruptedException iex )
            {
                // The alive check below still decides the result after an interrupt.
                logger.info( "Interrupted in join: " + iex );
            }
            synchronized ( sync )
            {
                if ( current.isAlive() )
                {
                    joined = false;
                }
                else if ( monitor == current )
                {
                    monitor = null;
                    shouldContinue = false;
                }
            }
        }
        return joined;
    }

    /**
     * Returns the live list rather than a copy, so its contents change as exceptions are added or
     * a new start clears them.
     */
    public List getExceptions()
    {
      return exceptions;
    }

    public void addException( Exception ex )
    {
      exceptions.add( ex );
    }

    public final boolean shouldContinue()
    {
        return shouldContinue;
    }

    public void setAttributes( Hashtable attrs ) throws Exception
    {
    }

    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

}
