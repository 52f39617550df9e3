/*
 * Test task that sets a flag in each of open, run and close; run records an exception instead of
 * throwing, so its caller sees a normal return.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

class FailedExecutionTask extends ControlledTaskBase
{

    public boolean opened;
    public boolean ran;
    public boolean closed;

    public FailedExecutionTask()
    {
    }

    public void open() throws Exception
    {
        opened = true;
    }

    public void run()
    {
        ran = true;
        try
        {
            throw new Exception( "Exception during run" );
        }
        catch ( Exception ex )
        {
            addException( ex );
        }
    }

    public void close() throws Exception
    {
        closed = true;
    }

}
