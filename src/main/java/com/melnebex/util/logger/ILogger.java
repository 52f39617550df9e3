package com.melnebex.util.logger;

/**
 * The logging interface of the engine. SimpleLogger writes to the console,
 * Log4JLogger hands on to log4j.
 */
public interface ILogger
{
	public void debug(Object msg);

	public void debug(Object msg, Throwable t);

	public void info(Object msg);

	public void info(Object msg, Throwable t);

	public void warn(Object msg);

	public void warn(Object msg, Throwable t);

	public void error(Object msg);

	public void error(Object msg, Throwable t);

	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public String getName();

	public ILogger getParent();

	public Level getLevel();

	public void setLevel(Level level);
}
