/*
 * Stand-in for groboutils' MultiThreadedTestRunner, which no package registry
 * serves. Starts every TestRunnable on its own thread at once, waits for all
 * of them, and rethrows the first failure that one of them met.
 */
package net.sourceforge.groboutils.junit.v1;

public class MultiThreadedTestRunner {
    private final TestRunnable[] runnables_;

    public MultiThreadedTestRunner(TestRunnable[] runnables) {
        runnables_ = runnables;
    }

    public void runTestRunnables() throws Throwable {
        Thread[] threads = new Thread[runnables_.length];
        for (int i = 0; i < runnables_.length; i++) {
            threads[i] = new Thread(runnables_[i], "TestRunnable-" + i);
        }
        for (int i = 0; i < threads.length; i++) {
            threads[i].start();
        }
        for (int i = 0; i < threads.length; i++) {
            threads[i].join();
        }
        for (int i = 0; i < runnables_.length; i++) {
            if (runnables_[i].getFailure() != null) {
                throw runnables_[i].getFailure();
            }
        }
    }
}
