package com.melnebex.util.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FileIO
{
   private static final int BLKSIZ = 8192;

   /**
    * Stops on -1 and also on a read of 0 chars; an empty reader gives an empty string.
    */
   public static String readerToString( Reader rdr ) throws IOException
   {
      StringBuffer sb = new StringBuffer();
      char[] cb = new char[BLKSIZ];
      int cn;
      while( (cn = rdr.read( cb )) > 0 )
      {
         sb.append( cb, 0, cn );
      }
      return sb.toString();
   }
   
   /**
    * Read a stream into a list. Each position in the list will have a line from the
    * reader.
    * 
    * @param rdr A java.io reader object 
    * @return A list of strings from the stream
    * @throws IOException
    */
   public static List readerToStringList( Reader rdr ) throws IOException
   {
      List list = new ArrayList();
      // An existing BufferedReader is reused instead of being wrapped again. Lines come back
      // without terminators.
      BufferedReader bufRdr = rdr instanceof BufferedReader ?
            (BufferedReader) rdr :
            new BufferedReader( rdr );
      String line;
      while( (line = bufRdr.readLine()) != null )
      {
         list.add( line );
      }
      return list;
   }
   
   /**
    * Write a string to a file.
    *  
    * @param string  The contents to be written to the file
    * @param fileName
    * @throws IOException
    */
   public static void stringToFile(String string, String fileName) throws IOException
   {
      // FileWriter uses the platform default encoding and replaces any existing file.
      BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
      try
      {
         out.write(string);
         out.flush();
      }
      finally
      {
         out.close();
      }
   }
}
