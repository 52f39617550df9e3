package com.melnebex.fix.connection;

import com.melnebex.fix.IConnectionPoint;

import java.rmi.RemoteException;

/**
 * Makes the client connections configured for connection points.
 */
public interface IConnectionFactory {

  /**
   * Returns a new client connection configured for the connection point, or null if none is
   * configured.
   */
  public Connection getConnection(IConnectionPoint connectionPoint) throws RemoteException;

  /**
   * Answers whether a client (connecting, not listening) connection is configured for the
   * connection point.
   */
  public boolean hasClientConnection(IConnectionPoint connectionPoint) throws RemoteException;
}
