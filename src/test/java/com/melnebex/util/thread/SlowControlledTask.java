/*
 * Test task that counts its executions; each run prints the count and sleeps about two seconds,
 * ignoring any exception, including an interrupt.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

class SlowControlledTask extends ControlledTaskBase
{

    public volatile int numExecutions;

    public SlowControlledTask()
    {
    }

    public void run()
    {
        ++numExecutions;

        System.out.println( "SlowControlledTask.doExecute: " + numExecutions );
        try
        {
            Thread.sleep( 2000 );
        }
        catch ( Exception ex )
        {
        }
    }

}
