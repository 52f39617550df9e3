package com.melnebex.util.logger;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * Generic interface to a loggerfactory
 */
public interface ILoggerFactory
{
	/**
	 * Initializes the factory with data from the xml logger configuration file.
	 * The root logger element of the file is passed in as the argument.
	 */
	public void setupXMLConfiguration(Element root);

	/**
	 * Gets the logger for the given logger name
	 *
	 * @return	A valid logger object
	 */
	public ILogger getLogger(String name);

	/**
	 * Gets the logger for the given class
	 *
	 * @return	A logger object
	 */
	public ILogger getLogger(@SuppressWarnings("rawtypes") Class cls);

	/**
	 * Returns an enumeration of all instantiated loggers
	 * The list is implementation dependent.  Could be either all
	 * loggers that have accessed the logger object method, or
	 * assigned levels, or all possible loggers the factory could
	 * create a log object for.
	 */
	public Enumeration<?> getLoggers();

	/**
	 * Provides a basic configuration for the factory.
	 */
	public void setupBasicConfiguration();

	/**
	 * Sets the initial level of all loggers in the factory
	 */
	public void setLevel(Level level);
}
