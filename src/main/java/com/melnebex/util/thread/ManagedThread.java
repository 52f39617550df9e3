package com.melnebex.util.thread;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

/**
* Implements a managed thread pattern.
*
* <P>The thread framework allows the implementer to construct
* a set of threads to execute a special task.  This is space and time
* efficient since it will only create the number of required threads.
*
* <P>To use this interface all you must do is instantiate a thread providing
* the name of the thread and an IManagedThreadWorkPlace object reference.
* Once done call the <B>start</B> method and the threads will repeatedly call
* the <B>process</B> method of the IManagedThreadWorkPlace subclass.
*/

public class ManagedThread
{

    /**
     * Shared by every worker; clearing it ends all loops after their current process call.
     */
    protected volatile boolean alive_ = false;
    private ILogger logger_;
    private Thread[] threadList_;
    private String name_;
    private IManagedThreadWorkPlace workPlace_;
    private int defaultPriority = Thread.NORM_PRIORITY;
    private boolean daemon_;

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Thread Helper constructor that is used internally.
     *
     *  @param name   name of thread.
     **/

    protected ManagedThread( String name )
    {
        logger_ = LoggerManager.getLogger( ManagedThreadHelper.class.getName() + "." + name );
        name_ = name;
        // Only a ManagedThreadHelper subclass may use this constructor, since it acts as its own
        // work place. Any other subclass fails this cast.
        workPlace_ = ( ManagedThreadHelper ) this;
        // Starts empty; each start call adds one worker.
        threadList_ = new Thread[ 0 ];
    }

    public void setDaemon( boolean daemon )
    {
        daemon_ = daemon;
    }

    public boolean isDaemon()
    {
        return daemon_;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Thread constructor.
     *
     *  @param name   name of thread.
     *  @param goIt   work place whose process method the threads call.
     **/

    public ManagedThread( String name, IManagedThreadWorkPlace goIt )
    {
        logger_ = LoggerManager.getLogger( ManagedThreadHelper.class.getName() + "." + name );
        name_ = name;
        workPlace_ = goIt;
        threadList_ = new Thread[ 0 ];
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Gets the name of the thread(s).
     *
     *  @return  name
     **/
    public String getName()
    {
        return name_;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Process data loop.
     * Any thread that enters this method will only leave once
     * the thread has been shutdown.
     *
     **/

    public final void processLoop( int threadNum )
    {
        // process is called back to back, so it must block or pace itself.
        while ( alive_ )
        {
            try
            {
                workPlace_.process( threadNum );
            }
            catch ( Exception ex )
            {
                // Exceptions after shutdown began are not logged. Otherwise the loop logs and
                // continues.
                if ( alive_ )
                    logger_.warn( "Exception", ex );
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Start the thread(s).
     *
     **/
    public void start()
    {
        // Gen unique name ...
        String threadName = name_;
        // The first thread takes the plain name and later ones get a suffix, e.g. "q", "q_1",
        // "q_2".
        if ( threadList_.length != 0 )
            threadName += "_" + threadList_.length;

        // The index in threadList_, passed to process so workers can tell themselves apart.
        final int threadNum = threadList_.length;
        Thread thread = new Thread( threadName )
        {
            public void run()
            {

                processLoop( threadNum );
            }

        };
        // Daemon and priority are read here, so setters affect only threads started afterwards.
        thread.setDaemon( daemon_ );
        thread.setPriority( this.defaultPriority );

        // Grown by one per call, copying the existing entries.
        Thread[] newThreadList = new Thread[ threadList_.length + 1 ];
        System.arraycopy( threadList_, 0, newThreadList, 0, threadList_.length );
        newThreadList[ threadList_.length ] = thread;

        threadList_ = newThreadList;

        // Set before start so the new thread's loop does not exit at once.
        alive_ = true;
        thread.start();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Shuts the thread(s) down.  Each thread is interrupted and given up to a
     * second to die; threads that fail to die are logged.
     *
     **/
    public void shutdown()
    {
        // Cleared before waking and interrupting, so threads returning from process leave the
        // loop.
        alive_ = false;
        // Lets the work place release threads blocked inside process.
        workPlace_.wakeThread();

        for ( int i = 0; i < threadList_.length; ++i )
        {
            threadList_[i].interrupt();
            try
            {
                // Up to one second per thread, so n threads can take up to n seconds.
                threadList_[i].join( 1000 );
            }
            catch ( java.lang.InterruptedException ie )
            {}
            if ( threadList_[i].isAlive() == true )
            {
                logger_.error( "Thread " + threadList_[i].getName() + " failed to die" );
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Joins the current thread with the threads managed here.  The target thread
     * is released once all threads have shutdown.
     *
     **/
    public void join( long time )
    {

        // One deadline shared by all threads. E.g. time 5000 with the first join taking 3000
        // leaves 2000 for the rest.
        long targetTime = System.currentTimeMillis() + time;

        for ( int i = 0; i < threadList_.length; ++i )
        {
            // A time of 0 or less returns at once rather than waiting forever.
            long waitTime = targetTime - System.currentTimeMillis();

            //  Return if timeout exceeded.
            if ( waitTime <= 0 )
            {
                // Threads not yet joined are left running, and the caller gets no signal of the
                // timeout.
                return;
            }

            try
            {
                threadList_[i].join( waitTime );
            }
            catch ( java.lang.InterruptedException ie )
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Gets whether the thread is alive.
     *
     *  @return  <TT>true</TT> if alive
     **/
    public boolean stillAlive()
    {
        return alive_;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Stops the thread(s) from executing.  This method does not attempt to make
     * the threads stop executing.  It does however set the thread flag
     * to inactive.
     *
     */
    public void stop()
    {
        // Threads leave after their current process call; nothing wakes blocked ones.
        alive_ = false;
    }

    /**
     * Get the priority of the threads this ManagedThread creates
     * @return Returns the defaultPriority.
     */
    public int getDefaultPriority()
    {
        return defaultPriority;
    }

    /**
     * Set the priority of the threads this ManagedThread creates
     * @param defaultPriority The defaultPriority to set.
     */
    public void setDefaultPriority( int defaultPriority )
    {
        this.defaultPriority = defaultPriority;
    }
}
