/*
 * Calls processCommand directly on the CommandLine singleton and checks the text of its result for
 * a known command and for an unknown name.
 */
package com.melnebex.util.commandline;

import junit.framework.TestCase;

/**
 * The commands typed at CommandLine's console go through processCommand.
 */
public class CommandLineTestCase extends TestCase {

   public void testProcessCommand() {
      String memory = CommandLine.getInstance().processCommand("memory").toString();
      assertTrue(memory, memory.indexOf("Free Memory") != -1);
      String unknown = CommandLine.getInstance().processCommand("bogus").toString();
      assertTrue(unknown, unknown.indexOf("Unable to find command: bogus") != -1);
   }
}
