package com.melnebex.util.task;

/**
 * An alternative to Runnable which has a method to permit execution if and only
 * if there's an available thread.
 * <p> 
 * An implementor of ITryRunnable's <code>tryRun()</code> method acts like
 * ThreadPoolExecutor.DiscardPolicy. It will never block the main 
 * thread waiting for a thread to become available.
 *
 */
public interface ITryRunnable {
	/**
	 * Equivalent to Runnable's <code>run()</code> method. Except it does not
	 * run an implementation unless a thread can begin processing it immediately
	 * without having to wait.
	 * @return true if the <code>Runnable</code> was started.
	 */
	public boolean tryRun();
}
