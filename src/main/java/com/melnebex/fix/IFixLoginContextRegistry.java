package com.melnebex.fix;

import com.melnebex.fix.security.auth.login.FixLoginContext;

/**
 * This interface provides suppor for custom JAAS login to be used for
 * identifying  a counterparty when a logon is recieved.  The interface pass in
 * a connection point so if the conneciton point is recognized (registered) then
 * a login context for that connection point can be returned.  In the event that
 * the connection point is not recognized null is returned.
 *
 * When null is returned the FixLoginContext resulting from ssl negotiation is
 * used as the default.
 */
public interface IFixLoginContextRegistry {
  /**
   * Returns a FixLoginContext corresponding to the supplied connection point.
   *
   * @param connectionPoint represents a unique FIX conenction
   * @return the FixLoginContext corrsponding to the supplied connection point.
   */
  public FixLoginContext getFixLoginContext(IConnectionPoint connectionPoint);
}
