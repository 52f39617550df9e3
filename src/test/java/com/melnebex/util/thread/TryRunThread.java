package com.melnebex.util.thread;

import com.melnebex.util.task.ITryRunnable;

/**
 * A thread that will attempt a tryRun on a controller and set its result
 */
class TryRunThread extends Thread
{
    public TryRunThread(ITryRunnable operation)
    {
        this.operation = operation;
    }
    
    public void run()
    {
        // Read ran() only after join(); the join makes this write visible to the reader.
        ran = operation.tryRun();
    }
    
    public boolean ran()
    {
        return ran;
    }
    
    private final ITryRunnable operation;

    private boolean ran;
}
