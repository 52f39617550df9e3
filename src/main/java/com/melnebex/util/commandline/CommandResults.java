/*
 * Collects Result rows and renders them as an aligned text table. Rows are added singly, copied
 * from another collection, or added as header rows whose first cell becomes the id. toString first
 * finds the widest id and the widest value in each data column across all rows. It then writes
 * each row padded to those widths, prints FAILED for failed rows, and underlines each header with
 * dashes.
 */
package com.melnebex.util.commandline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CommandResults implements Serializable {
   ArrayList results_ = new ArrayList();
   
   public CommandResults() {
   } // <init>
   
   /**
    * Appends the other collection's rows in order; the same Result objects are added, not copies.
    */
   public void add(CommandResults results) {
      Iterator iterator = results.results_.iterator();
      while (iterator.hasNext()) {
         results_.add((Result)iterator.next());
      } // while
   }
   
   public void add(String id, boolean success) {
      results_.add(new Result(id, success, (String[])null));
   }
   
   public void add(String id, boolean success, String[] data) {
      results_.add(new Result(id, success, data));
   }
   
   public void add(String id, boolean success, String data) {
      results_.add(new Result(id, success, data));
   }
   
   /**
    * data must have at least one element; the first becomes the id and the rest become data cells,
    * so a one-element array gives an empty data array.
    */
   public void header(String[] data) {
      Result header = new Result();
      header.type_ = Result.HEADER;
      
      header.id_ = data[0];
      header.data = new String[data.length - 1];
      for( int i=0; i<header.data.length; i++) {
         header.data[i] = data[i+1];
      }
      
      results_.add(header);
   }

   public Result[] getResults() {
      Result[] ret = new Result[results_.size()];
      for( int i=0; i<ret.length; i++) {
         ret[i] = (Result)results_.get(i);
      } // for
      
      return ret;
   } // getResults
   
   public String toString() {
      StringBuffer ret = new StringBuffer();
      
      Result[] results = getResults();
      
      // first, find the matrix sizes
      int maxDataIndex = 0;
      for( int i=0; i<results.length; i++) {
         if (results[i].data != null && results[i].data.length > maxDataIndex) {
            maxDataIndex = results[i].data.length;
         } 
      } // for
      
      int[] dataMax = new int[ maxDataIndex ];
      int idMax = 0;
      
      // then, the maximum value len of each column
      for( int i=0; i<results.length; i++) {
         if (results[i].data != null) {
            for( int x=0; x<results[i].data.length; x++) {
               if (results[i].data[x] != null && dataMax[x] < results[i].data[x].length()) {
                  dataMax[x] = results[i].data[x].length();
               } // if 
            } // for
         }
         
         
         if (results[i].id_ != null && results[i].id_.length() > idMax) {
            idMax = results[i].id_.length();
         }         
      } // for
      
      for( int i=0; i<results.length; i++) {
         // A blank line separates each header from the rows before it, but not at the top.
         if (results[i].type_ == Result.HEADER && i != 0) {
            ret.append("\n");
         } // if
            
         ret.append(pad(results[i].id_, idMax));
         
         if (results[i].type_ == Result.FAIL) {
            ret.append("FAILED");
         } else if (results[i].data != null) {
            for( int x=0; x<results[i].data.length; x++) {
               // The last cell is left unpadded, so each line ends at the text of its final cell.
               if (x+1 == results[i].data.length) {
                  ret.append(results[i].data[x]);
               } else {
                  ret.append(pad(results[i].data[x], dataMax[x]));
               } // else
            } // for
         } // else
         
         ret.append("\n");
         
         if (results[i].type_ == Result.HEADER) {
            ret.append(pad(null, idMax, '-'));
            if (results[i].data != null) {
               for( int x=0; x<results[i].data.length; x++) {
                  ret.append(pad(null, dataMax[x], '-'));
               } 
            } // if
            
            ret.append("\n");
         } // if
      } // for

      return ret.toString();
   } // toString
   
   private String pad(String in, int len) {
      return pad(in, len, ' ');
   } // pad

   /**
    * Returns exactly len+1 characters: the input, fill characters up to len, then one space as a
    * column gap. For example, pad("help", 7) gives "help", three spaces and the gap space. len
    * comes from the column maxima, so the input never exceeds it here.
    */
   private String pad(String in, int len, char fill) {
      char[] out = new char[len + 1];
      out[len] = ' ';

      final int inLen = in == null ? 0 : in.length();
      if (in != null) {
         in.getChars(0, inLen, out, 0);
      }

      for (int i = inLen; i < len; i++)
         out[i] = fill;

      return new String(out);
   }
   
   
} // CommandResults
