package com.melnebex.fix.connection;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IPartyConfiguration;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The ConnectionFactory makes client connections from the connections the party configuration
 * holds for a connection point. A connection is a client unless it is a listening
 * SocketConnection, which ServerConnectionManager serves instead.
 */
public class ConnectionFactory implements IConnectionFactory {

  /**
   * The single instance is built when the class loads.
   */
  private static ConnectionFactory instance = new ConnectionFactory();

  /**
   * Private, so getInstance is the only source of instances.
   */
  private ConnectionFactory() {
  }

  public static ConnectionFactory getInstance() {
    return instance;
  }

  /**
   * Return our party configuration.
   */
  private static IPartyConfiguration getMyPartyConfiguration() throws RemoteException {
    return ConfigurationFactory.getInstance().getConfiguration().getPartyConfiguration();
  }

  /**
   * The first client connection configured for the connection point, or null.
   */
  private static Connection findClientConnection(IConnectionPoint connectionPoint) throws RemoteException {
    IPartyConfiguration pc = getMyPartyConfiguration();
    if (pc != null) {
      Connection[] connections = pc.getConnections(connectionPoint);
      if (connections != null) {
        for (int i = 0; i < connections.length; i++) {
          Connection conn = connections[i];
          if (conn != null && !(conn instanceof SocketConnection && ((SocketConnection) conn).isServer())) {
            return conn;
          }
        }
      }
    }
    return null;
  }

  /**
   * @see IConnectionFactory#getConnection(IConnectionPoint)
   */
  public Connection getConnection(IConnectionPoint connectionPoint) throws RemoteException {
    Connection connection = null;
    Connection myConnection = findClientConnection(connectionPoint);
    if (myConnection != null) {
      try {
        // Build a new connection of the configured class from a copy of its properties, so each
        // connection attempt starts afresh and the configured one is left untouched.
        Properties props = (Properties) myConnection.getProperties().clone();
        connection = (Connection) myConnection.getClass()
            .getConstructor(new Class[] { Properties.class })
            .newInstance(new Object[] { props });
      } catch (Exception e) {
        throw new RemoteException("Could not create configured connection", e);
      }
    }
    return connection;
  }

  /**
   * @see IConnectionFactory#hasClientConnection(IConnectionPoint)
   */
  public boolean hasClientConnection(IConnectionPoint connectionPoint) throws RemoteException {
    return findClientConnection(connectionPoint) != null;
  }
}
