package com.melnebex.fix.security.auth;

import com.melnebex.fix.IConnectionPoint;

import java.io.Serializable;
import java.security.Principal;

/**
 * Identifies a ConnectionPoint as a distinct entity for security purposes.
 */
public class ConnectionPointPrincipal implements Principal, Serializable {
	/**
	 * Never null, because the constructor rejects null. getName, hashCode and equals therefore
	 * dereference it without checks.
	 */
	private final IConnectionPoint connectionPoint;
	private static final long serialVersionUID = -1715447601929745745L;
	
	/**
	 * @param connectionPoint The connection the Principal represents.
	 * @throws IllegalArgumentException Thrown if the argument passed is null.
	 */
	public ConnectionPointPrincipal(IConnectionPoint connectionPoint) throws IllegalArgumentException {
		if (connectionPoint == null) {
			throw new IllegalArgumentException("Invalid connection point");
		}
		this.connectionPoint = connectionPoint;
	}
	
	/**
	 * The connection point the Principal represents.
	 */
	public IConnectionPoint getConnectionPoint() {
		return (connectionPoint);
	}
	
	/**
	 * The name represented by this Principal.
	 */
	public String getName() {
		return connectionPoint.toString();
	}
	
	/**
	 * A hash code for this instance.
	 */
	public int hashCode() {
		// Delegates to the connection point, which keeps it consistent with equals comparing
		// connection points.
		return connectionPoint.hashCode();
	}
	
	/**
	 * Checks for Principal equality.  Two ConnectionPointPrincipals are the same if
	 * they are the same instance, or if their ConnectionPoints are equal.
	 */
	public boolean equals(Object another) {
		boolean result = (this == another);
		if (!result && (another != null)) {
			// A Principal of any other class is never equal, even if it has the same name.
			if (another instanceof ConnectionPointPrincipal) {
				IConnectionPoint c = ((ConnectionPointPrincipal) another).getConnectionPoint();
				result = connectionPoint.equals(c);
			}
		}
		return result;
	}
	
	/**
	 * Returns the value of getName() as the representation of this instance.
	 */
	public String toString() {
		return getName();
	}
}
