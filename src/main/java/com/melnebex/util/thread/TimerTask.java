package com.melnebex.util.thread;

/** A public interface to implement a Timer Handler
 * 
 *  The class implementing TimerTask should not immediately
 *  call methods that will block waiting for the instance
 *  of the timer.schedule(long) method to exit, since this
 *  may cause synchronization problems.
 *  
 *  Example code for TimerTask with potential DEADLOCK:
 *  class TimerHandlerClass implements TimerTask
 *  public void run()
 *  {
 *  	....
 *  	timerForThisClass.schedule(<time>);
 *  	// Could cause a deadlock on timerForThisClass
 *      // So it should return immediately BEFORE the
 *      // call to timerForThisClass.schedule()
 *      ...
 *  }
 *  
 *  Example code without deadlock potential would
 *  have the timer.schedule call before any
 *  statements that will wait for timerForThisClass
 *  to exit. This could be done in the same method
 *  or via an EventTask generation followed by return
 *  ...
 */
public interface TimerTask
{
    /**
     * Called on the timer's own thread, with the timer lock not held and the timer already idle.
     */
    public void run();
}
