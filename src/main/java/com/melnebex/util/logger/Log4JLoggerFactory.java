package com.melnebex.util.logger;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Initializes a {@link org.apache.log4j} logger
 */
public class Log4JLoggerFactory
	implements ILoggerFactory
{
	/**
	 * Constructor
	 */
	public Log4JLoggerFactory()
	{
	}

	/**
	 * Initializes the factory with data from the xml logger configuration file.
	 * The root logger element of the file is passed in as the argument.
	 */
	public void setupXMLConfiguration(Element root)
	{
		// The tag must carry the "log4j" prefix. Every match at any depth under root is passed to
		// DOMConfigurator in document order.
		NodeList logConfigurationElements =
			root.getElementsByTagName("log4j:configuration");
		for (int i=0; i<logConfigurationElements.getLength(); i++) {
			Element logRoot = (Element)(logConfigurationElements.item(i));
			DOMConfigurator.configure(logRoot);
		}
	}

	/**
	 * Gets the logger for the given logger name
	 *
	 * @return	A valid logger object
	 */
	public ILogger getLogger(String name)
	{
		// Each call builds a new wrapper, but log4j returns the same logger for a name, so
		// wrappers for one name share its level.
		return new Log4JLogger(Logger.getLogger(name));
	}

	/**
	 * Gets the logger for the given class
	 *
	 * @return	A logger object
	 */
	public ILogger getLogger(@SuppressWarnings("rawtypes") Class cls)
	{
		return new Log4JLogger(Logger.getLogger(cls));
	}

	/**
	 * Sets the initial level of all loggers in the factory
	 */
	public void setLevel(Level level)
	{
		// Only the root logger gets the level. Loggers that have their own level keep it, and the
		// rest inherit it.
		Log4JLogger l = new Log4JLogger(Logger.getRootLogger());
		l.setLevel(level);
	}

	/**
	 * Uses a basic configuration
	 */
	public void setupBasicConfiguration()
	{
		BasicConfigurator.configure(); //Just write out the messages to standard output
	}

	/**
	 * Gets the list of all loggers objects currently being used.
	 * Returns an enumeration of all instantiated loggers
	 * The list is implementation dependent.
	 */
	public Enumeration<?> getLoggers()
	{
		Logger root = Logger.getRootLogger();
		LoggerRepository r = root.getLoggerRepository();
		// The repository's current loggers exclude the root logger. They are copied into a Vector
		// so the result does not change as more loggers are created.
		Enumeration<?> loggers = r.getCurrentLoggers();
		Vector<ILogger> myLoggers = new Vector<ILogger>();
		while(loggers.hasMoreElements()){
			myLoggers.add(new Log4JLogger((Category)loggers.nextElement()));
		}
		return myLoggers.elements();
	}
}
