package com.melnebex.util.thread;

import junit.framework.TestCase;

/**
 * Test Cases for ExtendedThread.
 * @see ExtendedThread
 */
public class TestExtendedThread extends TestCase
{

    //
    //  Member vars.
    //
    private ExtendedThread extendedThread = null;
    /**
     * Set on the worker thread and read by the test. The 100 ms pauses are the only ordering
     * between the two.
     */
    boolean threadExecuted = false;

    public TestExtendedThread( String name )
    {
        super( name );
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        extendedThread = null;
        super.tearDown();
    }

    public void testRunnableTarget() throws Exception
    {
        extendedThread = new ExtendedThread( new ThreadGroup( "test" ),
                                             new MyRunnable(),
                                             "john" );
        assertFalse( threadExecuted );
        
        extendedThread.start();
        // Give it time to let the thread start - oh for the absence of race conditions!
        Thread.sleep(100);
        // In target mode isRunning comes from MyRunnable's flag, not from isAlive.
        assertTrue( extendedThread.isRunning() );
        
        extendedThread.stopRunning();
        // Give it time to finish the runOnce and breakout.
        Thread.sleep(100);
        // Allows the loop to see the cleared flag and finish its last runOnce.
        assertFalse( extendedThread.isRunning() );
        assertTrue( threadExecuted );
    }
    
    public void testSubclassedThread() throws Exception
    {
        extendedThread = new ExtendedThread( new ThreadGroup( "test" ),
                                             "john" )
        {
            public void runOnce()
            {
                threadExecuted = true;
            }
        };
        assertFalse( threadExecuted );
        
        extendedThread.start();
        // Give it time to let the thread start - oh for the absence of race conditions!
        Thread.sleep(100);
        // The base run cleared runMethodOverridden, so isRunning reads the loop flag.
        assertTrue( extendedThread.isRunning() );
        
        extendedThread.stopRunning();
        // Give it time to finish the runOnce and breakout.
        Thread.sleep(100);
        assertFalse( extendedThread.isRunning() );
        assertTrue( threadExecuted );
    }
    
    /**
     * A RunHelper subclass, so ExtendedThread treats it as an IRunnable target and delegates
     * isRunning and stopRunning.
     */
    class MyRunnable extends RunHelper
    {
        public void runOnce() throws Exception
        {
            threadExecuted = true;
        }
    }
}
