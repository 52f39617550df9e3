package com.melnebex.util.logger;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * Provides static access to loggers created by a configurable
 * logger factory.
 * 
 * The factory class defaults to the SimpleLoggerFactory and can be
 * replaced through the xml logging configuration.
 */
public class LoggerManager
{
  /**
   * Assigned inside the constructor, so instance_ is already set before LoggerCommandLineProcessor
   * is created.
   */
  private static LoggerManager instance_;

  private static String loggerFactoryClass_ = "com.melnebex.util.logger.SimpleLoggerFactory";
  private static ILoggerFactory loggerFactory_;
  
  /**
   * Registers the logger commands with the command line.
   */
  private LoggerManager()
  {
    instance_ = this;

    // setup the commands for the logger
    try {
      // Loaded by name, and its constructor registers the commands with CommandLine. A failure is
      // printed to stderr, and the manager still starts without the commands.
      Class.forName("com.melnebex.util.logger.LoggerCommandLineProcessor").newInstance();
    }
    catch (Exception e) {
      System.err.println("Failed to start LoggerCommandLineProcessor");
      e.printStackTrace();
    }
  }

  /**
   * Returns the single instance of this class
   */
  public static LoggerManager getInstance()
  {
    if (instance_ == null) {
      new LoggerManager();
    }
    
    return instance_;
  }

  /**
   * Gets the distinct logger factory object.  A single one is created for
   * all future usages
   */
  private static ILoggerFactory getStaticInstance()
  {
    // Built on first use from loggerFactoryClass_. The class must implement ILoggerFactory and
    // have a public no-argument constructor; if creation fails the process exits with status 1.
    if (loggerFactory_ == null) {
      try {
        loggerFactory_ = (ILoggerFactory)Class.forName(loggerFactoryClass_).newInstance();
      }
      catch (Exception e) {
        System.out.println("Exception creating ILogger class " + loggerFactoryClass_);
        e.printStackTrace();
        System.exit(1);
      }
    }
    
    return loggerFactory_;
  }

  /**
   * Gets the logger for the given logger name
   * 
   * @return  A valid logger object
   */
  public static ILogger getLogger(String name)
  {
    return getStaticInstance().getLogger(name);
  }
  
  /**
   * Gets the logger for the given class
   * 
   * @return  A logger object
   */
  @SuppressWarnings("rawtypes")
  public static ILogger getLogger(Class cls)
  {
    return getStaticInstance().getLogger(cls);
  }

  /**
   * Gets the list of all loggers objects currently being used.
   * Returns an enumeration of all instantiated loggers
   * The list is implementation dependent.  Could be either all
   * loggers that have accessed the logger object method, or
   * assigned levels, or all possible loggers the factory could
   * create a log object for.
   */
  public static Enumeration<?> getLoggers()
  {
    return getStaticInstance().getLoggers();
  }

  /**
   * Sets up a basic configuration in the current logger factory.
   */
  public static void setupBasicConfiguration()
  {
    getStaticInstance().setupBasicConfiguration();
  }
  
  /**
   * Using the given logger element, using the class and other
   * information appropriate to the factory. The root element 
   * for the xml logging file is passed in
   */
  public static void setupXMLConfiguration(Element root)
  {
    // initialize the factory with an instance of that class as specified in configuration file
    String factoryClass = root.getAttribute("class");
    if (factoryClass.length() > 0) {
      loggerFactoryClass_ = factoryClass;
    }
    // Clearing the factory makes the next line build the configured factory class.
    // Loggers handed out earlier still belong to the previous factory.
    loggerFactory_ = null;
    getStaticInstance().setupXMLConfiguration(root);
  }
  
  /**
   * Sets the initial level of all loggers in the factory
   */
  public static void setLevel(Level level)
  {
    getStaticInstance().setLevel(level);
  }
}
