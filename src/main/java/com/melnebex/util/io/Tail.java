/*
 * Follows a file without end, polling a TailableFile one item at a time and printing each item on
 * standard output. Byte arrays are rendered through NumberConversion, and any other item through
 * its toString.
 */
package com.melnebex.util.io;

import com.melnebex.util.collection.IRandomlyReadable;
import com.melnebex.util.text.number.NumberConversion;

import java.io.IOException;

public class Tail
{
   /**
    * Never returns normally: the constructor itself runs the polling loop for as long as the
    * process lives.
    */
   public Tail( String fileName ) throws IOException
   {
      IRandomlyReadable rrdr = new TailableFile( fileName );
      // A one-slot array, so each read hands back at most one item.
      Object[] block = new Object[1];
      int len;
      while(true)
      {
         len = rrdr.read( block );
         
         // Zero items means no new data yet, so it waits two seconds and polls again; an
         // interrupted sleep also just leads to the next poll.
         if( len == 0 )
         {
            try
            {
               Thread.sleep(2000);
            }
            catch( InterruptedException e )
            {
               // do nothing we will try to read again
            }
            continue;
         }
         
         // got a line
         for( int i = 0; i < len; ++i )
         {
            if( block[i] instanceof byte[] )
            {
               byte[] bytes = (byte[]) block[i];
               String stringRep = NumberConversion.bytesToNumericString( bytes, 0, bytes.length );
               System.out.println( stringRep );
            }
            else
            {
               System.out.println( block[i] );
            }
         }
      }
   }
   
   
   public static void usage()
   {
      System.out.println( "Tail < file name>" );
   }
   
   
   public static void main( String[] args ) throws IOException
   {
      // Without a file name it prints the usage and exits with status 0.
      if( args.length <= 0 )
      {
         usage();
         System.exit( 0 );
      }
      new Tail( args[0] );
   }

}
