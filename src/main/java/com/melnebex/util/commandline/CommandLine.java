/*
 * Runs one shared command interpreter. Command descriptors are registered into a single list, and
 * a typed line is split into a command word and arguments. The word is matched by prefix against
 * the list, and the matched command's processor returns a TableSet for display. getInstance
 * creates the instance and its default processor, which registers the built-in commands. In
 * "stdio" mode the instance runs as a managed thread that reads one line of standard input per
 * process call, prints the table, and stops at end of input.
 */
package com.melnebex.util.commandline;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.table.TableSet;
import com.melnebex.util.thread.ManagedThreadHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Execute commands based on a simple string command
 *
 */
public class CommandLine extends ManagedThreadHelper {
    static ILogger logger_ = LoggerManager.getLogger(CommandLine.class);

    private Command[] commandList_;

    private BufferedReader input_;
    private DefaultCommandLineProcessor defaultCommandLineProcessor_;
    private static String commandlineType_;
    private static CommandLine instance_;

    private CommandLine() {
	super("CommandLine");
	logger_.debug("<init>() called");
	commandList_ = new Command[0];
    }

    public static void setCommandLineType(String type_) {
	logger_.debug("setCommandLineType(" + type_ + ") called");
	if (commandlineType_ != null)
	    logger_.debug("commandline type already set. old type: "
		    + commandlineType_ + ", new type: " + type_);

	commandlineType_ = type_;

	// Only "stdio" starts a reader; type_ must be non-null because equals is called on it.
	if (commandlineType_.equals("stdio"))
	    getInstance().startStdioProcessor();
    }

    public void startStdioProcessor() {
	logger_.debug("startStdioProcessor() called");
	// The stillAlive check keeps a second call from replacing the reader or starting the thread
	// again.
	if (!this.stillAlive()) {
	    input_ = new BufferedReader(new InputStreamReader(System.in));
	    start();
	}
    }

    public final static CommandLine getInstance() {
	logger_.debug("getInstance() called");
	if (instance_ == null) {
	    // instance_ is assigned before the default processor is built because that constructor
	    // calls getInstance and registers into this instance; assigning it afterwards would
	    // recurse without end.
	    instance_ = new CommandLine();
	    instance_.defaultCommandLineProcessor_ = new DefaultCommandLineProcessor();
	    LoggerManager.getInstance();
	}
	return instance_;
    }

    public void appendDefaultClassList(String[] classes) {
	logger_.debug("appendDefaultClassList(" + Arrays.asList(classes)
		+ ") called");
	defaultCommandLineProcessor_.appendDefaultClassList(classes);
    }

    public void register(Command[] commands_) {
	logger_.debug("register(" + Arrays.asList(commands_) + ")");
	// Appends in call order; entries are never removed or deduplicated, and earlier ones win in
	// findCommand.
	Command[] newList = new Command[commandList_.length + commands_.length];
	System.arraycopy(commandList_, 0, newList, 0, commandList_.length);
	System.arraycopy(commands_, 0, newList, commandList_.length,
		commands_.length);
	commandList_ = newList;
    }

    public Command findCommand(String cmd) {
	logger_.debug("findCommand(" + cmd + ") called");
	logger_.debug("command list length: " + commandList_.length);
	cmd = cmd.toLowerCase();
	for (int i = 0; i < commandList_.length; i++) {
	    // A match needs the input to begin with the short name and the full name to begin with the
	    // input: "he" matches help/h, while "x" matches nothing; the first match in list order is
	    // returned.
	    if ((cmd.indexOf(commandList_[i].shortName_) == 0)
		    && (commandList_[i].name_.indexOf(cmd) == 0))
		return commandList_[i];
	}

	return null;
    }

    public TableSet processCommand(String cmd) {
	logger_.debug("processCommand(" + cmd + ") called");
	if ((cmd != null) && (cmd.trim().length() != 0)) {
	    StringTokenizer tokens = new StringTokenizer(cmd);
	    String com = tokens.nextToken();
	    Command command = findCommand(com);

	    if (command == null) {
		TableSet set = new TableSet();
		set.add(null, false, "Unable to find command: " + com);
		return set;
	    }

	    logger_.debug("Command string: " + com + " command: " + command);
	    CommandLineParser clParser = new CommandLineParser();
	    // The whole line is parsed again with quote handling and the command word dropped, so args
	    // holds only the arguments.
	    String[] args = clParser.parse(cmd, false);

	    return command.processor_.process(command, args);
	} else {
	    TableSet set = new TableSet();
	    set.add(null, false, "Press ? or help for more information");
	    return set;
	}
    }

    public Command[] getCommands() {
	logger_.debug("getCommands() called");
	return commandList_;
    }

    // methods from ManagedThreadHelper

    public void process(int state) throws Exception {
	System.out.print(">");

	String cmd = input_.readLine();
	if (cmd == null) {
	    logger_
		    .warn("A null command has been read. The server may be running in the background so the console command line interface will be disabled.");
	    stop();
	    return;
	}

	TableSet set = processCommand(cmd);
	System.out.println(set);
    }

    public static void main(String[] args) {
	CommandLine.getInstance();
	CommandLine.setCommandLineType("stdio");

	while (true) {
	    try {
		Thread.sleep(10000);
	    } catch (Exception e) {
	    }
	}
    }
} // CommandLine
