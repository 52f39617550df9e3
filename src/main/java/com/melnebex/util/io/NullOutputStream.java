package com.melnebex.util.io;

/**
 * A class that always succeeds writing data to nowhere. Like /dev/null.
 * 
 */
public class NullOutputStream extends java.io.OutputStream
{
   public NullOutputStream()
   {
   }
   
   public void write( int b ) throws java.io.IOException
   {
   }
   
   /**
    * write(byte[], int, int) is inherited and calls write(int) per byte, which also does nothing.
    */
   public void write( byte[] b ) throws java.io.IOException
   {
   }
}
