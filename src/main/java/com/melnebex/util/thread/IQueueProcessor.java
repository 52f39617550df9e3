/*
 * Declares queue handling: push accepts an object, and process handles one object and may throw.
 */
package com.melnebex.util.thread;

public interface IQueueProcessor
{
    public void push( Object object );

    public void process( Object object ) throws Exception;
}
