/*
 * Tests ThreadHelper against a local socket. Before each test, a background thread accepts one
 * connection on LISTEN_SOCKET and exposes its input as the shared stream field that the RunHelper
 * bodies read. testTarget checks that data written by the client is read item by item on the
 * helper thread. The two shutdown tests check that an overridden destroy unblocks a read so
 * shutdown can join the thread. testProcessException checks that a throwing body ends the thread.
 */
package com.melnebex.util.thread;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ThreadHelperTestCase extends TestCase
{

   private final static int LISTEN_SOCKET = 2000;
   
   /**
    * Declaration order matters: this initializer runs before the static field declared at the end
    * of the class. That field has no initializer of its own, so the Class loaded here is kept
    * rather than reset.
    */
   static ILogger logger = LoggerManager.getLogger((ThreadHelperTestCase.threadHelperClass == null ) ? ThreadHelperTestCase.threadHelperClass = loadClass( "com.melnebex.util.thread.ThreadHelper" ) : ThreadHelperTestCase.threadHelperClass);
   
   static
   {
      // DEBUG level makes every isDebugEnabled guard below true, so each lifecycle step is logged.
      logger.setLevel(Level.DEBUG);
   }
    
   
   public ThreadHelperTestCase(String name)
   {
      super(name);
      
      if (logger.isDebugEnabled())
      {
         logger.debug("<init>(" + name + ") called");
      }
   }
   
   DataInputStream stream;
   
   public void setUp() throws Exception
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("setUp() called");
      }
      // The server socket is closed right after the first accept, which frees the port for the
      // next test's setUp to bind again.
      Thread target = new Thread()
      {
         public void run()
         {            
            try
            {
               ServerSocket server = new ServerSocket(LISTEN_SOCKET);
               Socket socket = server.accept();
               server.close();
               // stream is assigned on this listener thread, not on the test thread.
               stream = new DataInputStream(socket.getInputStream());                
            }
            catch(Exception e)
            {
               e.printStackTrace();
               Assert.assertTrue(false);
            }
         }
      };
      target.start();
      // Gives the listener 100 ms to bind before the test method tries to connect.
      Thread.sleep(100);
   }
   
   public void tearDown() throws Exception
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("tearDown() called");
      }
      if (stream != null)
      {
         stream.close();
      }
   }    
   
   public void testTarget()
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("testTarget() called");
      }
      try
      {
         Socket socket = new Socket("localhost", LISTEN_SOCKET);
         DataOutputStream out = new DataOutputStream(socket.getOutputStream());
         // All ten integers are written and flushed before the helper starts, so each runOnce call
         // can read one of them without waiting on the writer.
         int target = 10;
         for (int i=0; i < target; i++)
         {
            out.writeInt(i);
         }
         out.flush();
         
         // A Vector is used because the helper thread adds to it while the test thread reads its
         // size.
         final List list = new Vector();
         
         RunHelper target1 = new RunHelper()
         {
            public void runOnce() throws Exception
            {
               int i = stream.readInt();
               list.add(String.valueOf(i));
            }
         };
         
         ThreadHelper helper = new ThreadHelper(null, target1, "testTarget");
         
         helper.start();
         
         Thread.sleep(1000);
         
         out.close();
         
         // One second is expected to be enough for all ten reads, giving a size of exactly 10.
         assertEquals(target, list.size());                 
      }
      catch(Exception e)
      {
         logger.error("Error in testTarget", e);
         assertTrue(false);
      }        
   }
   
   public void testShutdownWait()
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("testShutdownWait() called");
      }

      try
      {
         Socket socket = new Socket("localhost", LISTEN_SOCKET);
         
         RunHelper target2 = new RunHelper()
         {
            public void process() throws Exception
            {
               stream.readInt();
            }
         };
         
         ThreadHelper helper = new ThreadHelper(null, target2, "testShutdownWait")
         {
            // Closing the stream releases the helper from a blocked readInt. Setting it to null
            // lets the assertion below confirm that destroy ran.
            public void destroy()
            {
               try
               {
                  stream.close();
               }
               catch(IOException e)
               {
                  logger.warn("Error closing stream in testShutdownWait.", e);
               }
               stream = null;   
            }
         };
         helper.start();
         
         Thread.sleep(100);
         
         // shutdown throws if the thread is still alive after 100 ms, and the catch below turns
         // that into a failure.
         helper.shutdown(100);  
         
         assertTrue(!helper.isAlive());
         assertTrue(stream == null);
         
         socket.close();
      }
      catch(Exception e)
      {
         logger.error("Error in testShutdownWait", e);
         assertTrue(false);
      }        
   }
   
   public void testShutdown()
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("testShutdown() called");
      }

      try
      {
         Socket socket = new Socket("localhost", LISTEN_SOCKET);
         
         RunHelper target2 = new RunHelper()
         {
            public void process() throws Exception
            {
               stream.readInt();
            }
         };
         
         ThreadHelper helper = new ThreadHelper(null, target2, "testShutdown")
         {
            public void destroy()
            {
               try
               {
                  stream.close();
               }
               catch(IOException e)
               {
                  logger.warn("Error closing stream in testShutdown.", e);
               }
               stream = null;   
            }
         };
         helper.start();
         
         Thread.sleep(100);
         
         // A timeout of 0 makes Thread.join wait with no limit, so shutdown returns only once the
         // thread has died.
         helper.shutdown(0);  
         
         assertTrue(!helper.isAlive());
         assertTrue(stream == null);
         
         socket.close();
      }
      catch(Exception e)
      {
         logger.error("Error in testShutdown", e);
         assertTrue(false);
      }        
   }
   
   public void testProcessException()
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("testProcessException() called");
      }

      try
      {
         // Connect once so that setUp's listener accepts and releases the port.
         new Socket("localhost", LISTEN_SOCKET).close();
         
         RunHelper target4 = new RunHelper()
         {
            public void runOnce() throws Exception
            {
               // The thrown exception is expected to end the helper thread within the 100 ms
               // sleep.
               throw new Exception("testProcessException");
            }
         };
         
         ThreadHelper helper = new ThreadHelper(null, target4, "testProcessException");
         
         helper.start();
         Thread.sleep(100);
         
         assertTrue(!helper.isAlive());
      }
      catch(Exception e)
      {
         logger.error("Error in testProcessException", e);
         assertTrue(false);
      }        
      
   }
   
   // load a class by name, used to look up the logger's class
   static Class loadClass( String name )
   {
      try
      {
         return Class.forName( name );
      }
      catch ( ClassNotFoundException e )
      {
         // Wraps the checked exception in an Error so the call can be used in a static field
         // initializer.
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
   
   static Class threadHelperClass;
}
