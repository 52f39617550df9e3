/*
 * Holds the public fields for one command: a numeric id used for dispatch, full and short names
 * used for prefix matching, help text, and the processor that runs it.
 */
package com.melnebex.util.commandline;

/**
 * Defines a help/utility command.
 */
public class Command {
   private Command() {
      throw new RuntimeException("This method should never be called");
   }
   
   public Command(int id_, String name_, String shortName_, String description_, String help_) {
      this.id_ = id_;
      this.name_ = name_;
      this.shortName_ = shortName_;
      this.description_ = description_;
      this.help_ = help_;
   }
   
   public int id_;
   public String name_;
   public String shortName_;
   public String description_;
   public String help_;
   public ICommandLineProcessor processor_;
}
