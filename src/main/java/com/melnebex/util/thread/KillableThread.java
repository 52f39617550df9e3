package com.melnebex.util.thread;

/**
 * A <I>java.lang.Thread</I> that hides <B>Runnable</B> and adds new <I>stopRunning</I> 
 * and <I>isRunning</I> functionality by exploiting the
 * {@link IRunnable} interface.
 * 
 * This class uses structured execution and kills infinite loops to provides better
 *  control than what you get out of the standard Thread class.  This basically 
 * provides coding centric management without locking you down to cross platform
 * designs.  
 * 
 * This class gives much better control than the <I>ExtendedThread</I> class because this
 * class uses a thread object to manage control rather that the thread object itself.
 * It is very important to recognize that <I>options to provide graceful
 * shutdowns are hard coded, consider</i> <I>NOT</I> using
 * this class if you have the abbility to configure the runtime environment with more
 * efficacy than what you will get here.  This class provides no protection against 
 * "rogue children thread".  Be VERY careful if you spin off sub threads without 
 * proper management.
 *
 *  @see ExtendedThread
 *  @see RunThread
 *  @see TestExtendedThread
 */

public class KillableThread
{

    /**
     * Control goes through this IRunnable, not through the thread object.
     */
    private IRunnable runnable;
    private ThreadHelper thread;

    public KillableThread( ThreadGroup group, String name )
    {
        try
        {
            // Without a given runnable, a RunHelper calls this object's runOnce repeatedly until
            // stopRunning or an exception.
            runnable = new RunHelper()
            {
                public void runOnce() throws Exception
                {
                    KillableThread.this.runOnce();
                }

            };

            thread = new ThreadHelper( group, runnable, name );
        }
        catch ( java.lang.SecurityException se )
        {
            throw se;
        }
        catch ( java.lang.IllegalThreadStateException ie )
        {
            throw ie;
        }
    }

    /**
     * The given IRunnable alone decides what isRunning and stopRunning mean.
     */
    public KillableThread( ThreadGroup group, IRunnable runnable, String name )
    {
        this.runnable = runnable;
        this.thread = new ThreadHelper( group, this.runnable, name );
    }

    public void start()
    {
        thread.start();
    }

    /**
     * Shuts the thread down.  This method is guaranteed to make the thread stop
     * running, not necessarily a graceful shutdown.
     * 
     *
     */
    public void shutdown( long timeout ) throws Exception
    {
        thread.shutdown( timeout );
    }

    public boolean isRunning()
    {
        boolean retVal;

        // Read from the runnable, so it can be false while the thread is still finishing an
        // iteration.
        retVal = runnable.isRunning();

        return retVal;
    }

    public void stopRunning()
    {
        // Only a request to the runnable; nothing here waits for the thread to end.
        runnable.stopRunning();
    }

    /**
     * Work done in each iteration of the loop when no runnable is given.
     * 
     */
    public void runOnce() throws Exception
    {
    }

}
