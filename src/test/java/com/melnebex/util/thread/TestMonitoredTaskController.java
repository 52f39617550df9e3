/*
 * Exercises MonitoredTaskController through its public calls. It covers construction settings,
 * binding a task to one controller, tryRun exclusivity under contention, repeated runs and the
 * exceptions collected from failing tasks. It also covers cancelling looping, blocked and
 * socket-blocked tasks. Most tests let a slow task occupy the controller and then use a timed join
 * to check that the work has ended. Each test builds its own task and controller, so they share
 * nothing but the local port used by the socket test.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;
import com.melnebex.util.task.IControlledTask;

import java.net.SocketException;
import java.util.List;

import junit.framework.TestCase;

public class TestMonitoredTaskController extends TestCase
{
    public void testConstruction() throws Exception
    {
        MonitoredTaskController controller = new MonitoredTaskController(createControlledTask());
        
        // With no priority given, the controller is expected to report NORM_PRIORITY and a
        // non-daemon thread.
        assertEquals(Thread.NORM_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask());
        
        assertEquals(Thread.NORM_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        // Zero lies below Thread.MIN_PRIORITY, and the assertion expects it to fall back to
        // NORM_PRIORITY; MAX_PRIORITY + 1 further down is expected to fall back the same way.
        controller = new MonitoredTaskController("MyName", createControlledTask(), 0);
        
        assertEquals(Thread.NORM_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MIN_PRIORITY);
        
        assertEquals(Thread.MIN_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MIN_PRIORITY + 1);
        
        assertEquals(Thread.MIN_PRIORITY + 1, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MAX_PRIORITY - 1);
        
        assertEquals(Thread.MAX_PRIORITY -1, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MAX_PRIORITY);
        
        assertEquals(Thread.MAX_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MAX_PRIORITY + 1);
        
        assertEquals(Thread.NORM_PRIORITY, controller.getPriority());
        assertTrue(!controller.getIsDaemon());
        
        // The fourth argument is the only case here that expects a daemon controller.
        controller = new MonitoredTaskController("MyName", createControlledTask(), Thread.MAX_PRIORITY, true);
        
        assertEquals(Thread.MAX_PRIORITY, controller.getPriority());
        assertTrue(controller.getIsDaemon());
    }
    
    public void testBasics() throws Exception
    {
        IControlledTask task = createControlledTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
        
        boolean sawException = false;
        
        try
        {
            // A task already bound to a controller must be refused by a second one, so this
            // constructor call is expected to throw.
            new MonitoredTaskController(task);
        }
        catch (Exception e)
        {
            sawException = true;
        }
        
        assertTrue(sawException);
        
        // join reports true before anything has run, and repeated cancel calls on an idle
        // controller are expected to be harmless.
        assertTrue(controller.join(100L));
        assertTrue(controller.join(100));
        assertTrue(controller.join(100));
        
        controller.cancel();
        controller.cancel();
        controller.cancel();
        
        // run must return without waiting for the two-second task, since cancel and a 100 ms join
        // follow directly. That join can only succeed if cancel cuts the sleep short.
        controller.run();
        
        controller.cancel();
        controller.cancel();
        controller.cancel();
        
        assertTrue(controller.join(100));
        
        // The first tryRun starts the task. While its two-second sleep is in progress, each
        // further tryRun reports false instead of queueing.
        assertTrue(controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        
        controller.cancel();
        controller.cancel();
        controller.cancel();
        
        assertTrue(controller.join(100));
    }
    
    public void testFailedOpen() throws Exception
    {
        FailedOpenTask task = new FailedOpenTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
        
        // The task is expected to be closed even though it was never run, with exactly one
        // exception collected.
        controller.run();
        
        assertTrue(controller.join(500L));
        assertTrue(task.opened);
        assertTrue(!task.ran);
        assertTrue(task.closed);
                
        List exceptions = controller.getExceptions();
        
        assertNotNull(exceptions);
        assertEquals(1, exceptions.size());
    }
    
    public void testFailedExecution() throws Exception
    {
        FailedExecutionTask task = new FailedExecutionTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
        
        // A failure during execution still leads to close, and exactly one exception is collected.
        controller.run();
        
        assertTrue(controller.join(500L));
        assertTrue(task.opened);
        assertTrue(task.ran);
        assertTrue(task.closed);
                
        List exceptions = controller.getExceptions();
        
        assertNotNull(exceptions);
        assertEquals(1, exceptions.size());
    }
    
    public void testTryRun() throws Exception
    {
        SlowControlledTask task = new SlowControlledTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
        
        TryRunThread threads[] = new TryRunThread[100];
        
        // A hundred threads race on tryRun against one controller; exactly one may win, and the
        // slow task must execute once.
        for (int i = 0; i < threads.length; i++)
        {
            threads[i] = new TryRunThread(controller);
        }
        
        for (int i = 0; i < threads.length; i++)
        {
            threads[i].start();
        }
        
        int totalRan = 0;
        
        try
        {
            for (int i = 0; i < threads.length; i++)
            {
                threads[i].join();
                
                if (threads[i].ran()) totalRan++;
            }
        }
        catch (Exception e)
        {
            fail("Unexpected exception during join");
        }
        
        // join(0L) must report completion once all racers are done.
        assertTrue(controller.join(0L));
        
        assertEquals(1, totalRan);
        assertEquals(1, task.numExecutions);
    }
    
    public void testMultipleTryRun() throws Exception
    {
        SlowControlledTask task = new SlowControlledTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
        
        assertTrue(controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        
        // After join, the controller accepts a new tryRun, so a finished run frees it for another.
        controller.join();
        
        assertTrue(controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        assertTrue(!controller.tryRun());
        
        controller.join();
    }
    
    public void testExecute() throws Exception
    {
        SlowControlledTask task = new SlowControlledTask();
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
    
        RunThread[] threads = new RunThread[5];
        
        // Unlike the tryRun race, each of the five RunThreads is expected to produce its own
        // execution, giving a count of 5.
        for (int i = 0; i < threads.length; i++)
        {
            threads[i] = new RunThread(controller);
        }
        
        for (int i = 0; i < threads.length; i++)
        {
            threads[i].start();
        }
        
        try
        {
            for (int i = 0; i < threads.length; i++)
            {
                threads[i].join();
            }
        }
        catch (Exception e)
        {
            fail("Unexpected exception during join");
        }
        
        controller.join();
        
        assertEquals(5, task.numExecutions);
    }
    
    public void testCancelLoopedOperation() throws Exception
    {
        // Cancelling after one second must stop the loop before numIterations reaches 100, and the
        // controller must finish within 500 ms.
        LoopedTask task = new LoopedTask(100, 100L);
        
        MonitoredTaskController controller = new MonitoredTaskController(task);
    
        new RunThread(controller).start();
        
        Thread.sleep(1000L);
        controller.cancel();
        
        assertTrue(controller.join(500L));
        assertTrue(task.numIterations < 100);
    }
    
    public void testCancelBlockedOperation() throws Exception
    {
        // cancel must end the blocked task within 500 ms and leave a single InterruptedException
        // in the exception list.
        BlockedTask task = new BlockedTask(5000);
      
        MonitoredTaskController controller = new MonitoredTaskController(task);
    
        new RunThread(controller).start();
        
        Thread.sleep(1000L);
        controller.cancel();
      
        assertTrue(controller.join(500L));
        
        List exceptions = controller.getExceptions();
        
        assertNotNull(exceptions);
        assertEquals(1, exceptions.size());
        assertTrue(((Exception)exceptions.get(0)) instanceof InterruptedException);
    }
    
    public void testCancelBlockedIOOperation() throws Exception
    {
        // Server and client share local port 9999. The server is started first and given two
        // seconds before the client connects.
        BlockedSocketServerTask serverTask = new BlockedSocketServerTask(9999);
      
        MonitoredTaskController serverController = new MonitoredTaskController(serverTask);
        
        serverController.run();
        Thread.sleep(2000L);
        
        BlockedSocketClientTask clientTask = new BlockedSocketClientTask(9999);
      
        MonitoredTaskController clientController = new MonitoredTaskController(clientTask);
        
        clientController.run();
        Thread.sleep(2000L);
        
        // The client is cancelled while blocked on the socket, and the one exception it records
        // must be a SocketException. Cancellation is therefore expected to break blocking socket
        // I/O as well as sleeps.
        clientController.cancel();
        
        assertTrue(clientController.join(500L));
        
        // The server is cancelled only after the client has ended.
        serverController.cancel();
        
        assertTrue(serverController.join(500L));
        
        List exceptions = clientController.getExceptions();
        
        assertNotNull(exceptions);
        assertEquals(1, exceptions.size());
        assertTrue(((Exception)exceptions.get(0)) instanceof SocketException);
      }
    
    private IControlledTask createControlledTask()
    {
        // Sleeps two seconds so the task stays busy long enough for the busy-controller checks. An
        // interrupt from cancel is recorded through addException instead of escaping run.
        return new ControlledTaskBase()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    addException(e);
                }
            }
        };
    }
}
