package com.melnebex.fix.connection;

import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;

import java.io.IOException;
import java.util.Properties;

/**
 * <pre>
 * &lt;p/>
 * ConnectionBase
 * &lt;p/>
 * Holds the properties and the started flag shared by all connections.
 * Subclasses supply the streams, and need a constructor taking Properties
 * to be rebuilt from their configuration.
 * &lt;p/>
 * &lt;hr />
 * </pre>
 *
 */
public abstract class ConnectionBase implements Connection {

  private static final long serialVersionUID = 4160528923431739520L;

  // Connection properties, never null.
  protected Properties properties;

  private boolean started = false;

  // Built from the class name and the properties on first use, so it need not travel with the
  // connection.
  private transient IConfigurationObject configuration;

  /**
   * <pre>
   * Constructor with empty properties.
   * </pre>
   */
  public ConnectionBase() {
    properties = new Properties();
  }

  /**
   * <pre>
   * Constructor with Properties. The given object is kept, not copied.
   * </pre>
   *
   * @param properties
   */
  public ConnectionBase(Properties properties) {
    this.properties = properties == null ? new Properties() : properties;
  }

  // ----------------------------------------------------------------------
  // Public methods
  // ----------------------------------------------------------------------

  /**
   * Marks the connection started. Subclasses open their transport first, then call this.
   */
  public void start() throws IOException {
    setStarted(true);
  }

  public void close() {
    setStarted(false);
  }

  public boolean isStarted() {
    return started;
  }

  public void setStarted(boolean started) {
    this.started = started;
  }

  public Properties getProperties() {
    return properties;
  }

  /**
   * Takes a copy of the given properties, so what this connection writes into them (an accepted
   * socket records its peer's hostname and port) does not reach the connection they came from.
   */
  public void setProperties(Properties properties) {
    this.properties = (Properties) properties.clone();
    configuration = null;
  }

  /**
   * The configuration is this connection's class name plus its properties, from which
   * ConfigClassInstanceFactory rebuilds the connection through its Properties constructor.
   */
  public IConfigurationObject getConfiguration() {
    if (configuration == null) {
      configuration = new ConfigurationObject(this);
      configuration.addProperties(properties);
    }
    return configuration;
  }

  /**
   * Replaces the configuration; the properties become those of the configuration.
   */
  public void setConfiguration(IConfigurationObject conf) {
    configuration = conf;
    if (conf != null) {
      properties = conf.toProperties();
    }
  }
}
