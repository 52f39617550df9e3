/*
 * Parses a command-line array into flag/value pairs held in this table, keyed by the flag text
 * without its leading '-', while keeping the raw array for getArgs. A flag followed by a word not
 * starting with '-' takes that word as its value and consumes it; a flag that is last or followed
 * by another flag gets "true". Words not after a flag are skipped, and a repeated flag keeps its
 * last value.
 */
package com.melnebex.util.commandline;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class Args extends Hashtable {
   private String[] args;
   
   public static final char FLAG = '-';
   
   public Args(String[] args_) {
      args = args_;
      
      for(int i = 0; i < args_.length; i++) {
         // Empty arguments are skipped before charAt is called on them.
         if ( args_[i].length() > 0 && args_[i].charAt(0) == FLAG ) {
            String key = args_[i].substring(1); // strip off '-'
            String value = null;

            // value is everything until the '-'
            if ( i == (args_.length - 1) || args_[i+1].startsWith("-") ) {
               // no value, so this must be a switch
               value = "true";
            }
            else {
               // everything until the next '-'
               i++; // skip
               value = args_[i];
            }
            
            put(key,value);
         } // if
      } // for
   } // ctor
   
   public String[] getArgs() {
      return args;
   }
   
   public boolean hasArg(String name_) {
      return get(name_) != null;
   } // hasArg
   
   public String getArg(String name_, String nullValue) {
      String tmp = (String)get(name_);
      return (tmp == null) ? nullValue : tmp;
   } // getArg
   
   public String getArg(String name_) {
      return getArg(name_, null);
   } // getArg

   public Properties toProperties() {
      Properties ret = new Properties();
      Enumeration en = keys();
      while( en.hasMoreElements()) {
         String name = (String)en.nextElement();
         ret.setProperty(name, (String)get(name));
      }
      
      return ret;
   }
}
