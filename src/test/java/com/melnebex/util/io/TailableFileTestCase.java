/*
 * Appends to a temporary file through a stream kept open, and checks that each TailableFile.read
 * returns the number of new blocks.
 */
package com.melnebex.util.io;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

/**
 * Reads a growing file the way Tail does.
 */
public class TailableFileTestCase extends TestCase
{
   public void testRead() throws Exception
   {
      File file = File.createTempFile( "tail", ".txt" );
      FileOutputStream out = new FileOutputStream( file );
      out.write( "hello\n".getBytes() );
      // Flushing puts the bytes in the file before TailableFile reads it.
      out.flush();
      TailableFile tailableFile = new TailableFile( file );
      Object[] block = new Object[1];
      assertEquals( 1, tailableFile.read( block ) );
      // Only the written length is compared, so any further bytes in the block's array do not
      // matter.
      assertEquals( "hello\n", new String( (byte[]) block[0], 0, 6 ) );
      // Nothing new yet.
      assertEquals( 0, tailableFile.read( block ) );
      out.write( "more\n".getBytes() );
      out.close();
      // The second read returns only the bytes appended since the first.
      assertEquals( 1, tailableFile.read( block ) );
      assertEquals( "more\n", new String( (byte[]) block[0], 0, 5 ) );
      file.delete();
   }
}
