/*
 * Checks CommandLineParser on plain words, a quoted run with inner spaces, dropping the first
 * word, and an unclosed quote.
 */
package com.melnebex.util.commandline;

import junit.framework.TestCase;

public class CommandLineParserTestCase extends TestCase {
   public CommandLineParserTestCase() {
      super();
   } // <init>
   
   public void testNormal() {
      CommandLineParser parser = new CommandLineParser();
      String[] result = parser.parse("a b c", true);
      
      assertTrue("a".equals(result[0]));
      assertTrue("b".equals(result[1]));
      assertTrue("c".equals(result[2]));
      assertTrue(result.length == 3);
   }
   
   public void testWithQuotes() {
      CommandLineParser parser = new CommandLineParser();
      // Each quote character is its own token here, so the run is rebuilt as " d e f " with its
      // edge spaces kept.
      String[] result = parser.parse("a b c \" d e f \" g", true);
      
      assertTrue("a".equals(result[0]));
      assertTrue("b".equals(result[1]));
      assertTrue("c".equals(result[2]));
      assertTrue(" d e f ".equals(result[3]));
      assertTrue("g".equals(result[4]));
      assertTrue(result.length == 5);
   }
   
   public void testWithQuotesNoFirst() {
      CommandLineParser parser = new CommandLineParser();
      // Passing false drops "a", so every index shifts down by one compared with testWithQuotes.
      String[] result = parser.parse("a b c \" d e f \" g", false);
      
      assertTrue("b".equals(result[0]));
      assertTrue("c".equals(result[1]));
      assertTrue(" d e f ".equals(result[2]));
      assertTrue("g".equals(result[3]));
      assertTrue(result.length == 4);
   }
   
   public void testDanglingQuote() {
      CommandLineParser parser = new CommandLineParser();
      // With no closing quote, everything after the opening quote is kept, including the double
      // space before g.
      String[] result = parser.parse("a b c \" d e f  g", false);
      
      assertTrue("b".equals(result[0]));
      assertTrue("c".equals(result[1]));
      assertTrue(" d e f  g".equals(result[2]));
      assertTrue(result.length == 3);
   }
} // CommandLineParserTestCase
