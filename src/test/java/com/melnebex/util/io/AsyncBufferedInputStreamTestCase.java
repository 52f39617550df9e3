/*
 * Checks AsyncBufferedInputStream by writing known bytes into a piped stream pair and reading them
 * back through the buffered stream's background reader thread. A fresh pipe is built before each
 * test. Each test creates the stream, calls start, writes, and then checks content, queue
 * statistics and end-of-stream behaviour. Written data follows the fillBuffer pattern, where each
 * byte equals its position mod 256, so expected values can be computed from the index alone.
 * closeAndCheck closes the writer so that the reader thread queues an end-of-stream buffer, which
 * read reports as -1.
 */
package com.melnebex.util.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.SocketException;
import java.util.Random;

import junit.framework.TestCase;

public class AsyncBufferedInputStreamTestCase extends TestCase
{
   private PipedOutputStream out;
   private PipedInputStream in;
   private AsyncBufferedInputStream stream;
   
   /**
    * Class objects cached on first use by the assertions in testErrorHandling.
    */
   static Class socketExceptionClass;
   static Class eofExceptionClass;
   
   
   public AsyncBufferedInputStreamTestCase()
   {
   }

   
   /**
    * A new connected pipe per test keeps the tests from sharing buffered data or closed state.
    */
   protected void setUp() throws Exception
   {
      super.setUp();

      this.out = new PipedOutputStream();
      this.in = new PipedInputStream( this.out );
   }


   public void testOneByte() throws IOException
   {
      // maxBuffers 0 means no queue limit, because getFreshBuffer only waits when the limit is
      // above zero; each buffer holds 8 bytes.
      this.stream = new AsyncBufferedInputStream( this.in, 0, 8 );
      this.stream.start();
      
      // test read of minimum number of bytes
      this.out.write( 1 );
      this.out.flush();
      // read blocks until the reader thread has queued a buffer. With one byte in the pipe,
      // exactly one buffer of one byte is queued and then dequeued, so every counter below is 1.
      assertEquals( 1, this.stream.read() );
      assertEquals( 1L, this.stream.getStats().getBytesQueued() );
      assertEquals( 1L, this.stream.getStats().getBuffersQueued() );
      assertEquals( 1L, this.stream.getStats().getBytesDequeued() );
      assertEquals( 1L, this.stream.getStats().getBuffersDequeued() );
      
      this.out.write( 2 );
      this.out.flush();
      assertEquals( 2, this.stream.read() );
      // check the close at eof
      closeAndCheck();
      // closeAndCheck already set the eof flag, so this read throws EOFException instead of
      // returning -1 again.
      try
      {
         this.stream.read();
         // make sure exception is thrown
         fail( "Exception was not thrown" );
      }
      catch( EOFException ex )
      {
         // ok
      }
   }
   
   
   public void testBufSizeBytes() throws IOException
   {
      this.stream = new AsyncBufferedInputStream( this.in, 0, 8 );
      this.stream.start();
      
      // test read of buffer size number of bytes
      byte[] wbytes = new byte[8];
      byte[] rbytes = new byte[8];
      
      fillBuffer( wbytes );
      
      this.out.write( wbytes );
      this.out.flush();
      
      // read returns no more than what remains in the current buffer. The check therefore depends
      // on the reader thread taking all 8 bytes in a single buffer.
      int len = this.stream.read( rbytes );
      
      // check the amount read
      assertEquals( rbytes.length, len );
      
      // check the content
      for( int i = 0; i < rbytes.length; i++ )
      {
         // fillBuffer put value i at index i.
         assertEquals( (byte) i, rbytes[i] );
      }
      
      // check the close at eof
      closeAndCheck();
   }
   
   
   public void testPartialReads() throws IOException
   {
      this.stream = new AsyncBufferedInputStream( this.in, 0, 8 );
      this.stream.start();
      
      // test read of buffer size number of bytes
      byte[] wbytes = new byte[20];
      byte[] rbytes = new byte[4];
      
      fillBuffer( wbytes );
      
      this.out.write( wbytes );
      this.out.flush();
      
      // 20 bytes read 4 at a time take 5 passes. With 8-byte buffers holding 8, 8 and 4 bytes,
      // every request fits within what is left in the current buffer.
      for( int i = 0; i < wbytes.length / rbytes.length; i++ )
      {
         int len = this.stream.read( rbytes );
         
         // check the amount read
         assertEquals( rbytes.length, len );
         
         // check the content
         for( int j = 0; j < rbytes.length; j++ )
         {
            // The expected value is the absolute position; for example i=2 and j=1 expect 9.
            assertEquals( (i * rbytes.length) + j, rbytes[j] );
         }
      }
      
      // check the close at eof
      closeAndCheck();
   }
   
   
   public void testOddSizePartialReads() throws IOException
   {
      this.stream = new AsyncBufferedInputStream( this.in, 0, 8 );
      this.stream.start();
      
      // test read of buffer size number of bytes
      byte[] wbytes = new byte[24];
      byte[] rbytes = new byte[3];
      // 3 does not divide 8, so a single read can stop at a buffer edge. readFully keeps calling
      // read until all 3 bytes arrive; for example, 2 bytes come from the end of one buffer and 1
      // from the next.
      DataInputStream din = new DataInputStream( this.stream );
      
      fillBuffer( wbytes );
      
      this.out.write( wbytes );
      this.out.flush();
      
      for( int i = 0; i < wbytes.length / rbytes.length; i++ )
      {
         din.readFully( rbytes );
         
         // check the content
         for( int j = 0; j < rbytes.length; j++ )
         {
            assertEquals( (i * rbytes.length) + j, rbytes[j] );
         }
      }
      
      // check the close at eof
      closeAndCheck();
   }
   
   
   public void testClose() throws IOException
   {
      this.stream = new AsyncBufferedInputStream( this.in, 0, 8 );
      this.stream.start();
      
      // test read of buffer size number of bytes
      byte[] wbytes = new byte[24];
      
      fillBuffer( wbytes );
      
      // 24 bytes fit in the pipe's default 1024-byte buffer, so this write returns even though
      // nothing has read yet.
      this.out.write( wbytes );

      // read a byte; this should start the reader process
      assertEquals( 0, this.stream.read() );
      
      // close stream
      this.stream.close();
      
      // a read should fail
      try
      {
         // close set the closed flag while eof is still false, so dequeueAndCheckBuffer throws the
         // closed-stream IOException.
         this.stream.read();
         fail( "Expected IOException" );
      }
      catch( IOException ex )
      {
         // ok
      }
   }
   
   
   public void testBounded() throws IOException, InterruptedException
   {
      // With a limit of 2, the reader thread waits while 2 or more buffers are queued, so the
      // queue never holds a third.
      this.stream = new AsyncBufferedInputStream( this.in, 2, 8 );
      this.stream.start();
      
      // test read of buffer size number of bytes
      byte[] wbytes = new byte[1000];
      
      fillBuffer( wbytes );
      
      this.out.write( wbytes );

      // sleep a while to let the buffer queue fill
      Thread.sleep( 200 );

      // create a DataInputStream to read in chunks
      DataInputStream din = new DataInputStream( this.stream );
      // 1000 bytes in 10-byte chunks take 100 passes, each checking the queue depth from a
      // statistics snapshot.
      byte[] rbytes = new byte[10];
      // read each chunk, checking that the buffer queue
      // never has more than 2 buffers queued
      for( int i = 0; i < wbytes.length / rbytes.length; i++ )
      {
         din.readFully( rbytes );
         // check that there are no more than 2 buffers
         assertTrue( this.stream.getStats().getBuffersInQueue() <= 2 );
      }
      
      // check the close at eof
      closeAndCheck();
   }
   
   
   public void testThreaded() throws IOException, InterruptedException
   {
      // 10 MiB, which is 10,485,760 bytes.
      final int LEN = 10 * 1024 * 1024;
      this.stream = new AsyncBufferedInputStream( this.in, 0, 1024 );
      this.stream.start();
      
      Thread t = new Thread( new Runnable()
         {
            public void run()
            {
               try
               {
                  int i = 0;
                  // Fixed seeds make the random chunk sizes repeatable; the writer sends chunks of
                  // 1 to 4095 bytes.
                  Random rand = new Random( 42424242 );
                  byte[] buf = new byte[4096];
                  
                  while( i < LEN )
                  {
                     int len = rand.nextInt( buf.length );
                     if( len == 0 )
                        continue;
                     
                     // The last chunk is trimmed so that exactly LEN bytes are written in total.
                     if( i + len > LEN )
                     {
                        len = LEN - i;
                     }
                     
                     for( int j = 0; j < len; j++ )
                     {
                        // Each byte is its absolute position mod 256, so position 300 holds 44.
                        // Any lost, duplicated or reordered byte breaks the reader's check.
                        buf[j] = (byte) ((i + j) & 255);
                     }
                     
                     out.write( buf, 0, len );
                     out.flush();
                     i += len;
                  }
                  
                  // Closing the writer makes the pipe report end of stream, which ends readerLoop
                  // after it queues an end-of-stream buffer.
                  out.close();
               }
               catch( IOException ex )
               {
                  System.err.println( "Error writing to out" );
                  ex.printStackTrace( System.err );
               }
            }
         });
      t.start();
      
      // create a DataInputStream to read in chunks
      DataInputStream din = new DataInputStream( this.stream );
      byte[] wbuf = new byte[2048];
      int pos = 0;
      // A different seed makes read sizes fall independently of write sizes and of the 1024-byte
      // buffer edges.
      Random rand = new Random( 19690601 );
      int count = 0;
      
      while( pos < LEN )
      {
         int len = rand.nextInt( wbuf.length );
         if( len == 0 )
            continue;
         
         if( pos + len > LEN )
         {
            len = LEN - pos;
         }
         
         din.readFully( wbuf, 0, len );
         for( int j = 0; j < len; j++ )
         {
            assertEquals( (byte) ((pos + j) & 255), wbuf[j] );
         }
         
         // It sleeps only when rm is 20, 40, 60 or 80, roughly 4% of the passes, which lets the
         // queue grow.
         long rm = (long) rand.nextInt( 100 );
         if( rm > 0 && rm % 20 == 0 )
         {
            Thread.sleep( rm );
         }
         
         if( count % 1000 == 0 )
         System.out.println( "" + this.stream.getStats().getBuffersInQueue() + "\t" + this.stream.getStats().getBytesInQueue() );
         count++;
         pos += len;
      }
      System.out.println( "Maximiums: " );
      System.out.println( "" + this.stream.getStats().getMaxBuffersInQueue() + "\t" + this.stream.getStats().getMaxBytesInQueue() );
      // The division is done on longs before scaling, giving the average buffer fill at the peak;
      // for example, 5120 bytes over 10 buffers gives 512, which prints as 50%.
      System.out.println( "" + 100.0 * (this.stream.getStats().getMaxBytesInQueue() / this.stream.getStats().getMaxBuffersInQueue()) / 1024.0 + "%" );
      
      // check the close at eof
      assertEquals( -1, din.read() );
      
      t.join();
   }
   
   
   public void testErrorHandling() throws InterruptedException
   {
      // Every read fails. Buffer.fill stores the SocketException and sets its length to -1, so
      // readerLoop queues that single buffer and then stops.
      this.stream = new AsyncBufferedInputStream( new ErrorInputStream(), 1024, 4096 );
      this.stream.start();
      DataInputStream din = new DataInputStream( this.stream );

      try
      {
         // readInt reaches dequeueAndCheckBuffer, which sets eof from the error buffer and
         // rethrows the stored SocketException.
         din.readInt();
         fail( "Expecting a SocketException" );
      }
      catch( IOException ex )
      {
         // The class names are compared, so only that exact exception class passes, not a
         // subclass.
         assertEquals( (socketExceptionClass == null ? (socketExceptionClass = classForName( "java.net.SocketException" )) : (socketExceptionClass))
         .getName(), ex.getClass().getName() );
         assertEquals( "Sick Socket", ex.getMessage() );
      }

      // make sure there are no more queued and it was removed properly
      Thread.sleep( 1000 );
      // The error buffer was the only one queued, and it was removed by the failed readInt.
      assertEquals( 0, this.stream.getStats().getBuffersInQueue() );

      try
      {
         // eof is now true, so dequeueAndCheckBuffer throws EOFException before looking at the
         // queue.
         din.readInt();
         fail( "Expecting an EOFException" );
      }
      catch( IOException ex )
      {
         assertEquals( (eofExceptionClass == null ? (eofExceptionClass = classForName( "java.io.EOFException" )) : (eofExceptionClass))
         .getName(), ex.getClass().getName() );
      }
   }


   /**
    * Closing the writer makes the reader thread queue an end-of-stream buffer, so the next read
    * returns -1 and sets the eof flag.
    */
   private void closeAndCheck() throws IOException
   {
      this.out.close();
      assertEquals( this.stream.read(), -1 );
   }
   
   
   /**
    * Writes i mod 256 at each index i.
    */
   private void fillBuffer( byte[] buf )
   {
      for( int i = 0; i < buf.length; i++ )
      {
         buf[i] = (byte) (i & 255);
      }      
   }
   
   
   /**
    * Wraps the checked lookup failure as an error, so it can run inside an assertion expression.
    */
   static Class classForName( String name )
   {
      try
      {
         return Class.forName( name );
      }
      catch( ClassNotFoundException ex )
      {
         throw new NoClassDefFoundError( ex.getMessage() );
      }
   }

   
   /**
    * Stands in for a failing socket: every read throws the same SocketException message that
    * testErrorHandling expects.
    */
   private static class ErrorInputStream extends InputStream
   {
      public int read() throws IOException
      {
         throw new SocketException( "Sick Socket" );
      }
   }
}
