/*
 * Loads a JAAS configuration from web/etc/jaas-login.conf through the JavaLoginConfig type, then
 * logs in twice under its CameronFIX entry. The first login uses good credentials and the second
 * uses a wrong password.
 */
package com.melnebex.util.security.auth;

import java.io.File;
import java.security.URIParameter;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import junit.framework.TestCase;

/**
 * Logs in through the CameronFIX entry of web/etc/jaas-login.conf, as TestXmlLogin does.
 */
public class XmlLoginModuleTestCase extends TestCase {

    public void testLogin() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // directory.
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(new File("web/etc/jaas-login.conf").toURI()));
        LoginContext lc = new LoginContext("CameronFIX", null, new ParameterizedCallbackHandler("user1", "pw1"), config);
        lc.login();
        // A successful login leaves a SimpleUserPrincipal with the user's name in the subject.
        assertTrue(lc.getSubject().getPrincipals().contains(new SimpleUserPrincipal("user1")));
        lc = new LoginContext("CameronFIX", null, new ParameterizedCallbackHandler("user2", "wrong"), config);
        try {
            lc.login();
            fail("wrong password accepted");
        } catch (FailedLoginException e) {
            assertEquals("Password Incorrect", e.getMessage());
        }
    }
}
