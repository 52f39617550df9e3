/*
 * Registers two console commands with the CommandLine singleton when constructed, then serves them
 * through process. One command lists the level of a named logger or of every logger, and the other
 * sets that level. Both find loggers by scanning LoggerManager.getLoggers, matching a name exactly
 * or taking all of them for the "all" wildcard. Results come back as TableSet rows of logger name
 * and level.
 */
package com.melnebex.util.logger;

import com.melnebex.util.commandline.Command;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.commandline.ICommandLineProcessor;
import com.melnebex.util.text.table.TableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class LoggerCommandLineProcessor
       implements ICommandLineProcessor
{
	public static final int LOGGER_COMMAND = 59905;
	public static final int SET_LOG_LEVEL_COMMAND = 59906;

	public static final String WILDCARD = "all";

	/**
	 * Static, so every instance shares these Command objects and the constructor rebinds them.
	 */
	private static Command[] commands_ = new Command[] {
		new Command(LOGGER_COMMAND, "logger", "log",
		            "<logger name | all>: list the level of a given logger",
		            "<logger name | all>: list the level of a given logger. omit the logger name or use 'all' to list the level of all loggers"),
		new Command(SET_LOG_LEVEL_COMMAND, "level_of_logging", "lev",
		            "<logger name | all> <level>: set the level for a given logger",
		            "<logger name | all> <level>: set the level for a given logger. use 'all' to set the level of all loggers. valid levels are: " + Arrays.asList(Level.LEVEL_ORDER)),
	};

	private CommandLine commandLine_;

	/**
	 * Constructor
	 */
	public LoggerCommandLineProcessor()
	{
		// Each construction points every command at the newest instance and registers the commands
		// again.
		for(int i=0; i<commands_.length; i++){
			commands_[i].processor_ = this;
		}
		commandLine_ = CommandLine.getInstance();
		commandLine_.register(commands_);
	}

	/**
	 * Return a array of the correct ILogger objects based on logger name
	 */
	private ILogger[] getLoggers(String logger)
	{
		List<ILogger> list = new ArrayList<ILogger>();
		// The wildcard test runs first, so a logger literally named "all" cannot be selected on
		// its own.
		for(Enumeration<?> e = LoggerManager.getLoggers(); e.hasMoreElements(); ){
			ILogger log = (ILogger)e.nextElement();
			if(WILDCARD.equals(logger)){
				list.add(log);
				// keep searching
			}
			else if(logger.equals(log.getName())){
				list.add(log);
				// Stops at the first exact name match, so at most one logger is returned for a
				// specific name.
				break; // stop search
			}
		}
		// Returns null rather than an empty array; both handlers check for null and report an
		// unknown logger.
		if(list.size() == 0){
			return null;
		}
		ILogger[] loggers = new ILogger[list.size()];
		list.toArray(loggers);
		return loggers;
	}

	public TableSet process(Command command, String[] args)
	{
		TableSet ts;
		switch(command.id_){
		case LOGGER_COMMAND:
			/* USAGE - {logger|log} [<logger name> | all]
			 */
			if(args.length == 0){
				// With no arguments the command lists every logger, the same as passing "all".
				return handleLoggerCommand(WILDCARD);
			}
			else if(args.length == 1){
				return handleLoggerCommand(args[0]);
			}
			// Two or more arguments fall through to a usage row that shows the command's long
			// description.
			ts = new TableSet();
			ts.add("usage", false, command.description_);
			return ts;
		case SET_LOG_LEVEL_COMMAND:
			/* USAGE - {level_of_logging|lev} <logger_name> <level>
			 */
			if(args.length == 2){
				return handleLogLevelCommand(args[0], args[1]);

			}
			// Any argument count other than exactly two gets the usage row.
			ts = new TableSet();
			ts.add("usage", false, command.description_);
			return ts;
		default:
			ts = new TableSet();
			ts.add(null, false, "Unknown command: " + command.name_);
			return ts;
		}
	}

    /**
     * Handles the logging command to display the level of logging for a given logger.
     */
    private TableSet handleLoggerCommand(String loggerName)
    {
        TableSet result = new TableSet();
        ILogger[] loggers = getLoggers(loggerName);
        if (loggers == null) {
            result.add("'" + loggerName + "'", false, "is not an existing logger");
            return result;
        }
        String[] levelNames;
        result.header(new String[] { "Logger", "Level" });
		for(int i=0; i<loggers.length; i++){
			ILogger ilogger = loggers[i];
			Level level = ilogger.getLevel();
			// A null level is shown as OFF.
			if(level == null){
				levelNames = new String[] { Level.OFF.getName() };
			}
			else{
				levelNames = new String[] { level.toString() };
			}
			result.add(ilogger.getName(), true, levelNames);
		}
        return result;
    }

    /**
     * Handle the set logging level command
     *
     * @param loggerName - name of the logger
     * @param levelString - new level to use
     */
    private TableSet handleLogLevelCommand(String loggerName, String levelString)
    {
		TableSet result = new TableSet();
		ILogger[] loggers = getLoggers(loggerName);
		if (loggers == null) {
			result.add("'" + loggerName + "'", false, "is not an existing logger");
			return result;
		}
        // Existence is checked before level validity, so an unknown logger is reported even when
        // the level is also bad.
        if (! isValidLoggerLevel(levelString)) {
            result.add("'" + levelString + "'", false, "is not a valid logging level");
            return result;
        }

		String[] levelNames;
		result.header(new String[] { "Logger", "Level" });
		for(int i=0; i<loggers.length; i++){
			ILogger ilogger = loggers[i];
			// The level is read back after setting, so the table shows what the logger reports,
			// not the requested value.
			ilogger.setLevel(Level.toLevel(levelString));
			Level level = ilogger.getLevel();
			if(level == null){
				levelNames = new String[] { Level.OFF.getName() };
			}
			else{
				levelNames = new String[] { level.toString() };
			}
			result.add(ilogger.getName(), true, levelNames);
		}
		return result;
    }

    /**
     * Tests valid level names
     */
    private boolean isValidLoggerLevel(String logLevel)
    {
        // Matching is case-sensitive against the level names, so "debug" is rejected here even
        // though Level.toLevel would upper-case it to DEBUG.
        if (logLevel == null) {
            return false;
        }
        int maxLevel = Level.LEVEL_ORDER.length;
        for (int i = 0; i < maxLevel; i++) {
            if (logLevel.equals(Level.LEVEL_ORDER[i].getName())) {
                return true;
            }
        }
        return false;
    }
}
