/*
 * Test task whose run sleeps for the given delay; an interrupt ends the sleep early and is
 * recorded as an exception.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

class BlockedTask extends ControlledTaskBase
{

    private final long delay;

    public BlockedTask( int delay )
    {
        this.delay = delay;
    }

    public void run()
    {
        try
        {
            Thread.sleep( delay );
        }
        catch ( InterruptedException iex )
        {
            addException( iex );
        }
    }

}
