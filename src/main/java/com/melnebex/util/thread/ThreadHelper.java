package com.melnebex.util.thread;

/**
 * A thread whose Runnable is an IRunnable, so that shutdown can ask the loop to stop.
 */
public class ThreadHelper extends Thread
{  
   private IRunnable runHelper;

   /**
    * Creates a ThreadHelper.
    * 
    * @param group
    * @param runHelper
    * @param name
    */
   public ThreadHelper(ThreadGroup group, IRunnable runHelper, String name)
   {
      super(group, runHelper, name);
      
      // This is the same object the thread runs, so stopRunning reaches the running loop.
      this.runHelper = runHelper;
   }
   
   /**
    * If for some reason the thread requires a destruction step
    * or is in a blocked IO state and is unpreturbed, the destroy is
    * a means that it may be shutdown.
    */
   public void destroy()
   {
   }
   
   
   /**
    * Should be called to cleanly shutdown this thread.
    * 
    * @throws Exception if the thread is still alive after the given time.
    */
   public void shutdown(long timeout) throws Exception
   {
       // tell the thread to stop running
      runHelper.stopRunning();
      
      // Run the destruction step
      destroy();
      
      // If the thread is in Thread.sleep(...) it need to be interrupted.
      this.interrupt();
      
      // wait until the thread has exited gracefully.
      try
      {
         // Per Thread.join, a timeout of 0 waits with no limit; an interrupt ends the wait early
         // and falls through to the liveness check.
         this.join(timeout);
      }
      catch (InterruptedException e)
      {
      } // Nothing we can do about this. So we need to fall through and
        // look if we actually shut down.

      // Lets see if we actually leave gracefully...
      if (this.isAlive())
      {
          throw new Exception("This thread has not died as instructed within the given time. thread: " 
                            + this.getName()
                            + " time: " + timeout + "ms");
      }
   }  
}
