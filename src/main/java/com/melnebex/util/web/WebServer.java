package com.melnebex.util.web;

import com.melnebex.util.installation.InstallationInfo;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;

import org.mortbay.jetty.Server;

/**
 *  Command-line utility to start the Jetty web server.
 *  Per configuration file etc/CameronWeb.xml under the Jetty home.
 */
public class WebServer
{
  /**
   *  Static logger.
   */
  private static ILogger logger = LoggerManager.getLogger(
    WebServer.webServerClass == null ? (webServerClass = 
    loadClass("com.melnebex.util.web.WebServer")) : WebServer.webServerClass);

  // Jetty system properties
  public static final String JETTY_HOME_PROP       = "jetty.home";
  public static final String JETTY_PORT_PROP       = "jetty.port";
  public static final String JETTY_HTTPS_PORT_PROP = "jetty.https.port";
  public static final String JAAS_LOGIN_CONFIG     = 
    "java.security.auth.login.config";

  // Log properties
  public static final String COMMONS_LOGGING_PROP  = 
    "org.apache.commons.logging.log";
 
  /**
   *  Jetty server
   */
  private Server server;

  /**
   * Starts Jetty.
   */
  public void start() throws Exception
  {
    // Get Jetty home
    String jettyHome = System.getProperty(JETTY_HOME_PROP);
    if (jettyHome == null)
    {
      // If not set, use the "web" directory under the installation directory
      File installDir = InstallationInfo.getCameronInstallDir();
      // With jetty.home unset, Jetty home defaults to the install directory plus "web", e.g. an
      // install directory of /app gives /app/web.
      jettyHome = new File(installDir, "web").toString();
      // The default is written back as a process-wide property so later reads of jetty.home match
      // the path used here.
      System.setProperty(JETTY_HOME_PROP, jettyHome);
    }

    // Get configuration file
    File etcDir = new File(jettyHome, "etc");
    // The configuration file is always <jetty home>/etc/CameronWeb.xml. Its existence is not
    // checked here.
    File contextFile = new File(etcDir, "CameronWeb.xml");
    String contextFileName = contextFile.toString();
    
    logger.info("Starting web server (Jetty) with configuration file: " + 
      contextFileName);
    logger.info(JETTY_HOME_PROP + "=" + jettyHome);
    // The port properties are only logged, never set. Unset ones are skipped.
    if (System.getProperty(JETTY_PORT_PROP) != null)
    {
      logger.info(JETTY_PORT_PROP + " = " + 
        System.getProperty(JETTY_PORT_PROP));
    }
    if (System.getProperty(JETTY_HTTPS_PORT_PROP) != null)
    {
      logger.info(JETTY_HTTPS_PORT_PROP + " = " + 
        System.getProperty(JETTY_HTTPS_PORT_PROP));
    }
    
    // Point JAAS at our jaas-login.conf file unless already configured
    if (System.getProperty(JAAS_LOGIN_CONFIG) == null)
    {
      // A JAAS setting already present wins. Only an unset property gets etc/jaas-login.conf.
      File loginConfig = new File(etcDir, "jaas-login.conf");
      System.setProperty(JAAS_LOGIN_CONFIG, loginConfig.toString());
    }

    // Default commons logging to CameronFixLogger unless already configured
    if (System.getProperty(COMMONS_LOGGING_PROP) == null)
    {
      // This loads the logger class by name, so a missing class ends start() with
      // NoClassDefFoundError before the server is created.
      System.setProperty(COMMONS_LOGGING_PROP, (cameronFixLoggerClass == null ?
        (cameronFixLoggerClass = loadClass(
        "com.melnebex.util.logger.CameronFixLogger")) :
        cameronFixLoggerClass).getName());
    }

    // Create and start a Jetty HTTP server
    server = new Server(contextFileName);
    // The field is assigned before start(), so after a failed start setAttribute passes its guard.
    server.start();
  }

  /**
   *  Sets the given attribute in the (optional) context element in the 
   *    configuration file keyed by the given name.
   *  NOTE: Must be called after start()
   */
  public void setAttribute(String contextName, String attrName, Object value)
  {
    // The rule is that setAttribute may only be called once start() has assigned the server.
    if (server == null)
    {
      throw new IllegalStateException("WebServer has not been started");
    }
    server.getContext(contextName).setAttribute(attrName, value);
  }

   /**
   *  Starts the Jetty web server.
   */
  public static void main(String args[]) throws Exception
  {
    WebServer webServer = new WebServer();
    webServer.start();
  }

  /**
   *  Workaround to not having ".class", pre 1.5.
   */
  static Class webServerClass;
  static Class cameronFixLoggerClass;
  /**
   * The checked ClassNotFoundException becomes an Error so that this method can be used in field
   * initialisers.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
