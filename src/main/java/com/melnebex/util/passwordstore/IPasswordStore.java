package com.melnebex.util.passwordstore;

import com.melnebex.util.service.IService;

/**
 * This defines a service that stores passwords.
 */
public interface IPasswordStore extends IService {

	/**
	 * Get the current password for the given username.
	 *
	 * @return The password or null is the username is not known. It is up to the implementation
	 * to determine which context the username is known in.
	 */
	public String getPassword(String username);
}
