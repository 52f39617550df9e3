/*
 * Starts one managed thread in the constructor; that thread repeatedly takes the next queue item
 * and passes it to the processor.
 */
package com.melnebex.util.thread;

import com.melnebex.util.collection.FIFOQueue;

public class QueueThread extends ManagedThreadHelper
{
    public FIFOQueue queue_ = new FIFOQueue();

    public IQueueProcessor processor_;

    public QueueThread( String name, IQueueProcessor processor )
    {
        super( "QueueThread[" + name + "]" );
        processor_ = processor;
        start();
    }

    public void process( int threadNum ) throws Exception
    {
        processor_.process( queue_.get() );
    }
}
