/*
 * Makes a ManagedThread its own work place, so subclasses supply process; wakeThread here does
 * nothing.
 */
package com.melnebex.util.thread;

/**
* Internal helper class thread for managed threads.
*/

public abstract class ManagedThreadHelper extends ManagedThread implements IManagedThreadWorkPlace
{

    public ManagedThreadHelper( String name )
    {
        super( name );
    }

    public void wakeThread()
    {
    }

    public abstract void process( int threadNum ) throws Exception;

}
