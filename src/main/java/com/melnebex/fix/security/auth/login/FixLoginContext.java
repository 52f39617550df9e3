package com.melnebex.fix.security.auth.login;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * This version of LoginContext provides access to the
 * {@link FixLoginCallbackHandler} associated with a FIX login.
 */
public class FixLoginContext {
	/**
	 * Wraps rather than extends LoginContext, so the FIX handler stays reachable after login, for
	 * example to read its output message.
	 */
	private final LoginContext context;
	private final FixLoginCallbackHandler handler;
	
	/**
	 * Constructs a FixLoginContext as a wrapper for a standard LoginContext.
	 *
	 * @param	name   The name of the login configuration to be used.
	 *
	 * @param	cbh     A FixLoginCallbackHandler that provides callback support.
	 *
	 * @exception	LoginException  Thrown if initialization fails.
	 *
	 */
	public FixLoginContext(String name, FixLoginCallbackHandler cbh)
		throws LoginException {
		// The same handler is given to LoginContext and kept here, so the login modules and the
		// caller see one instance.
		context = new LoginContext(name, cbh);
		handler = cbh;
	}
	
	/**
	 * Constructs a FixLoginContext as a wrapper for a standard LoginContext.
	 *
	 * @param	name   The name of the login configuration to be used.
	 *
	 * @exception	LoginException  Thrown if initialization fails.
	 */
	public FixLoginContext(String name)
		throws LoginException {
		context = new LoginContext(name);
		// Without a handler, getFixCallbackHandler returns null, and LoginContext falls back to
		// its own default callback handler, if one is configured.
		handler = null;
	}
	
	/**
	 * Construct a new FixLoginContext.
	 *
	 * @param	name    The name of the login configuration to be used.
	 *
	 * @param	subjectRef  The Subject 
	 *
	 * @param	callbackHandler  A CallbackHandler implementor.
	 *	
	 * @exception	LoginException  Thrown if initialization fails.
	 */
	public FixLoginContext(String name, Subject subjectRef, FixLoginCallbackHandler callbackHandler)
		throws LoginException {
		context = new LoginContext(name, subjectRef, callbackHandler);
		// Kept for getFixCallbackHandler, as in the two-argument handler constructor.
		handler = callbackHandler;
	}
	
	/**
	 * Constructs a FixLoginContext.
	 *
	 * @param	name    The name of the login configuration to be used.
	 *
	 * @param	subjectRef  The Subject
	 *
	 * @exception	LoginException  Thrown if initialization fails.
	 */
	public FixLoginContext(String name, Subject subjectRef)
		throws LoginException {
		context = new LoginContext(name, subjectRef);
		// Like the name-only constructor, this leaves no FIX handler to retrieve.
		handler = null;
	}
	
	/**
	 * See {@link javax.security.auth.login.LoginContext#getSubject() LoginContext.getSubject()}
	 * documentation for details.
	 *
	 * @return A Subject or null.
	 */
	public final Subject getSubject() {
		return context.getSubject();
	}
	
	/**
	 * See {@link javax.security.auth.login.LoginContext#login() LoginContext.login()}
	 * documentation for details.
	 *
	 * @exception	LoginException  Thrown if authentication fails.
	 */
	public final void login()
		throws LoginException {
		// On success, getSubject returns the authenticated Subject. On failure, LoginException
		// propagates unchanged.
		context.login();
	}
	
	/**
	 * See {@link javax.security.auth.login.LoginContext#logout() LoginContext.logout()}
	 * documentation for details.
	 *
	 * @exception	LoginException  Thrown if logout fails.
	 */
	public final void logout()
		throws LoginException {
		context.logout();
	}
	
	/**
	 * Obtains the FixLoginCallbackHandler passed in by the caller, if any.
	 * If none is found, the method returns null.
	 *
	 * @return A FixLoginCallbackHandler, or null.
	 */
	public final FixLoginCallbackHandler getFixCallbackHandler() {
		// Null whenever the instance was built by a constructor without a handler.
		return handler;
	}
}
