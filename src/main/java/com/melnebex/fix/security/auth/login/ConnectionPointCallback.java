package com.melnebex.fix.security.auth.login;

import com.melnebex.fix.IConnectionPoint;

import javax.security.auth.callback.Callback;

/**
 * A JAAS Callback that provides access to the connection.  During processing,
 * the connection can be communicated to, and from, the caller via the
 * {@link #getConnectionPoint getConnectionPoint} and
 * {@link #setConnectionPoint setConnectionPoint} methods.
 */
public class ConnectionPointCallback implements Callback {
	/**
	 * Null until a handler sets it. FixLoginCallbackHandler fills it with the connection point
	 * given to its constructor.
	 */
	private IConnectionPoint connectionPoint;
	
	/**
	 * Obtains the connection a login attempt is for.
	 */
	public IConnectionPoint getConnectionPoint() {
		return connectionPoint;
	}
	
	/**
	 * Assigns the connection this login attempt is for.
	 */
	public void setConnectionPoint(IConnectionPoint connectionPoint) {
		this.connectionPoint = connectionPoint;
	}
}
