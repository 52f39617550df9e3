/*
 * Worker loop run by every pool thread: it asks the selection policy for a port with pending
 * events, takes one event from that port and fires it through the left-to-right demuxing policy.
 * Exceptions returned by that firing are wrapped in an AsynchronousExceptionEvent and sent to the
 * listener of the port the event came from. The loop ends when the controller's shouldContinue()
 * turns false.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.task.ControlledTaskBase;

import java.util.Vector;

public class AsynchronousEventHandler extends ControlledTaskBase
{
  private final ILogger logger = LoggerManager.getLogger(getClass().getName());
  
  private final IAsynchronousPortSelectionPolicy portSelectionPolicy;
  
  private final INotifySupport demuxingPolicy;
  
  /**
   * Passed to select so that, when no port becomes ready, the loop regains control and rechecks
   * shouldContinue().
   */
  private static final long WAIT_TIMEOUT = 10000;
  
  public AsynchronousEventHandler(IAsynchronousPortSelectionPolicy policy, INotifySupport demuxingPolicy)
  {
    this.portSelectionPolicy = policy;
    this.demuxingPolicy = demuxingPolicy;
  }
  
  public void run()
  {
    while (shouldContinue())
    {
      IAsynchronousPort port = null;
      try
      {
        port = portSelectionPolicy.select(WAIT_TIMEOUT);
        if (port == null)
        {
          //  probably timed out, try again
          continue;
        }
        if (logger.isDebugEnabled() == true)
        {
          logger.debug("Selected port " + port.getName());
        }
      }
      catch (InterruptedException e)
      {
        // Woken early; recheck shouldContinue() and select again.
        continue;
      }
      // A stop may have arrived during select; breaking here leaves the event in the port's queue.
      if (!shouldContinue())
      {
        break;
      }
      CSEventObject event = port.getEvent();
      // getEvent returns null when the selected port's queue is already empty.
      if (event == null)
      {
        logger.error("Received unexpected null event on port: " + port.getName());
        continue;
      }
      // The event's source is replaced by the port before it is fired.
      event.setSource(port);
      Vector exceptions = demuxingPolicy.fireNotify(event, 1);
      if ((exceptions != null) && (exceptions.size() > 0))
      {
        ICSEventListener l = port.getListener();
        if (l != null)
        {
          AsynchronousExceptionEvent e = new AsynchronousExceptionEvent(port, 0, event, exceptions);
          try
          {
            // Locking the listener keeps two workers from calling it with exception events at the
            // same time.
            synchronized (l)
            {
              l.onEvent(e);
            }
          }
          catch (Exception oops)
          {
            logger.error("Failed to deliver exception event to port: " + port.getName() + ": " + oops);
          }
        }
      }
    }
  }
}
