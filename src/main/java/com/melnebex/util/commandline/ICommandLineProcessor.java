package com.melnebex.util.commandline;

import com.melnebex.util.text.table.TableSet;

/**
 * Process an instance of a command and an array of command
 * arguments.
 *
 */

public interface ICommandLineProcessor {
   /**
    * commandStrings_ holds the arguments without the command word and may be empty.
    */
   public TableSet process(Command command_, String[] commandStrings_);
}
