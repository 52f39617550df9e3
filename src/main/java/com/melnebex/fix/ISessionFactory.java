package com.melnebex.fix;

import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.util.notification.INotifySupport;

import java.rmi.RemoteException;

/**
 * This interface describes a class being used to hold sessions in memory.
 */
public interface ISessionFactory extends INotifySupport {
  /**
   * Finds then continuses a session previously stored under the conenction point.
   *
   * @param connectionPoint represents a unique FIX conenction
   * @param connection the connection to continue the session on
   * @return the session continued on the supplied connection
   */
  public Session continueSession(IConnectionPoint connectionPoint, Connection connection)
      throws RemoteException;

  /**
   * Returns the session stored under the corresponding connection point.
   *
   * @param connectionPoint represents a unique FIX conenction
   * @return the session stored under the corresponding connection point.
   */
  public Session findSession(IConnectionPoint connectionPoint)
      throws RemoteException;

  /**
   * Obtains the party configuration provied by the session factory.
   *
   * @return the party configuration provied by the session factory.
   */
  public IPartyConfiguration getPartyConfiguration() throws RemoteException;

  /**
   * Used to inject a party configuration into the session factory.
   *
   * @param partyConfig the party configuration to use.
   */
  public void setPartyConfiguration(IPartyConfiguration partyConfig)
      throws RemoteException;

  /**
   * Returns the currently active sessions managed by the session factory.
   *
   * @return the currently active sessions managed by the session factory.
   */
  public Session[] getSessions() throws RemoteException;

  /**
   * Registers by party, while findSession and continueSession look up by connection point. Every
   * method here declares RemoteException, so callers must handle it.
   */
  public void registerSession(IParty party, Session session)
      throws RemoteException;

}
