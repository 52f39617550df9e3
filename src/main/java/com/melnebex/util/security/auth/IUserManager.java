package com.melnebex.util.security.auth;

/**
 * An interface to authenticate and authorize users and their clients.
 * 
 *  The login method establishes a context in which subsequent
 * method calls are made.  The returned object must be passed with
 * each such call.  The context is released by calling logout().
 * 
 */
public interface IUserManager {

    /**
     * Tries to log in with the user name and password.  On success
     * returns a ticket to use for future calls.  On failure throws
     * an exception.
     * 
     * @param userName
     *            A name that identifies the user.
     * @param password
     *            The user's proof of identity.
     * @return A ticket to be used for further method calls to this
     *         object.  The ticket expires when the user logs out.
     * @throws Exception
     *             Thrown if the authentication is unsuccessful.
     */
    public abstract String login(String userName, String password)
        throws Exception;

    /**
     * Logs out of the context established by this ticket.  After calling
     * this method, the ticket is invalid and will be rejected in further
     * calls to this object.
     * 
     * @param ticket
     *            A ticket returned by a previous call to login().
     */
    public abstract void logout(String ticket);

    /**
     * Checks whether the login context owning ticket has permission to do action.
     * @param ticket
     *            A ticket previously returned by a call to login().
     * @param action
     *            The permission to check the existence of.  This may be null, in which
     *            case this method does nothing.  If there
     *            is a security manager installed and action is non-null
     *            then the ticket must have non-null value.
     * @throws SecurityException
     *            Thrown if action is non-null and there is either a
     *            security manager installed and ticket is null or does
     *            not identify an active login, or the permission is not granted.
     */
    public abstract void checkPermission( String ticket, String action )
        throws SecurityException;


    /**
     * Lists the permissions granted to the owner of ticket.
     * <p>
     * If more specific information is needed, such information should
     * be encoded in the target returned by Permission.getName().
     * </p>
     * @param ticket
     *            A ticket previously returned by a call to login().
     * @return A String array of Cameron permission names implied by the policy file(s)
     *   installed.
     * @throws SecurityException
     *            Thrown if ticket does not identify an active login.
     */
    public abstract String[] getPermittedActions( String ticket )
        throws SecurityException;

    /**
     * Returns the user name associated with ticket.
     * 
     * @param ticket
     *            A ticket previously returned by a call to login().
     * @return the user name
     * @throws SecurityException
     *            Thrown if ticket does not identify an active login.
     */
    public abstract String getUserName(String ticket)
        throws SecurityException;
}
