package com.melnebex.util.thread;

import junit.framework.TestCase;

/**
 * I am testing the Timer utility for the following:
 *  - a time is handled correctly within a small bound of delta variation
 */

public class TimerTestCase extends TestCase
{    
	// Timer Test Case Constants
    private static final long TIMER_TEST_TIMEOUT = 4000L;
    /**
     * The handler may fire up to 20 ms early and still pass; for example, any time after timeNow +
     * 3980 ms.
     */
    private static final long TIMER_FUDGE_FACTOR = 20L;
    
    // Timer Test utilities
    volatile long triggerTime = 0L;
    
    public TimerTestCase(String name) 
    {
        super(name);
    }

    protected void setUp() 
        throws Exception 
    {
        super.setUp();
        triggerTime = 0L;
    }

    protected void tearDown() 
        throws Exception 
    {
        super.tearDown();
        triggerTime = 0L;
    }
    
    /**
     * Test Description:
     * 		We expect the callback to be triggered no earlier than the timeout minus the fudge factor.
     *      We use a timeout of 4000 millisecond and a sleep of 5000 millisecond.     
     */
    public void testTimerExpiry()
    	throws Exception
    {
        Timer timer = new Timer(new TimeoutHandler(),"Timer test case");
        
        long timeNow = System.currentTimeMillis();
        triggerTime = 0L;
        timer.schedule(TIMER_TEST_TIMEOUT);
        try
        {
            // Sleeps 1 s past the timeout so the handler has run before the check.
            Thread.sleep(TIMER_TEST_TIMEOUT + 1000);
        }
        catch ( InterruptedException e )
        {
        }
        
    	assertTrue ( timeNow + TIMER_TEST_TIMEOUT - TIMER_FUDGE_FACTOR < triggerTime);
    }
    
    /**
     * Test Description:
     *      A timer cancelled before it expires never calls its handler.
     */
    public void testTimerReset()
        throws Exception
    {
    	Timer timer = new Timer(new TimeoutHandler(),"Timer test case");
        
    	// timer should expire after 4 seconds
        triggerTime = 0L;
       	timer.schedule(TIMER_TEST_TIMEOUT);
        
        // reset timer after 2 seconds
        try
        {
            // Cancels at about 2 s, halfway through the 4 s wait.
            Thread.sleep(2000);
        }
        catch ( InterruptedException e )
        {
        }
       
        timer.cancel();

        // now wait for longer than timer should have allowed to expire
        try
        {
            Thread.sleep(TIMER_TEST_TIMEOUT + 1000);
        }
        catch ( InterruptedException e )
        {
        }
        
    	// 0 means the handler never ran, because triggerTime is reset just before scheduling.
    	assertTrue ( triggerTime == 0L);
    }
    
    /**
     * Test Description:
     *      A timer cancelled right after scheduling never calls its handler.
     */
    public void testTimerImmediateReset()
        throws Exception
    {
    	Timer timer = new Timer(new TimeoutHandler(),"Timer test case");
        
    	// timer should expire after 4 seconds
        triggerTime = 0L;
       	// Cancelling straight after schedule sets wakeUpFlag. The timer thread checks this flag
       	// under the lock before waiting, so it exits without firing.
       	timer.schedule(TIMER_TEST_TIMEOUT);
        
        // reset timer imediately
        timer.cancel();

        // now wait for longer than timer would have allowed to expire
        try
        {
            Thread.sleep(TIMER_TEST_TIMEOUT + 1000);
        }
        catch ( InterruptedException e )
        {
        }
        
    	assertTrue ( triggerTime == 0L);
    }
    
    
    // Time out handler used by the timers in these tests.
    class TimeoutHandler implements TimerTask
    {
        /**
         * Runs on the timer thread and writes the outer test's field.
         */
        public void run()
        {
            // record the time when the handler is called
            triggerTime = System.currentTimeMillis();
        }
    }
}
