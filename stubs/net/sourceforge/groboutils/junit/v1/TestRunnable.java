/*
 * Stand-in for groboutils' TestRunnable, which no package registry serves.
 * Holds only what the eventdemux tests call: a body run on its own thread by
 * MultiThreadedTestRunner, with the JUnit assertions at hand.
 */
package net.sourceforge.groboutils.junit.v1;

import junit.framework.Assert;

public abstract class TestRunnable extends Assert implements Runnable {
    private Throwable failure_;

    /** The work of this thread; any throwable fails the whole run. */
    public abstract void runTest() throws Throwable;

    public void run() {
        try {
            runTest();
        } catch (Throwable t) {
            failure_ = t;
        }
    }

    Throwable getFailure() {
        return failure_;
    }
}
