package com.melnebex.fix.connection;

import com.melnebex.util.configuration.IUsesConfigurationObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * <pre>
 * &lt;p/>
 * Connection
 * &lt;p/>
 * The transport a Session reads its messages from and writes them to.
 * Its configuration is its class name plus its properties, so a connection
 * can be saved and rebuilt from the configuration.
 * &lt;p/>
 * &lt;hr />
 * </pre>
 *
 */
public interface Connection extends IUsesConfigurationObject, Serializable {

  /**
   * Open the connection. Does nothing if it is already started.
   */
  public void start() throws IOException;

  /**
   * Close the connection. It may be started again afterwards.
   */
  public void close();

  /**
   * Answer whether the connection is started.
   */
  public boolean isStarted();

  public InputStream getInputStream() throws IOException;

  public OutputStream getOutputStream() throws IOException;

  /**
   * Answer the properties the connection works from. This is the live object,
   * so changes to it change the connection.
   */
  public Properties getProperties();

  public void setProperties(Properties properties);
}
