package com.melnebex.util.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * This input stream will preload segments of data from the
 * underlying stream while reads are satisfied from the buffers
 * so reading from the underlying stream can continue in the
 * background. This will only help if the underlying stream
 * is not producing data as fast as the process that is
 * consuming the data from this stream.
 * 
 */
public class AsyncBufferedInputStream extends InputStream
{
   public static final int DEFAULT_BUFFER_SIZE = 1024;
   
   private InputStream in;
   private Thread readerThread;
   private boolean started = false; 
   private boolean closed = false;
   private boolean eof = false;
   // list of Buffer objects
   private LinkedList buffers = new LinkedList();
   /**
    * Zero or less means the queue is unbounded; see getFreshBuffer.
    */
   private int maxBuffers = 0;
   private int bufferSize = DEFAULT_BUFFER_SIZE;
   private Buffer currentBuffer = null;
   /**
    * Only numbers reader thread names; incremented under the class lock so concurrent constructors
    * get distinct names.
    */
   private static int instanceCount = 0;
   private Stats stats = new Stats();
   
   static Class asyncBufferedInputStreamClass;
   

   /**
    * Create an AsyncBufferedInputStream with a designated 
    * number of max preload buffers to hold and number of 
    * bytes that will be buffered in each preload buffer.
    * 
    */
   public AsyncBufferedInputStream( InputStream in, int maxBuffers, int bufferSize )
   {
      // The reader thread is created here but runs only after start(); a read before that blocks
      // waiting for a buffer.
      this.in = in;
      this.maxBuffers = maxBuffers;
      this.bufferSize = bufferSize;
      String name;
      Class thisClass = asyncBufferedInputStreamClass == null ? (asyncBufferedInputStreamClass = classForName( "com.melnebex.util.io.AsyncBufferedInputStream" )) : ( asyncBufferedInputStreamClass );
      synchronized (thisClass)
      {
         name = "AsyncBufferedInputStream-"+( instanceCount++ );
      }
      readerThread = new Thread( new Runnable()
         {
            public void run()
            {
               readerLoop();
            }
         }, name);
   }
   
   
   /**
    * Create an AsyncBufferedInputStream with unlimited 
    * preload buffers and a default buffer size.
    * 
    */
   public AsyncBufferedInputStream( InputStream in )
   {
      this( in, 0, DEFAULT_BUFFER_SIZE );
   }
   
   
   public int getMaxBuffers()
   {
      return this.maxBuffers;
   }
   
   
   public int getBufferSize()
   {
      return this.bufferSize;
   }
   
   
   /**
    * Snapshot taken under the buffers lock, the same lock held whenever the counters change.
    */
   public Stats getStats()
   {
      synchronized( this.buffers )
      {
         try
         {
            return (Stats) this.stats.clone();
         }
         catch( CloneNotSupportedException ex )
         {
            throw new IllegalStateException(); // this should never happen
         }
      }
   }
   
   
   /**
    * May be called once; a second call throws.
    */
   public synchronized void start()
   {
      if( this.started )
      {
         throw new IllegalStateException( "This stream already been started" );
      }
      this.started = true;
      this.readerThread.start();
   }
   
   
   /**
    * Returns -1 on reaching the end buffer; after that eof is set and later reads throw
    * EOFException.
    */
   public synchronized int read() throws IOException
   {
      if( !dequeueAndCheckBuffer() )
      {
         return -1;
      }
      
      // if must be something there
      ByteArrayInputStream bin = this.currentBuffer.getStream();

      return bin.read();
   }
   
   
   /**
    * Reads at most what remains in the current buffer, so it may return fewer than len bytes even
    * while more are queued.
    */
   public synchronized int read( byte[] b, int off, int len ) throws IOException
   {
      if( !dequeueAndCheckBuffer() )
      {
         return -1;
      }
      
      // if must be something there
      ByteArrayInputStream bin = this.currentBuffer.getStream();

      return bin.read( b, off, len );
   }
   
   
   /**
    * Joins the reader thread before closing in, so the underlying stream is closed only after the
    * reader loop exits.
    */
   public synchronized void close() throws IOException
   {
      this.closed = true;
      if( this.started )
      {
         this.readerThread.interrupt();
         try
         {
            this.readerThread.join();
         }
         catch( InterruptedException ex )
         {
            throw new InterruptedIOException( "interrupted while closing" );
         }
      }
      this.buffers.clear();
      this.in.close();
   }

   
   /**
    * Leaves currentBuffer holding unread data, blocking until the reader queues one. Returns false
    * at end of stream and rethrows a read error carried by a buffer.
    */
   private boolean dequeueAndCheckBuffer() throws IOException
   {
      if( this.eof )
      {
         throw new EOFException();
      }
      if( this.closed )
      {
         throw new IOException( "stream has been closed" );
      }
      
      if( this.currentBuffer != null )
      {
         // check if currentBuffer has data
         if( this.currentBuffer.getStream().available() > 0 )
         {
            // signal that we have a usable buffer
            // other states will fall through to below
            return true;
         }
         // no more data in current buffer
         this.currentBuffer = null;
      }
      
      // see if there is another buffer queued up
      synchronized( this.buffers )
      {
         while( this.buffers.isEmpty() )
         {
            try
            {
               // Woken by the notify in queueBuffer.
               this.buffers.wait();
            }
            catch( InterruptedException ex )
            {
               throw new InterruptedIOException( "interrupted waiting for buffer" );
            }
         }
         
         // get the next buffer
         this.currentBuffer = (Buffer) this.buffers.removeFirst();
         this.stats.updateOnDequeue( this.currentBuffer );
         
         // notify other threads that a buffer has been removed
         this.buffers.notify();
      }
      
      // An error buffer also has len -1, so eof becomes true and every later call throws
      // EOFException.
      if( this.currentBuffer.isException() )
      {
         // remember that we received eof prior to exception
         this.eof = this.currentBuffer.isEOF();
         // throw the exception
         throw this.currentBuffer.getException();
      }

      if( this.currentBuffer.isEOF() )
      {
         this.eof = true;
         return false;
      }

      return true;
   }
   
   
   /**
    * Fills and queues buffers until the end-of-stream buffer is queued or the stream is closed. An
    * interrupt drops the buffer being filled and rechecks closed.
    */
   private void readerLoop()
   {
      while( !this.closed )
      {
         try
         {
            // wait until a buffer is available
            Buffer buf = getFreshBuffer();

            // fill that buffer
            buf.fill();
            
            // queue the buffer
            queueBuffer( buf );

            // check for eof
            if( buf.isEOF() )
            {
               // The end or error buffer is always the last one queued.
               return;
            }
         }
         catch( InterruptedIOException ex )
         {
            // ignore
         }
         catch( InterruptedException ex )
         {
            // ignore
         }
      }
   }
   
   
   private void queueBuffer( Buffer buffer )
   {
      // queue the buffer
      synchronized( this.buffers )
      {
         this.buffers.addLast( buffer );
         this.stats.updateOnQueue( buffer );
         // signal that a buffer is available
         this.buffers.notify();
      }
   }
   
   
   /**
    * With a limit set, blocks while maxBuffers buffers are queued; the notify after each dequeue
    * wakes it. Each buffer gets a new array because queued bytes are still unread.
    */
   private Buffer getFreshBuffer() throws InterruptedException
   {
      if( this.maxBuffers > 0 )
      {
         // unlimited buffer semantics need not check
         synchronized( this.buffers )
         {
            while( this.buffers.size() >= this.maxBuffers )
            {
               this.buffers.wait();
            }
         }
      }
      
      // create a new buffer
      Buffer buffer = new Buffer( this.bufferSize );
      
      return buffer;
   }
   
   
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
    * One chunk read from in; len holds the count from in.read, with -1 marking end of stream or an
    * error.
    */
   private class Buffer
   {
      private int len;
      private byte[] bytes;
      private ByteArrayInputStream stream;
      private IOException except;
      
      private Buffer( int size )
      {
         this.bytes = new byte[size];
      }
      
      
      public int getLen()
      {
         return this.len;
      }
      
      
      private boolean isEOF()
      {
         return this.getLen() == -1;
      }
      
      
      private IOException getException()
      {
         return this.except;
      }
      
      
      private boolean isException()
      {
         return this.getException() != null;
      }

      
      /**
       * Created lazily over the first len bytes and kept, so its position tracks how far the
       * consumer has read.
       */
      public ByteArrayInputStream getStream()
      {
         if( this.stream == null )
         {
            this.stream = new ByteArrayInputStream( this.bytes, 0, this.len );
         }
         return this.stream;
      }
      
      
      /**
       * Reads once, so a buffer may hold fewer than size bytes. A read error is stored with len
       * -1, so the consumer gets the error and then end of stream. An InterruptedIOException is
       * passed up instead.
       */
      private void fill() throws InterruptedIOException
      {
         this.len = 0;
         this.except = null;
         this.stream = null;
         try
         {
            this.len = AsyncBufferedInputStream.this.in.read( this.bytes );
         }
         catch( InterruptedIOException ex )
         {
            // pass these up the chain
            throw ex;
         }
         catch( IOException ex )
         {
            // send this out with the buffer
            this.except = ex;
            // ensure an eof
            this.len = -1;
         }
      }
   }
   
   
   /**
    * A class to keep stats about any instance
    * of this class.
    * 
    */
   public static class Stats implements Cloneable
   {
      /**
       * Changed only under the buffers lock; end and error buffers count as buffers but add no
       * bytes.
       */
      private long bytesQueued = 0;
      private long buffersQueued = 0;
      private long bytesDequeued = 0;
      private long buffersDequeued = 0;
      private long maxBuffersInUse;
      private long maxBytesInUse;
      
      private Stats()
      {
         this.bytesDequeued = 0;
         this.buffersDequeued = 0;
         this.buffersQueued = 0;
      }
      
      
      public long getBytesQueued()
      {
         return this.bytesQueued;
      }
      
      
      public long getBuffersQueued()
      {
         return this.buffersQueued;
      }
      
      
      /**
       * The max pair is set together, so maxBytesInUse is the byte total at the moment the buffer
       * count peaked, not the largest byte total seen.
       */
      private void updateOnQueue( Buffer buffer )
      {
         if( !buffer.isEOF() && !buffer.isException() )
         {
            this.bytesQueued += buffer.getLen();
         }
         this.buffersQueued++;
         
         // update the max count of queued buffers
         long bq = getBuffersInQueue();
         if( bq > this.maxBuffersInUse )
         {
            this.maxBuffersInUse = bq;
            this.maxBytesInUse = getBytesInQueue();
         }
      }
      
      
      public long getBytesDequeued()
      {
         return this.bytesDequeued;
      }
      
      
      public long getBuffersDequeued()
      {
         return this.buffersDequeued;
      }
      
      
      private void updateOnDequeue( Buffer buffer )
      {
         if( !buffer.isEOF() && !buffer.isException() )
         {
            this.bytesDequeued += buffer.getLen();
         }
         this.buffersDequeued++;
      }
      
      
      public long getBytesInQueue()
      {
         return this.bytesQueued - this.bytesDequeued;
      }
      

      /**
       * The cast to int assumes fewer than 2^31 buffers are outstanding.
       */
      public int getBuffersInQueue()
      {
         return (int) (this.buffersQueued - this.buffersDequeued);
      }
      
      
      public long getMaxBuffersInQueue()
      {
         return this.maxBuffersInUse;
      }
      
      
      public long getMaxBytesInQueue()
      {
         return this.maxBytesInUse;
      }
      
      
      public Object clone() throws CloneNotSupportedException
      {
         return super.clone();
      }
   }
}
