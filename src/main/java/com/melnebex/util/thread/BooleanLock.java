package com.melnebex.util.thread;

/**
* A class that can be used to synchronize 2 threads on a boolean condition.
* 
* <P>This class has a private boolean (<B>lock</B>) that only allows <B>set</B> and
* <B>get</B> methods.  The key here is that the <B>set</B> method will
* alert all other threads waiting on this instance (held in the <B>lock</B>
* boolean).  This is implemented by using <B>synchronized</B> with an internal
* <B>wait</B> and <B>notifyAll</B>.  
*/

public class BooleanLock
{

    private boolean lock_;

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Constructor with unspecified initial value defaulting to <TT>true</TT>.
     **/

    public BooleanLock ()
    {
        lock_ = true;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     *
     *  @param    lock Boolean value to use as initial lock.
     **/

    public BooleanLock ( boolean lock )
    {
        lock_ = lock;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Sets the value of {@link #lock_}.
     *
     *  @param  lock Boolean value to set <B>lock</B> to.
     **/

    public final synchronized void set ( boolean lock )
    {
        lock_ = lock;
        // Every waiter wakes and rechecks lock_ against its own target value.
        notifyAll ();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Gets the current value of {@link #lock_}.
     *
     *  @return boolean value of <B>lock</B>
     **/

    public final synchronized boolean get ()
    {
        return lock_;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Waits for the value of {@link #lock_} to match a certain value.
     *
     *  @param  lock     Value to wait for.
     *  @param  maxWait  Max time to wait for lock to be set to value
     *                   (0 means forever).
     *  @return          Current value of <B>lock</B>
     **/

    public final synchronized boolean waitFor ( boolean lock, long maxWait )
    {
        // With maxWait 0, timeLeft stays 0 and is never recomputed, so wait(0) blocks until a set
        // call notifies.
        long waitUntil = System.currentTimeMillis () + maxWait;

        long timeLeft = maxWait;
        // Ends once lock_ matches, or once the recomputed time left is negative.
        while ( lock_ != lock && timeLeft >= 0 )
        {
            try
            {
                // An interrupt restores the interrupt status and ends the wait.
                wait( timeLeft );
            }
            catch ( InterruptedException iex )
            {
                Thread.currentThread ().interrupt ();
                break;
            }

            if ( maxWait != 0 )
            {
                timeLeft = waitUntil - System.currentTimeMillis ();
                if ( timeLeft == 0 )
                    break;
            }
        }

        // Returned whether or not it matched, so callers compare it to the requested value to
        // detect a timeout.
        return lock_;
    }

}
