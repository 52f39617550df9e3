package com.melnebex.util.logger;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The simple logger factory is intended for use either in standalone applications,
 * or for testing or as a default logger.   A more complete implementation
 * is the log4j one.
 */
public class SimpleLoggerFactory
	implements ILoggerFactory
{
	/**
	 * Holds one SimpleLogger per full name, so repeated calls share a level. Two names with the
	 * same last two parts are separate loggers that print the same label.
	 */
	private Hashtable loggerList_ = new Hashtable();
	private Level level_ = Level.INFO;

	public SimpleLoggerFactory()
	{
		// The "logging" system property sets the starting level, ignoring case. An unrecognised
		// value gives OFF.
		String logLevels = System.getProperty("logging");
		if (logLevels != null) {
			level_ = Level.toLevel(logLevels);
		}
	}

	public void setupXMLConfiguration(Element root)
	{
	}

	public void setupBasicConfiguration()
	{
	}

	public ILogger getLogger(String name)
	{
		ILogger log = (ILogger) loggerList_.get(name);
		if (log == null) {
			log = new SimpleLogger(name, level_);
			loggerList_.put(name, log);
		}
		return log;
	}

	public ILogger getLogger(@SuppressWarnings("rawtypes") Class cls)
	{
		return getLogger(cls.getName());
	}

	public void setLevel(Level level)
	{
		// The stored level applies to loggers created later, and the loop updates those that
		// already exist.
		level_ = level;

		Object[] key = loggerList_.keySet().toArray();
		for(int i=0; i<key.length; i++){
			((ILogger)loggerList_.get(key[i])).setLevel(level);
		}
	}

	public Enumeration getLoggers()
	{
		return loggerList_.elements();
	}
}
