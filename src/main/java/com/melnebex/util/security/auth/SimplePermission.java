package com.melnebex.util.security.auth;

import java.security.BasicPermission;

/**
 * A permission whose target is an arbitrary Java string, marked as
 * an {@link ICameronPermission}.
 */
public class SimplePermission
        extends BasicPermission
        implements ICameronPermission {

    public SimplePermission( String name ) {
        // BasicPermission throws for a null or empty name, so an empty action fails here.
        super( name );
    }
}
