/*
 * Implements the built-in help, exit, threads, class and memory commands, filling a TableSet with
 * each one's output. Its constructor binds the shared static command entries to itself and
 * registers them with the CommandLine singleton, which creates it from getInstance. process
 * dispatches on the command's id, so the "?" and "help" entries behave the same. The class command
 * reports where a class was loaded from and the version and expiry in its jar manifest, for the
 * given names or for a list built through appendDefaultClassList.
 */
package com.melnebex.util.commandline;

import com.melnebex.util.installation.InstallationInfo;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.table.TableSet;

import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Processes the default commands.
 * 
 */
public class DefaultCommandLineProcessor implements ICommandLineProcessor {
   protected ILogger logger_ = LoggerManager.getLogger(DefaultCommandLineProcessor.class);
   
   public static final int HELP_COMMAND=0xff01;
   public static final int EXIT_COMMAND=0xff02;
   public static final int THREADS_COMMAND=0xff03;
   public static final int CLASS_COMMAND=0xff05;
   public static final int MEMORY_COMMAND=0xff06;
   
   /**
    * The typed word must start with the short name: "exit" works only in full, "cl" through
    * "class" select the class command, and a bare "c" matches none.
    */
   private static Command[] commands = {
      new Command(HELP_COMMAND, "?", "?", "<command | all>: get help on a command or list of commands", ""),
      new Command(HELP_COMMAND, "help", "h", "<command | all>: get help on a command or list of commands", ""),
      new Command(EXIT_COMMAND, "exit", "exit", "shuts down the process", ""),  
      new Command(THREADS_COMMAND, "threads", "t", "lists all the threads in the system", ""),
      new Command(CLASS_COMMAND, "class", "cl", "The jar and version of a class", ""),
      new Command(MEMORY_COMMAND, "memory", "m", "show used and available memory", "")
   };
   
   private ArrayList defaultClassList_ = new ArrayList();
   
   private CommandLine commandLine_;
   
   public DefaultCommandLineProcessor() {
      commandLine_ = CommandLine.getInstance();

      // bind all the commands to this processor
      for( int i=0; i<commands.length; i++) {
         // The array is static, so processor_ ends up pointing at the most recently constructed
         // instance.
         commands[i].processor_ = this;
      } // for

      commandLine_.register(commands);
   } // DefaultCommandLineProcessor
   
   public TableSet process(Command command_, String[] commandStrings_) {
      TableSet ret = new TableSet();
      
      switch(command_.id_) {
         case HELP_COMMAND: {
            ret.header(new String[] { "Command", "Description" });
            
            // No arguments lists every registered command with its description, and "all" lists
            // help texts. Otherwise each word is looked up with the same prefix matching as typed
            // commands, and an unknown word gives a failed row.
            if (commandStrings_.length == 0) {
               Command[] commands = commandLine_.getCommands();
               for( int i=0; i<commands.length; i++) {
                  ret.add(commands[i].name_, true, commands[i].description_);
               } // for
            }
            else if (commandStrings_[0].equalsIgnoreCase("all")) {
               Command[] commands = commandLine_.getCommands();
               for( int i=0; i<commands.length; i++) {
                  ret.add(commands[i].name_, true, commands[i].help_);
               } // for
            }
            else {
               Command[] commands = new Command[commandStrings_.length];
               for( int i=0; i<commandStrings_.length; i++) {
                  Command command = commandLine_.findCommand(commandStrings_[i]);
                  if (command != null) {
                     ret.add(command.name_, true, command.help_);
                  }
                  else {
                     ret.add(commandStrings_[i], false, "Unable to find command");
                  } // else
               } // for
            } // else
         } // case
         break;
         
         case EXIT_COMMAND: {
            logger_.error("System Exiting due to command request");
            
            System.exit(0);
         } // case
         break;
         
         case THREADS_COMMAND: {
            // Climbs from the current thread's group to the root so that enumerate includes
            // threads of all groups.
            ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
            while( root.getParent() != null) {
               root = root.getParent();
            }

            Thread[] threads = new Thread[root.activeCount()];
            root.enumerate(threads);
            ret.header(new String[]{ "Name", "Alive", "Daemon", "Priority" });
            for( int i=0; i<threads.length; i++) {
               // activeCount is only an estimate, so enumerate may fill fewer slots than were
               // allocated and the rest stay null.
               if (threads[i] == null) { continue; }
               String[] data = new String[3];
               data[0] = threads[i].isAlive() + "";
               data[1] = threads[i].isDaemon() + "";
               data[2] = "" + threads[i].getPriority();
               ret.add(threads[i].getName(), true, data);
            }
         } // case
         break;
         
         case CLASS_COMMAND: {
            ret.header(new String[]{ "Class", "Location", "Version", "Expiry" });
            if ( commandStrings_.length == 0 || commandStrings_[0].equalsIgnoreCase("all")) {
               for( int i=0; i<defaultClassList_.size(); i++) {
                  getClassInfo((String)defaultClassList_.get(i), ret);
               } // for
            } else {
               for( int i=0; i<commandStrings_.length; i++) {
                  getClassInfo(commandStrings_[i], ret);
               }
            }
         } // case
         break;
         
         case MEMORY_COMMAND: {
            Runtime runtime = Runtime.getRuntime();
            // Sizes are in KB, with total rounded up and free rounded down: 1025 bytes gives 2 KB
            // total but 1 KB free.
            long total =(runtime.totalMemory() + 1023) / 1024;
            long free = runtime.freeMemory() / 1024;
            
            long max, avail;
            
            try {
               max = (runtime.maxMemory() + 1023) / 1024;
               // Available memory is the room the heap may still grow by (max minus total) plus
               // what is free now; max 1000, total 400 and free 100 give 700 KB.
               avail = max - total + free;
            } catch(java.lang.Error e) {
               max = -1;
               avail = -1;
            }

            ret.header(new String[]{ "Max Memory", "Total Memory", "Free Memory", "Avail Memory" });
            String maxText = (max == -1) ? "Unknown" : max + " KB";
            String availText = (avail == -1) ? "Unknown" : avail + " KB";
            ret.add(maxText, true, new String[]{ total + " KB",  free + " KB", availText});
            logger_.info("Max Memory: " + maxText + ", Total Memory: " + total + " KB, Free Memory: " + free + " KB, Avail Memory: " + availText);
         } // case
         break;
         
         default: {
            ret.add(null, false, "Unable to process command: " + command_.name_);
         }
      } // switch
      
      return ret;
   } // process

   /**
    * Adds a failed row if the system class loader cannot find the class. Otherwise the row holds
    * the code-source file path with the Implementation-Version and Expiry of the jar manifest, or
    * "NA" and "NEVER" if reading them throws. path is null when the class has no code source.
    */
   public void getClassInfo(String className, TableSet ret) {
      ClassLoader cl = ClassLoader.getSystemClassLoader();
      
      Class clazz = null;
      String path = null;
      
      try {
         clazz = cl.loadClass(className);
         java.security.CodeSource source = clazz.getProtectionDomain().getCodeSource();
         path = (source != null) ? source.getLocation().getFile() : null;
      }
      catch( ClassNotFoundException e) {
         ret.add(className, false);
         return;
      }

      JarFile jar = null;

      try {
         jar = InstallationInfo.getJar(clazz);
         Manifest manifest;
         try {
            manifest = jar.getManifest();
         }
         finally {
            // The jar is closed as soon as the manifest is read, even when reading fails.
            jar.close();
         }
         Attributes main = manifest.getMainAttributes();
         String[] data = new String[3];
         data[0] = path;
         data[1] = main.getValue(Attributes.Name.IMPLEMENTATION_VERSION.toString());
         data[2] = main.getValue("Expiry");
         ret.add(clazz.getName(), true, data);
      }
      catch (java.lang.Exception e) {
         // ignored; reported below the same as a missing jar
         jar = null;
      }

      // jar is still set only when the manifest path ran to the end, so this fallback row covers
      // every exception above.
      if ( jar == null) {
         String[] data = new String[3];
         data[0] = path;
         data[1] = "NA";
         data[2] = "NEVER";
         ret.add(clazz.getName(), true, data);
      }
      
      return;
   } // getClassInfo
   
   public void appendDefaultClassList(String[] classes) {
      for(int i=0; i<classes.length; i++) {
         defaultClassList_.add(classes[i]);
      }
   } // appendDefaultClassList

} // DefaultCommandLineProcessor
