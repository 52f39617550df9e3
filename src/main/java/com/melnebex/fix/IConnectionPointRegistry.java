package com.melnebex.fix;

/**
 * This interface provides an abstraction for a Registry that allows sockets
 * (or objects that can be used to obtain sockets stored under
 * connection points).  If a party receives a connection point that it does not
 * recognize (registered) or that does not have the current details (such as an
 * IP addresses) of its counterparty it can use the connection points' existance
 * to allow a intermediary service provide details of the communication needed
 * to continue the session such as an IP address and subsequent negotiation.
 *
 * This interface is of particular importance when handling reconnections either
 * after the other party has reconnected using a differnent IP address or one or
 * both of the parties have switched out of service to another possibly
 * replicated service.
 */
public interface IConnectionPointRegistry {
  /**
   * Registers a sockets by it corresponding connection point.
   *
   * @param connectionPoint represents a unique FIX conenction
   * @param socket any object (typically a socket or a factory object from which
   *   a socket can be obtained) stored under a connection point
   */
  public void register(IConnectionPoint connectionPoint, Object socket);

  /**
   * Removes (no longer registers) the socket stored under a connection point.
   *
   * @param connectionPoint represents a unique FIX conenction
   */
  public void deregister(IConnectionPoint connectionPoint);

  /**
   * Returns (if available) the socket corrsponding to the supplied connection
   * point.
   *
   * @param connectionPoint represents a unique FIX conenction
   */
  public Object find(IConnectionPoint connectionPoint);
}
