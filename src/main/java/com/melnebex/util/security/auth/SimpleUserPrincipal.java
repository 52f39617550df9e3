package com.melnebex.util.security.auth;

/**
 * SimpleUserPrincipal is a Principal used to hold users in Subjects.
 * 
 */
public class SimpleUserPrincipal extends SimplePrincipalBase {

    /**
     * Creates a new <code>SimpleUserPrincipal</code> instance.
     *
     * @param name the name of the user
     */
    public SimpleUserPrincipal( String name ) {
        // JaasUserManager.getUserName prefers principals of this class when naming a Subject's
        // user.
        super( name );
    }
}
