package com.melnebex.util.passwordstore;

/**
 * This extends IPasswordStore and provides the notion of a password store that
 * maintains memory of the successful password.
 */
public interface IPasswordStoreWithMemory extends IPasswordStore {

	/**
	 * Get the last successful password for the given username. This can be used for
	 * password modes that validate on the current and current - 1 password.
	 */
	public String getLastSuccessfulPassword(String username);

	/**
	 * Set the last successful password for the given username. This can be used for
	 * password modes that validate on the current and current - 1 password.
	 */
	public void setLastSuccessfulPassword(String username, String password) throws Exception;
}
