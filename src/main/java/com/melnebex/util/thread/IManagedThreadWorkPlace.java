package com.melnebex.util.thread;

/**
 * process is called repeatedly on each worker thread with that thread's index.
 */
public interface IManagedThreadWorkPlace
{

    //  Method called by threads to do work during a single iteration.
    void process( int threadNum ) throws Exception;

    //  Method called by ManagedThread framework to wake up suspended threads.
    void wakeThread();

}
