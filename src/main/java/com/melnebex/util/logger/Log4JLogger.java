package com.melnebex.util.logger;

import org.apache.log4j.Category;

/**
 * Implements the ILogger interface to Log4J
 */
public class Log4JLogger
	implements ILogger
{
	private Category logger_;

	/**
	 * Constructor
	 */
	Log4JLogger(Category logger)
	{
		logger_ = logger;
	}

	/**
	 * Prints the message to the log file as debug level output
	 */
	public void debug(Object msg)
	{
		logger_.debug(msg);
	}

	/**
	 * Prints the message to the log file as debug level output
	 */
	public void debug(Object msg, Throwable t)
	{
		logger_.debug(msg, t);
	}

	/**
	 * Prints the message to the log file as info level output
	 */
	public void info(Object msg)
	{
		logger_.info(msg);
	}

	/**
	 * Prints the message to the log file as info level output
	 */
	public void info(Object msg, Throwable t)
	{
		logger_.info(msg, t);
	}

	/**
	 * Prints the message to the log file as warning level output
	 */
	public void warn(Object msg)
	{
		logger_.warn(msg);
	}

	/**
	 * Prints the message to the log file as warning level output
	 */
	public void warn(Object msg, Throwable t)
	{
		logger_.warn(msg, t);
	}

	/**
	 * Prints the message to the log file as error level output
	 */
	public void error(Object msg)
	{
		logger_.error(msg);
	}

	/**
	 * Prints the message to the log file as error level output
	 */
	public void error(Object msg, Throwable t)
	{
		logger_.error(msg, t);
	}

	public String getName()
	{
		return logger_.getName();
	}

	public ILogger getParent()
	{
		// The root logger has no parent, so the wrapper returned for it holds null.
		return new Log4JLogger(logger_.getParent());
	}

	public Level getLevel()
	{
		// Uses the effective level, so a logger without a level of its own reports the one it
		// inherits. Other log4j levels round up to the next level at or above them: TRACE gives
		// DEBUG, and FATAL gives OFF.
		int level = logger_.getEffectiveLevel().toInt();
		if (level <= org.apache.log4j.Level.DEBUG.toInt()) {
			return Level.DEBUG;
		}
		else if (level <= org.apache.log4j.Level.INFO.toInt()) {
			return Level.INFO;
		}
		else if (level <= org.apache.log4j.Level.WARN.toInt()) {
			return Level.WARN;
		}
		else if (level <= org.apache.log4j.Level.ERROR.toInt()) {
			return Level.ERROR;
		}
		return Level.OFF;
	}

	public boolean isDebugEnabled() {
		return logger_.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger_.isInfoEnabled();
	}

	public void setLevel(Level level)
	{
		// Compares by reference. DEBUG, and any Level that is not one of these constants, maps to
		// log4j ALL, which also lets TRACE through.
		if (level == Level.ERROR) {
			logger_.setLevel(org.apache.log4j.Level.ERROR);
		}
		else if (level == Level.WARN) {
			logger_.setLevel(org.apache.log4j.Level.WARN);
		}
		else if (level == Level.INFO) {
			logger_.setLevel(org.apache.log4j.Level.INFO);
		}
		else if (level == Level.OFF) {
			logger_.setLevel(org.apache.log4j.Level.OFF);
		}
		else {
			logger_.setLevel(org.apache.log4j.Level.ALL);
		}
	}
}
