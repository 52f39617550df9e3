/*
 * Test task whose open sets opened and then throws; under MonitoredTaskController run is skipped
 * while close still runs, so ran stays false and closed becomes true.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

class FailedOpenTask extends ControlledTaskBase
{

    public boolean opened;
    public boolean ran;
    public boolean closed;

    public FailedOpenTask()
    {
    }

    public void open() throws Exception
    {
        opened = true;
        throw new Exception( "Exception during open" );
    }

    public void run()
    {
        ran = true;
    }

    public void close() throws Exception
    {
        closed = true;
    }

}
