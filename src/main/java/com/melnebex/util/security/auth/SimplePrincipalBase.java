package com.melnebex.util.security.auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * Base of the simple principals: a serializable Principal holding a name.
 * Two principals are equal when they are of the same class and have the
 * same name, so a user and a group of one name stay distinct.
 */
public class SimplePrincipalBase implements Principal, Serializable {

    private String name;

    /**
     * @param name the name of the principal
     */
    public SimplePrincipalBase( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals( Object o ) {
        if ( o == null || o.getClass() != getClass() ) {
            return false;
        }
        return name.equals( ((SimplePrincipalBase) o).name );
    }

    public int hashCode() {
        return getClass().getName().hashCode() * 31 + name.hashCode();
    }

    public String toString() {
        return name;
    }
}
