/*
 * Splits a command string into arguments on spaces, treating a double-quoted run as one argument
 * that keeps its inner spaces. A two-state loop drives it: outside quotes each non-space token
 * becomes an argument, and an opening quote switches to collecting tokens until one ends with a
 * quote. The first token can be dropped, and an unclosed quote keeps everything after it.
 */
package com.melnebex.util.commandline;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CommandLineParser  {
   public static final String DELIMITER_ARG_WITH_SPACES = "\"";
   public static final String DELIMITER_ARG = " ";
   
   public String[] parse(String command_, boolean includeCommand_) {
      String commandString = command_.trim();
      // Spaces come back as tokens so a quoted run can be rebuilt with its original spacing;
      // outside quotes they are discarded.
      StringTokenizer tokenizer = new StringTokenizer(commandString, DELIMITER_ARG, true);
      ArrayList list = new ArrayList();
      final int NONE=0, SPACES=1;
      int state = NONE;
      StringBuffer quotedString =  null;

      // discard the command string portion if specified
      if (!includeCommand_) {
         // The trimmed input must hold at least one token here, or nextToken throws.
         tokenizer.nextToken();
      } // if
      
      while( tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         
         switch( state ) {
         case NONE: {
            if ( token.length() > 1 && token.startsWith(DELIMITER_ARG_WITH_SPACES) && token.endsWith(DELIMITER_ARG_WITH_SPACES)) {
               list.add(token.substring(1, token.length() - 1));
            }
            else if ( token.startsWith(DELIMITER_ARG_WITH_SPACES)) {
               state = SPACES;
               quotedString = new StringBuffer(token);
            }
            else if (  !DELIMITER_ARG.equals(token)) {
               list.add(token);
            }
            
         }  
         break;
         
         case SPACES: {
            if ( token.endsWith(DELIMITER_ARG_WITH_SPACES)) {
               quotedString.append(token);
               // Example: the tokens '"', ' ', 'd', ' ', '"' build '" d "', and stripping both
               // ends gives " d ".
               list.add(quotedString.substring(1, quotedString.length() - 1));
               quotedString = null;
               state = NONE;
            }
            else {
               quotedString.append(token);
            }
         }
         break;
         } // switch
         
      } // while
      
      // if we are still appending spaces, the last one was a dangling double quote
      if (state == SPACES) {
         list.add(quotedString.substring(1)); // take off the initial quote
      }
      
      String[] strings = new String[list.size()];
      list.toArray(strings);
      
      return strings;
   } // parse
} // CommandLineParser
