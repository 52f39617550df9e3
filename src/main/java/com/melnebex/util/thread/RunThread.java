/*
 * A thread whose run just calls the Runnable given at construction.
 */
package com.melnebex.util.thread;

class RunThread extends Thread
{

    private final Runnable operation;

    public RunThread( Runnable operation )
    {
        this.operation = operation;
    }

    public void run()
    {
        operation.run();
    }

}
