/*
 * Test task that loops up to maxIterations times, sleeping delay on each pass, and stops early
 * once its controller reports it should not continue.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

class LoopedTask extends ControlledTaskBase
{

    private final int maxIterations;
    private final long delay;
    public volatile int numIterations;

    public LoopedTask( int maxIterations, long delay )
    {
        this.maxIterations = maxIterations;
        this.delay = delay;
    }

    public void run()
    {
        int iteration = 0;
        // The controller is checked before each pass, so a cancel takes effect only after the
        // current pass ends.
        while ( getController().shouldContinue() && iteration < maxIterations )
        {
            ++numIterations;
            sleep( delay );
            ++iteration;
        }
    }

}
