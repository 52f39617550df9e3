package com.melnebex.util.security.auth;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that has members, replacing java.security.acl.Group, which
 * Java 14 removed. JaasUserManager expands the members of any principal of
 * this type.
 */
public interface Group extends Principal {

    /**
     * @return the members of this group, which may themselves be groups
     */
    public Enumeration members();
}
