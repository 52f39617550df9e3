package com.melnebex.util.security.auth;

import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Test program that logs in two users given on the command line
 * (user1 password1 user2 password2) and prints their principals
 * and permissions.
 * 
 */
public class TestXmlLogin {
    public TestXmlLogin(String[] args) {
        // Needs at least four arguments. With fewer, this throws before the second login, or
        // before any login if there are fewer than two.
        login(args[0],args[1]);
        login(args[2],args[3]);
    }
    public LoginContext login(String userName, String password) {
        // obtain a LoginContext, needed for authentication. Tell it
        // to use the LoginModule implementation specified by the
        // entry named "CameronFIX" in the JAAS login configuration
        // and to also use the specified CallbackHandler.
        LoginContext lc = null;
        try {
            // The configuration entry name is fixed. If the context cannot be created, the program
            // exits with status -1.
            lc = new LoginContext("CameronFIX", new ParameterizedCallbackHandler(userName, password));
        } catch (LoginException le) {
            System.err.println("Cannot create LoginContext. "
                    + le.getMessage());
            System.exit(-1);
        } catch (SecurityException se) {
            System.err.println("Cannot create LoginContext. "
                    + se.getMessage());
            System.exit(-1);
        }

        // A failed authentication is only reported and the context is still returned, unlike a
        // creation failure, which exits.
        try {
            // attempt authentication
            lc.login();
            // if we return with no exception, authentication succeeded
            System.out.println("Authentication succeeded!");

            // Access the authenticated subject's associated Principals
            Subject subject = lc.getSubject();
            Iterator principalIterator = subject.getPrincipals().iterator();
            System.out.println("Authenticated user has the following Principals:");
            while (principalIterator.hasNext()) {
                Principal principal = (Principal) principalIterator.next();
                System.out.println("\t" + principal.toString());
            }

            System.out.println("User has " + subject.getPublicCredentials().size()
                    + " Public Credential(s)");


            // Build a ProtectionDomain for just this subject
            Set principalSet = subject.getPrincipals();
            // Unlike JaasUserManager, group members are not expanded, so only the Subject's direct
            // principals are looked up in the policy.
            Principal[] principals = (Principal[])
            principalSet.toArray(new Principal[principalSet.size()]);
            ProtectionDomain protectionDomain = getClass().getProtectionDomain();
            ProtectionDomain pd = new ProtectionDomain(
                    protectionDomain.getCodeSource(),
                    protectionDomain.getPermissions(),
                    getClass().getClassLoader(),
                    principals);
            // Get the permission list for this Principal subject from the
            // policy and print out each permission.
            Enumeration permissions = Policy.getPolicy().getPermissions(pd).elements();
            while (permissions.hasMoreElements()) {
                Permission p = (Permission)permissions.nextElement();
                System.out.println(p.toString());
                // The returned target is discarded.
                JaasUtils.getPermissionTarget(p);
            }
        } catch (LoginException le) {
            System.err.println("Authentication failed:");
            System.err.println("  " + le.getMessage());
        }
        // The context is returned still logged in; nothing here logs it out.
        return lc;
    }
    public static void main(String[] args) {
        new TestXmlLogin(args);
    }
}
