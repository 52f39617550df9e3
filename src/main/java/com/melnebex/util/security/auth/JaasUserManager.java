package com.melnebex.util.security.auth;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.SubjectDomainCombiner;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * An IUserManager implementation that delegates to JAAS.
 * <p>
 * The name passed to the constructor indicates which LoginModules configured
 * in the JAAS configuration will be used to perform authentication.
 * </p>
 * <p>
 * Permissions checking is as described for the {@link IUserManager}
 * interface, except that the Subject returned upon successful authentication
 * is used to supply the Principal objects associated with the AccessControlContext.
 * </p>
 * <p>
 * Only permission targets from instances of ICameronPermission are returned
 * by getPermittedActions.
 * </p>
 * 
 */
public class JaasUserManager implements IUserManager {

    /** The ubiquitous logger **/
    private static ILogger logger = LoggerManager.getLogger(JaasUserManager.class);

    /** Index separator in ticket string **/
    private static final String TICKET_INDEX_DELIMITER = "_";
    /** The name used to request JAAS service **/
    private String appName;
    /** Associates an index with a Subject; deleted entries are set to null **/
    private List subjects = new ArrayList();
    /** Associates an index with the random ticket value issued for its Subject **/
    private List tokens = new ArrayList();
    /** Source of the random ticket values **/
    private static final SecureRandom tokenRandom = new SecureRandom();

    /**
     * Creates a new <code>JaasUserManager</code> instance.
     *
     * @param appName Corresponds to the name of the application entry in the
     *   JAAS login configuration.
     * @see javax.security.auth.login.Configuration
     * @see javax.security.auth.login.LoginContext
     */
    public JaasUserManager(String appName) {
        this.appName = appName;
    }

    /* (non-Javadoc)
     * @see com.melnebex.util.security.auth.IUserManager#checkPermission(java.lang.String, java.lang.String)
     */
    @Override
    public void checkPermission(String ticket, String action) throws SecurityException {
        // Checks run only with a security manager installed and a non-null action. Otherwise every
        // call returns without checking, whatever the ticket.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null && action != null) {
            if (ticket == null) {
                throw new SecurityException("Missing ticket for privileged action");
            }
            // Throws SecurityException if the ticket is malformed, unknown or logged out.
            Subject callerSubject = getSubject(ticket);
            // Construct a SimplePermission to be tested
            Permission permission = new SimplePermission(action);
            // The caller's context is combined with the Subject's principals. The permission must
            // then be granted both to the calling code and to those principals.
            AccessControlContext acc = AccessController.getContext();
            // Merge in the permissions of the JAAS-authenticated Subject
            acc = new AccessControlContext(acc, new SubjectDomainCombiner(callerSubject));
            // Test against merged context
            acc.checkPermission(permission);
        }
    }

    /**
     * @param set containing each principal and all its members
     * @param group the group whose members are added
     * @param recursionDepth to break out when circular member lists are present
     */
    private void addMembersToSet(Set set, Group group, int recursionDepth) {
        // Depth counts nested groups. Past 100 levels a branch is dropped without notice, so a
        // deep but non-circular hierarchy also loses its lowest members.
        if (recursionDepth > 100) {
            // Give up on this branch to guard against circular membership
            return;
        }
        for (Enumeration members = group.members();
        members.hasMoreElements(); ) {
            Object member = members.nextElement();
            // Nested groups are expanded before the group itself is added; the Set keeps each
            // repeated member once.
            if (member instanceof Group) {
                addMembersToSet(set, (Group) member, recursionDepth + 1);
            }
            set.add(member);
        }
    }

    /* (non-Javadoc)
     * @see com.melnebex.util.security.auth.IUserManager#getPermittedActions(java.lang.String)
     */
    @Override
    public String[] getPermittedActions(String ticket) throws SecurityException {

        // Prepare set of permissions to be returned by enumerating
        // the permissions the policy grants to the subject's principals.
        Policy policy = Policy.getPolicy();
        Subject userSubject = getSubject(ticket);
        // Construct the set of principals to be enumerated
        // TO_DO This does not handle multiple Subject instances
        // and there are probably OS-specific duplicates that should be eliminated
        // with an equals() method.
        Set principalSet = userSubject.getPrincipals();
        // Iterate, adding each group's members to set.
        Set principalsToLookup = new HashSet();
        // The direct principals are kept alongside the members expanded from their groups.
        principalsToLookup.addAll(principalSet);
        for (Iterator i = principalSet.iterator();
        i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Group) {
                addMembersToSet(principalsToLookup, (Group) o, 0);
            }
        }
        // Create a ProtectionDomain for all non-specified attributes
        Principal[] principals =
            (Principal[]) principalsToLookup.toArray(
                new Principal[principalsToLookup.size()]);
        ProtectionDomain protectionDomain = getClass().getProtectionDomain();

        // Reuses this class's code source and static permissions, adding the collected principals
        // so the policy includes principal-based grants.
        ProtectionDomain pd =
            new ProtectionDomain(
                protectionDomain.getCodeSource(),
                protectionDomain.getPermissions(),
                getClass().getClassLoader(),
                principals);
        // Compute union of ICameronPermission targets granted
        // to these principals
        Set actSet = new HashSet();
        PermissionCollection pc = policy.getPermissions(pd);
        for (Enumeration permissions = pc.elements();
        permissions.hasMoreElements(); ) {
            Permission permission = (Permission) permissions.nextElement();
            // Only ICameronPermission grants, resolved or unresolved, add targets; a target
            // granted to several principals appears once.
            if (JaasUtils.isCameronPermission(permission)) {
                actSet.add(JaasUtils.getPermissionTarget(permission));
            }
        }
        // Compose result array from actSet of actions
        String permittedActions[] = new String[actSet.size()];
        actSet.toArray(permittedActions);
        return permittedActions;
    }

    /**
     * Retrieves the Subject associated with a valid ticket.
     *
     * @param ticket a String received from a login call.
     * @return the associated Subject.
     * @throws SecurityException on invalid ticket.
     */
    private Subject getSubject(String ticket)
        throws SecurityException {
        try {
            // A ticket has the form token_index, e.g. "-123_4" gives token -123 and index 4. With
            // no delimiter, substring(0, -1) throws. Every parse, range or lookup failure becomes
            // the same SecurityException below.
            int posn = ticket.indexOf(TICKET_INDEX_DELIMITER);
            String indexString = ticket.substring(posn+1);
            String tokenString = ticket.substring(0,posn);
            int index = Integer.parseInt(indexString);
            long token = Long.parseLong(tokenString);
            Subject callerSubject =
                (Subject) subjects.get(index);
            Long expected = (Long) tokens.get(index);
            // A null slot means that ticket was logged out. The token check rejects a valid index
            // paired with the wrong random value.
            if (callerSubject == null || expected == null
                || token != expected.longValue()) {
                throw new SecurityException();
            }
            return callerSubject;
        } catch (Exception e) {
            logger.info( "Invalid ticket "
                + ticket
                + " - "
                + e );
            throw new SecurityException( "Invalid ticket "
                + ticket );
        }
    }

    /* (non-Javadoc)
     * @see com.melnebex.util.security.auth.IUserManager#getUserName(java.lang.String)
     */
    @Override
    public String getUserName(String ticket) throws SecurityException {

        // A null ticket returns null rather than throwing.
        String userName = null;
        if (ticket != null) {
            Subject callerSubject =
                getSubject(ticket);

            // SimpleUserPrincipal names are preferred, and any principal is used only if there is
            // none. Only the first in iteration order is returned, or null if the Subject has no
            // principals.
            Set principals =
                callerSubject.getPrincipals(SimpleUserPrincipal.class);

            if (principals.size() == 0) {
                principals = callerSubject.getPrincipals();
            }

            for (Iterator i = principals.iterator();
                i.hasNext(); ) {
                Principal principal = (Principal) i.next();
                userName = principal.getName();
                // TO_DO Process all before break.
                break;
            }
        }
        return userName;
    }

    /* (non-Javadoc)
     * @see com.melnebex.util.security.auth.IUserManager#login(java.lang.String, java.lang.String)
     */
    @Override
    public String login(String userName, String password)
        throws LoginException {
        Subject loginSubject;
        ParameterizedCallbackHandler handler =
            new ParameterizedCallbackHandler(userName, password);
        // appName selects the JAAS configuration entry; a missing entry can throw LoginException
        // here.
        LoginContext lc = new LoginContext(appName, handler);
        // If authentication fails, a LoginException is thrown
        lc.login();
        logger.info( "login succeeded - "
            + userName );

        // The LoginContext is not logged out here, so that the Subject stays
        // available to checkPermission
        loginSubject = lc.getSubject();

        // Every successful login gets a new slot, even for a user who is already logged in.
        return registerSubject(loginSubject);
    }

    /* (non-Javadoc)
     * @see com.melnebex.util.security.auth.IUserManager#logout(java.lang.String)
     */
    @Override
    public synchronized void logout(String ticket) {
        // Parses the same token_index form as getSubject. A malformed, unknown or mismatched
        // ticket is ignored.
        try {
            int posn = ticket.indexOf(TICKET_INDEX_DELIMITER);
            String indexString = ticket.substring(posn+1);
            int index = Integer.parseInt(indexString);
            long token = Long.parseLong(ticket.substring(0,posn));
            Long expected = (Long) tokens.get(index);
            if (expected != null && token == expected.longValue()) {
                // Slots are nulled, not removed, so the indexes in tickets already issued keep
                // pointing at the same entries.
                subjects.set(index, null);
                tokens.set(index, null);
            }
        } catch (Exception e) {
            // An invalid ticket is ignored
        }
    }

    /**
     * Registers a newly created Subject and generates a ticket.
     *
     * @param subject the Subject to register.
     * @return a ticket (session handle) for the given Subject.
     */
    private synchronized String registerSubject(Subject subject) {
        // The index is read before appending so it equals the new entry's position. Both lists
        // must always be appended together to stay aligned.
        int index = subjects.size();
        // The token may be negative, so a ticket can start with '-'. A long's decimal form never
        // contains the delimiter.
        long token = tokenRandom.nextLong();
        subjects.add(subject);
        tokens.add(new Long(token));
        // The ticket has the form "i_j", where i is a random value issued
        // for the subject and j is its index in the subjects list
        StringBuffer ticket = new StringBuffer()
            .append( token )
            .append( TICKET_INDEX_DELIMITER )
            .append( index );
         // For example, token -7 stored at index 3 gives "-7_3".
         return ticket.toString();
    }

}
