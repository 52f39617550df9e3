/*
 * Holds one process-wide factory that builds an IConfiguration from Properties. The "class" key
 * names the implementation class, falling back to ConfigurationInXml, and the "id" key sets the
 * application id, falling back to "default". setProperties stores the properties and builds a
 * configuration that receives them. getConfiguration builds an empty one on demand if none exists
 * yet.
 */
package com.melnebex.fix.configuration;

import com.melnebex.util.text.args.Args;

import java.rmi.RemoteException;
import java.util.Properties;

public class ConfigurationFactory {

  /**
   * Created in the static block below, so getInstance never returns null once this class is
   * initialized.
   */
  private static ConfigurationFactory instance;

  public static final String APP_ID_KEY = "id";

  public static final String USE_DEFAULT_LOGGING_KEY = "useDefaultLogging"; //$NON-NLS-1$

  private static final String APP_ID_KEY_DEFAULT = "default"; //$NON-NLS-1$

  private String appID = APP_ID_KEY_DEFAULT;

  public static final String CLASS_KEY = "class"; //$NON-NLS-1$

  private static final String CLASS_KEY_DEFAULT = "com.melnebex.fix.configuration.ConfigurationInXml"; //$NON-NLS-1$

  static Class class$com$melnebex$fix$configuration$IConfiguration;

  static {

    initInstance();

  }

  private IConfiguration configuration;

  private java.util.Properties properties = new Properties();

  private ConfigurationFactory() {

  }

  /**
   * With no "class" property, ConfigurationInXml is loaded; the isAssignableFrom check rejects a
   * class that is not an IConfiguration with an InstantiationException naming it, instead of a
   * later ClassCastException. The chosen class needs an accessible no-argument constructor for
   * newInstance.
   */
  public void createEmptyConfiguration() throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException {

    setAppID(properties.getProperty(APP_ID_KEY, APP_ID_KEY_DEFAULT));

    String configClassName = properties.getProperty(CLASS_KEY, CLASS_KEY_DEFAULT);
    Class cls = Class.forName(configClassName);

    Class iConfigurationClass = class$com$melnebex$fix$configuration$IConfiguration != null
        ? class$com$melnebex$fix$configuration$IConfiguration
        : (class$com$melnebex$fix$configuration$IConfiguration = class$("com.melnebex.fix.configuration.IConfiguration"));
    if (!iConfigurationClass.isAssignableFrom(cls)) {
      throw new InstantiationException("ConfigurationFactory.createConfiguration: " + configClassName + " is not an IConfiguration"); //$NON-NLS-1$ //$NON-NLS-2$

    }

    this.configuration = (IConfiguration) cls.newInstance();

  }

  /**
   * The instance is created first and only then given the properties, so setProperties is never
   * called on a null configuration.
   */
  private void createConfiguration() throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException {

    createEmptyConfiguration();

    configuration.setProperties(properties);

  }

  public String getAppID() {

    return appID;

  }

  public static ConfigurationFactory getInstance() {

    return instance;

  }

  static void initInstance() {

    instance = new ConfigurationFactory();

  }

  public IConfiguration getConfiguration() {

    // If creation fails, the trace is printed and null is returned; the field stays null, so the
    // next call tries again.
    if (configuration == null) {

      try {

        createEmptyConfiguration();

      } catch (Exception e) {

        // creation failure leaves the configuration null
        e.printStackTrace();

      }

    }

    return configuration;

  }

  public Properties getProperties() {

    return properties;

  }

  public void setAppID(String newAppID) {

    this.appID = newAppID;

  }

  public void setProperties(Properties properties) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
      RemoteException {

    // The properties are replaced before creation is attempted; if creation then throws, the new
    // properties remain but the previous configuration is kept.
    this.properties = properties;

    createConfiguration();

  }

  public void setProperties(Args args) throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException {

    // The command-line arguments are turned into Properties and then follow the same path as the
    // overload above.
    setProperties(args.toProperties());

  }

  static Class class$(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
