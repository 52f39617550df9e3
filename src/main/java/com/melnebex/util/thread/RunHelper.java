package com.melnebex.util.thread;

/**
 *  Runnable that calls <B>runOnce</B> repeatedly until <B>stopRunning</B> is
 *  called or <B>runOnce</B> throws.
 */

public class RunHelper implements IRunnable
{

    private volatile boolean running;

    private boolean stopRequested;

    public void run()
    {
        synchronized ( this )
        {
            if ( stopRequested )
            {
                stopRequested = false;
                return;
            }
            running = true;
        }

        try
        {
            // Loops until stopRunning clears the flag or runOnce throws. Any Throwable, even an
            // Error, ends the loop without a report.
            while ( running )
            {
                runOnce();
            }
        }
        catch ( Throwable ex )
        {
            running = false;
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Only clears the flag, or records the request if run has not begun; the current runOnce still completes.
     */
    public void stopRunning()
    {
        synchronized ( this )
        {
            stopRequested = !running;
            running = false;
        }
    }

    public void runOnce() throws Exception
    {
    }

}
