package com.melnebex.util.logger;

/**
 * logger just attempts to output the logging information to the System.outs
 */
public class SimpleLogger
	implements ILogger
{
	/**
	 * Both fields are always overwritten by the constructor.
	 */
	private String name_ = null;
	private Level level_ = Level.INFO;

	/**
	 * Constructor
	 */
	public SimpleLogger(String name, Level level)
	{
		// trim away the leading package prefix
		int dotIndex = name.lastIndexOf('.', name.length());
		// Keeps only the last two dot-separated parts: "com.melnebex.util.Foo" becomes
		// "util.Foo". A name with one dot, such as "a.B", is unchanged, and a null name throws
		// NullPointerException.
		if (dotIndex > 0) {
			dotIndex = name.lastIndexOf('.', dotIndex-1);
			if (dotIndex > 0) {
				name = name.substring(dotIndex+1);
			}
		}

		name_ = name;
		level_ = level;
	}

	/**
	 * Prints "TYPE name: msg" to standard output, e.g. "INFO util.Foo: started", with a null
	 * message shown as empty text. The stack trace goes to standard error.
	 */
	private void outputMessage(String type, Object msg, Throwable t)
	{
		StringBuffer buf = new StringBuffer(type);
		buf.append(name_);
		buf.append(": ");
		buf.append(msg == null ? "" : msg.toString());

		System.out.println(buf);
		if (t != null) {
			t.printStackTrace();
		}
	}

	/**
	 * Prints the message to the log file as debug level output
	 */
	public void debug(Object msg)
	{
		// A message prints when the logger's priority is at or below its own. At WARN (3), debug
		// (1) and info (2) are dropped, while warn and error print.
		if (level_.getPriority() <= Level.DEBUG.getPriority()) {
			outputMessage("DEBUG ", msg, null);
		}
	}

	/**
	 * Prints the message to the log file as debug level output
	 */
	public void debug(Object msg, Throwable t)
	{
		if (level_.getPriority() <= Level.DEBUG.getPriority()) {
			outputMessage("DEBUG ", msg, t);
		}
	}

	/**
	 * Prints the message to the log file as info level output
	 */
	public void info(Object msg)
	{
		if (level_.getPriority() <= Level.INFO.getPriority()) {
			outputMessage("INFO ", msg, null);
		}
	}

	/**
	 * Prints the message to the log file as info level output
	 */
	public void info(Object msg, Throwable t)
	{
		if (level_.getPriority() <= Level.INFO.getPriority()) {
			outputMessage("INFO ", msg, t);
		}
	}

	/**
	 * Prints the message to the log file as warning level output
	 */
	public void warn(Object msg)
	{
		if (level_.getPriority() <= Level.WARN.getPriority()) {
			outputMessage("WARN ", msg, null);
		}
	}

	/**
	 * Prints the message to the log file as warning level output
	 */
	public void warn(Object msg, Throwable t)
	{
		if (level_.getPriority() <= Level.WARN.getPriority()) {
			outputMessage("WARN ", msg, t);
		}
	}

	/**
	 * Prints the message to the log file as error level output
	 */
	public void error(Object msg)
	{
		if (level_.getPriority() <= Level.ERROR.getPriority()) {
			outputMessage("ERROR ", msg, null);
		}
	}

	/**
	 * Prints the message to the log file as error level output
	 */
	public void error(Object msg, Throwable t)
	{
		if (level_.getPriority() <= Level.ERROR.getPriority()) {
			outputMessage("ERROR ", msg, t);
		}
	}

	public String getName()
	{
		return name_;
	}

	/**
	 * These loggers form no hierarchy, so there is never a parent.
	 */
	public ILogger getParent()
	{
		return null;
	}

	/**
	 * lev must not be null, because every logging call reads its priority.
	 */
	public void setLevel(Level lev)
	{
		level_ = lev;
	}

	public Level getLevel()
	{
		return level_;
	}

	public boolean isDebugEnabled() {
		return (level_.getPriority() <= Level.DEBUG.getPriority());
	}

	public boolean isInfoEnabled() {
		return (level_.getPriority() <= Level.INFO.getPriority());
	}
}
