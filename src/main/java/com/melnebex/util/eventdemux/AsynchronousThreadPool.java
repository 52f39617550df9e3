/*
 * Starts a fixed number of threads that all run the same task and acts as that task's controller
 * through a shared running flag. Stopping clears the flag, interrupts the task and every thread,
 * and by default joins each thread.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.task.IControlledTask;
import com.melnebex.util.task.ITaskController;

public class AsynchronousThreadPool implements ITaskController
{
	private final ILogger logger = LoggerManager.getLogger(AsynchronousThreadPool.class);
	
	private IControlledTask eventHandler;
	
	private Thread[] threads;
	
	/**
	 * Volatile so worker threads see the flag cleared by stop() on another thread.
	 */
	private volatile boolean running;
	
	public void start(int numThreads, IControlledTask eventHandler)
	{
		this.eventHandler = eventHandler;
		eventHandler.setController(this);
		threads = new Thread[numThreads];
		for (int i = 0; i < threads.length; ++i)
		{
			threads[i] = new Thread(eventHandler, "EventHandlerThread-" + i);
		}
		// Set before any thread starts so no worker sees false on its first shouldContinue() check
		// and exits at once.
		running = true;
		for (int i = 0; i < threads.length; ++i)
		{
			threads[i].start();
		}
	}
	
	public void stop()
	{
		stop(true);
	}
	
	public void stop(boolean waitForThreads)
	{
		// Cleared before interrupting so a worker woken by the interrupt rechecks and leaves its
		// loop.
		running = false;
		try
		{
			eventHandler.interrupt();
		}
		catch (Exception e)
		{
			logger.info("Error interrupting event handler task: " + e);
		}
		for (int i = 0; i < threads.length; ++i)
		{
			threads[i].interrupt();
		}
		if (waitForThreads)
		{
			for (int i = 0; i < threads.length; ++i)
			{
				try
				{
					threads[i].join();
				}
				catch (InterruptedException e)
				{
					logger.info("Interrupted while joining with thread: " + i);
				}
			}
		}
	}

	public boolean shouldContinue()
	{
		return running;
	}

	public void addException(Exception e)
	{
	}
}
