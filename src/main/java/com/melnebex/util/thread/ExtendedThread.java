package com.melnebex.util.thread;

/**
 * A subclass of <I>java.lang.Thread</I> that gives its runnable target sensible 
 * <I>stopRunning</I> or <I>isRunning</I> management by exploiting the
 * {@link IRunnable} interface.
 * 
 * This class uses structured execution and kills infinite loops to give better
 *  control than what you get out of the standard Thread class.
 * This class provides coding centric management.  Consider <I>not</I> using this
 * class if you have the abbility to configure the runtime environment with more
 * efficacy than what you will get here.
 * 
 * The two most common execution patterns are easily implemented by specifying
 * either a target runnable object or subclassing this class and overriding {@link #runOnce}.
 * <BR>
 * This class also provides additional functionality in the form of a metholodogy
 * for shutting down threads. <I>shutdown()</I> is guaranteed to kill the process 
 * as long as there is a method of control specified.
 * <BR>
 * This class provides no protection against 
 * "rogue children thread".  Be VERY careful if you spin off sub threads without 
 * proper management.
 *
 *  @see KillableThread
 *  @see RunThread
 *  @see TestExtendedThread
 */

public class ExtendedThread extends Thread implements IRunnable
{

    /**
     * Loop flag, used only when no target is set.
     */
    private volatile boolean running;
    /**
     * Stays true unless this base run executes. A subclass that overrides run never clears it, so
     * isRunning and stopRunning fall back to isAlive and stop.
     */
    private volatile boolean runMethodOverridden = true;
    private Runnable target;

    public ExtendedThread( ThreadGroup group, String name )
    {
        super( group, name );
    }

    public ExtendedThread( ThreadGroup group, Runnable target, String name )
    {
        super( group, target, name );
        this.target = target;
    }

    /**
     * This method is called by <B>shutdown</B> as a in-line method for thread cleanup.
     * It can be used, for instance, to clean up socket connections or call the
     * close on a FileOutputStream.  Since a thread can be shutdown in the middle of
     * a <B>read</B>, <B>write</B>, <B>open</B> or any other blocking or 
     * uninteruptible call the program needs to clean up wrtiebale objects in a 
     * safe manor.
     *
     */
    public void destroy()
    {
    }

    public void run()
    {
        // Switches isRunning and stopRunning to the running flag for this thread.
        running = true;
        runMethodOverridden = false;

        // if the target isn't set the base class behaves
        // like a KillableThread
        if ( target != null )
        {
            // With a target, the loop below is not used; the thread lives as long as target.run.
            target.run();
        }
        else
        {
            try
            {
                // runOnce repeats until stopRunning clears running. An iteration already in
                // progress still completes.
                while ( running )
                {
                    runOnce();
                }
            }
            catch ( Exception ex )
            {
                // Any exception from runOnce ends the loop without being reported and leaves
                // isRunning false.
                running = false;
            }
        }
    }

    /**
     * Shuts the thread down.  This method is guaranteed to make the thread stop
     * running, not necessarily a graceful shutdown.
     * 
     *
     */
    public void shutdown( long timeout ) throws Exception
    {
        // Order matters: ask the loop to stop, let destroy release blocking resources, interrupt
        // any sleep or wait, then wait.
        stopRunning();
        destroy();
        interrupt();
        try
        {
            // A timeout of 0 waits without limit, as Thread.join does.
            join( timeout );
        }
        catch ( java.lang.InterruptedException ie )
        {}
        // A thread still alive after the timeout is reported as an exception naming it.
        if ( isAlive() )
        {
            throw new Exception( "This thread has not died as instructed within the given time. thread: " + this.getName() + " time: " + timeout + "ms" );
        }
    }

    public boolean isRunning()
    {
        boolean retVal;
        if ( target == null )
        {
            // no target so behave like a KillableThread
            if ( runMethodOverridden )
            {
                retVal = this.isAlive();
            }
            else
            {
                retVal = running;
            }
        }
        else if ( target instanceof IRunnable )
        {
            // An IRunnable target reports its own state. A plain Runnable is judged by isAlive.
            retVal = ( ( IRunnable ) target ).isRunning();
        }
        else
        {
            retVal = this.isAlive();
        }

        return retVal;
    }

    public void stopRunning()
    {
        if ( target == null )
        {
            // no target so behave like a KillableThread
            if ( runMethodOverridden )
            {
                // No flag exists to clear here, so the thread is stopped forcibly.
                this.stop();
            }
            else
            {
                running = false;
            }
        }
        else if ( target instanceof IRunnable )
        {
            ( ( IRunnable ) target ).stopRunning();
        }
        else
        {
            // A plain Runnable gives no stop hook, so this also falls back to stop.
            this.stop();
        }
    }

    /**
     * Called repeatedly by <B>run</B> when no target is set, until
     * <B>stopRunning</B> is called or an exception is thrown.
     * 
     */
    public void runOnce() throws Exception
    {
    }

}
