package com.melnebex.util.security.auth;

/**
 * SimpleGroupPrincipal is a Principal used to hold groups in Subjects.
 * See {@link com.melnebex.util.security.auth.SimpleUserPrincipal}
 * for the corresponding user principal.
 * 
 */
public class SimpleGroupPrincipal extends SimplePrincipalBase {
    /**
     * All behaviour comes from SimplePrincipalBase; the name identifies the group.
     */
    public SimpleGroupPrincipal(String name) {
        super(name);
    }
}
