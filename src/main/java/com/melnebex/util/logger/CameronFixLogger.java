/*
 * Adapts the Apache Commons Log interface onto an ILogger that LoggerManager supplies by name,
 * looked up on first use and then cached. Trace calls are written at debug level and fatal calls
 * at error level. Error, fatal and warn always report enabled and trace never does, while debug
 * and info ask the underlying logger.
 */
package com.melnebex.util.logger;

import org.apache.commons.logging.Log;

/**
 * Simply implements the Apache Commons Log interface in order
 * to enable commons logging wrapper
 */
public class CameronFixLogger
	implements Log
{
	private String name = null;
	/**
	 * Null until the first getLogger call fills it from name.
	 */
	private transient ILogger logger;

	/**
	 * Constructor
	 */
	public CameronFixLogger(String name)
	{
		this.name = name;
	}

	public boolean isDebugEnabled()
	{
		return getLogger().isDebugEnabled();
	}

	/**
	 * Resolves lazily, so constructing this class never touches LoggerManager; the check is
	 * unsynchronized, so concurrent first calls may each look the logger up.
	 */
	private ILogger getLogger() {
		if (logger == null) {
			logger = LoggerManager.getLogger(name);
		}
		return logger;
	}

	public boolean isErrorEnabled()
	{
		return true;
	}

	public boolean isFatalEnabled()
	{
		return true;
	}

	public boolean isInfoEnabled()
	{
		return getLogger().isInfoEnabled();
	}

	public boolean isTraceEnabled()
	{
		// Reports false even though trace() still writes at debug level.
		return false;
	}

	public boolean isWarnEnabled()
	{
		return true;
	}

	public void trace(Object msg)
	{
		getLogger().debug(msg);
	}

	public void trace(Object msg, Throwable t)
	{
		getLogger().debug(msg, t);
	}

	public void debug(Object msg)
	{
		getLogger().debug(msg);
	}

	public void debug(Object msg, Throwable t)
	{
		getLogger().debug(msg, t);
	}

	public void info(Object msg)
	{
		getLogger().info(msg);
	}

	public void info(Object msg, Throwable t)
	{
		getLogger().info(msg, t);
	}

	public void warn(Object msg)
	{
		getLogger().warn(msg);
	}

	public void warn(Object msg, Throwable t)
	{
		getLogger().warn(msg, t);
	}

	public void error(Object msg)
	{
		getLogger().error(msg);
	}

	public void error(Object msg, Throwable t)
	{
		getLogger().error(msg, t);
	}

	public void fatal(Object msg)
	{
		getLogger().error(msg);
	}

	public void fatal(Object msg, Throwable t)
	{
		getLogger().error(msg, t);
	}
}
