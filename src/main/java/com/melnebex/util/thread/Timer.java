/*
 * Runs a one-shot timer. schedule starts a named thread that waits on this object's monitor until
 * the timeout passes, then calls the TimerTask outside the lock. cancel wakes that thread so it
 * exits without calling the task. Every field is read and written under the same lock, and
 * timerThread marks which thread owns the pending timeout.
 */
package com.melnebex.util.thread;

public class Timer implements Runnable
{
    private TimerTask handler;
    
    private String threadName;
    
    private long oneShotTimeout = 0L;
    
    private Thread timerThread = null;
    
    private long triggerTime = 0L;
    
    private boolean wakeUpFlag;

    public Timer(TimerTask timerHandler, String name)
    {
    	handler = timerHandler;
    	this.threadName = name;
    }
    
    public synchronized void schedule(long oneShotDuration)
    {
    	oneShotTimeout = oneShotDuration;
    	notifyAll();

    	// A second schedule while a thread is waiting only changes the timeout, and elapsed time
    	// still counts from the first triggerTime. For example, schedule(4000) followed by
    	// schedule(1000) after 2000 ms fires at once.
    	if ((timerThread != null) || (oneShotTimeout < 1L))
    	{
    		return;
    	}
    	    	
    	triggerTime = System.currentTimeMillis();
    	
        // start a thread to wait for the timeout to happen...
    	wakeUpFlag = false;
    	
        timerThread = new Thread(this, threadName);
        timerThread.start();
    }

    public void run()
    {        
        boolean expired = false;
        long timeNow = 0L;
        
        // Wait for the oneShotTimout to occur or if we are woken 
        // because the timer was cancelled
        synchronized(this)
        {
            while ( (timerThread == Thread.currentThread()) && (! wakeUpFlag) && (oneShotTimeout > timeNow) )
            {
                try
                {
                    // The loop condition keeps this value positive, so wait never receives 0,
                    // which would wait without limit.
                    wait(oneShotTimeout - timeNow);
                }
                catch ( InterruptedException e )
                {
                    // ignore
                }
                
                timeNow = System.currentTimeMillis() - triggerTime;
            }
            
            if ((!wakeUpFlag) && (timerThread == Thread.currentThread()))
            {
                expired = true;
            }
            
            // Only the owning thread clears the field, so a thread started by a schedule after
            // cancel is left in place.
            if (timerThread == Thread.currentThread())
            {
                timerThread = null;
            }
        }
        
        if (expired)
        {
            // run the specified timer task
           handler.run();
        }                     
    }
    
    public synchronized void cancel()
    {
        if (timerThread == null)
        {
            return;
        }
        
        // Wake up the waiting run thread
        wakeUpFlag = true;
        notifyAll();
        timerThread = null;
    }
}
