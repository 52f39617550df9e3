package com.melnebex.fix;

import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IConfiguration;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.rmi.ICameronFixApplication;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The access point for the FIX application.
 * Provides the session beans and commandline access of the application.
 */
public class ApplicationBean {
  /**
   * Shared by all instances and keyed by connection point, so lookups depend on
   * ConnectionPoint.equals and hashCode. Entries are only ever added in this class.
   */
  private static Map sessionBeans = new HashMap();
  private ILogger logger = LoggerManager.getLogger(applicationBeanClass == null
                                                   ? (applicationBeanClass = loadClass("com.melnebex.fix.ApplicationBean"))
                                                   : applicationBeanClass);
  /**
   * Must stay below the logger field: field initializers run in order, and getApplication logs
   * through logger when the remote call fails.
   */
  private ICameronFixApplication app = getApplication();
  static Class applicationBeanClass;

  /**
   * Obtains the FIX Application object from the configuration
   */
  private ICameronFixApplication getApplication() {
    ICameronFixApplication retVal = null;
    IConfiguration config = getConfiguration();
    if (config != null) {
      try {
        retVal = config.getApplication();
      }
      catch (RemoteException ex) {
        logger.error("getApplication: Failed to get application object", ex);
      }
    }
    return retVal;
  }

  /**
   * Obtains the configuration from the configuration factory
   *
   * @return the configuration object of our FIX application
   */
  private static IConfiguration getConfiguration() {
    return ConfigurationFactory.getInstance().getConfiguration();
  }

  /**
   * Returns null when the remote call fails, so callers check for null.
   */
  private static IPartyConfiguration getPartyConfiguration() {
    IPartyConfiguration retVal = null;
    try {
      retVal = getConfiguration() == null ? null : getConfiguration().getPartyConfiguration();
    }
    catch (RemoteException ex) {}
    return retVal;
  }
  /**
   * Returns the id of our application from the configuration.
   * @return String
   */
  public String getName() {
    return ConfigurationFactory.getInstance().getAppID();
  }

  /**
   * Returns the session bean object corresponding to the connection point string.
   * The session bean object acts as the intermediary to the session.
   */
  public static ISessionBean getSessionBean(String connectionPointString)
            throws ParseException {
    return getSessionBean(ConnectionPoint.parseFileString(connectionPointString));
  }
  /**
   * @param connectionPoint IConnectionPoint
   * @return ISessionBean
   */
  public static ISessionBean getSessionBean(IConnectionPoint connectionPoint) {
    // A null connection point gets a new SessionBean that is not cached. Otherwise one bean is
    // created per connection point and reused. If the manager lookup fails, the bean is built with
    // a null manager and is not cached, so a later lookup tries again.
    ISessionBean retVal;
    if (connectionPoint == null) {
      retVal = new SessionBean();
    }
    else {
      retVal = (ISessionBean)sessionBeans.get(connectionPoint);
      if (retVal == null) {
        ISessionManager manager = null;
        IPartyConfiguration partyConfiguration = getPartyConfiguration();
        if (partyConfiguration != null) {
          try {
            manager = partyConfiguration.getSessionManager(connectionPoint);
          }
          catch (RemoteException ex) {}
        }
        retVal = new SessionBean(manager);
        if (manager != null) {
          sessionBeans.put(connectionPoint, retVal);
        }
      }
    }
    return retVal;
  }
  /**
   * @return ISessionBean[]
   */
  public ISessionBean[] getSessions(String p_col) {
    // Sort column defaults to 1 when the parameter is missing or not a number.
    int col = 1;
    if (p_col != null) {
      try {
        col = Integer.parseInt(p_col);
      }
      catch (NumberFormatException ex) {}
    }
    // Stays empty if there is no party configuration. Each session bean comes from the shared
    // cache.
    ISessionBean[] retVal = new ISessionBean[0];
    IPartyConfiguration partyConfiguration = getPartyConfiguration();
    if (partyConfiguration != null) {
      try {
        IConnectionPoint[] connectionPoints = partyConfiguration.getConnectionPoints();
        retVal = new ISessionBean[connectionPoints.length];
        for(int i = 0; i < connectionPoints.length; ++i) {
          retVal[i] = getSessionBean(connectionPoints[i]);
        }
      }
      catch (RemoteException ex) { }
      Arrays.sort(retVal, SessionBean.getComparator(col));
    }
    return retVal;
  }

  public void putSession(String connectionPoint, ISessionBean sessionBean) {}

  public String processCommand(String message) {
    String retVal = null;
    if (message != null) {
      // A null message returns null rather than running a command.
      retVal = CommandLine.getInstance().processCommand(message).toString();
    }
    return retVal;
  }

  public void removeSession(String connectionPoint) {}

  /**
   * Static helper method used to load a class by name.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error so this method can be called from field and
      // static initializers.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
