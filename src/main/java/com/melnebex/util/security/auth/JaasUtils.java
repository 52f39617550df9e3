package com.melnebex.util.security.auth;

import java.security.Permission;
import java.security.UnresolvedPermission;
import java.util.StringTokenizer;

/**
 * Utility methods for dealing with Java 2 security.
 * 
 */
public class JaasUtils {

    /**
     * Returns either the name of java.security.Permission p,
     * or the target of java.security.UnresolvedPermission p.
     */
    public static String getPermissionTarget(Permission p) {
        String permissionString;
        if (p instanceof UnresolvedPermission) {
            // The string form of an UnresolvedPermission is
            // "(unresolved type name actions)"; its name is the type.
            StringTokenizer st = new StringTokenizer( p.toString() );
            // The token to get is the third
            st.nextToken();
            st.nextToken();
            // A target containing spaces yields only its first word.
            permissionString = st.nextToken();
        } else {
            permissionString = p.getName();
        }
        return permissionString;
    }

    /**
     * Tests whether Permission p is, or resolves to, an implementation of
     * com.melnebex.util.security.auth.ICameronPermission.
     */
    public static boolean isCameronPermission(Permission p) {
        boolean cameronPermissionRequested = false;
        if (p instanceof UnresolvedPermission) {
            try {
                // For an unresolved permission, getName() gives the class name of the permission
                // type, which is loaded to test its type.
                String name = p.getName();

                Object dummy = null;

                // A permission class that cannot be found from here counts as not a Cameron
                // permission.
                Class resolvedClass = Class.forName(name);
                cameronPermissionRequested =
                    ICameronPermission.class.isAssignableFrom(resolvedClass);

            } catch (ClassNotFoundException ex) {
                // An unknown permission class is not a Cameron permission
            }
        } else {
            cameronPermissionRequested = p instanceof ICameronPermission;
        }
        return cameronPermissionRequested;
    }

}
