/*
 * Exercises URLString's string parser against well-formed and malformed //host:port/name inputs.
 * Tests that expect success fail through their catch block on any Exception, and tests that expect
 * failure pass on any Exception. JUnit's assertion failure is an Error, not an Exception, so the
 * assertTrue(false) inside each try escapes the catch and still fails the test.
 */
package com.melnebex.util.rmi;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.net.InetAddress;
import java.rmi.registry.Registry;

import junit.framework.TestCase;

public class URLStringTestCase extends TestCase {
    /**
     * Logger for this class
     */
    private ILogger logger = LoggerManager.getLogger(class$("com.melnebex.util.rmi.URLStringTestCase"));

    public URLStringTestCase(String name) {
        super(name);
        if (logger.isDebugEnabled())
            logger.debug("<init>() called");
    }

    /*
     * Class under test for void URLString(String)
     */
    public void testURLString() {
        if (logger.isDebugEnabled())
            logger.debug("testURLString() called");
        try {
            // The parser finds "//" at 0, the colon at 11 and the next slash at 16, giving host
            // "localhost", port "1100" and name "buy".
            URLString urlString = new URLString("//localhost:1100/buy");
            assertTrue(urlString.getAddress().getHostName().equals("localhost"));
            assertTrue(urlString.getPort() == 1100);
            assertTrue(urlString.getName().equals("buy"));
        } catch (Exception e) {
            logger.error("Error in testURLString", e);
            assertTrue(false); // shouldn't fail
        }
    }

    public void testNoHostname() {
        if (logger.isDebugEnabled())
            logger.debug("testNoHostname() called");
        try {
            URLString urlString = new URLString("//:1099/buy");
            // An empty hostname between "//" and the colon resolves through
            // InetAddress.getLocalHost.
            assertTrue(urlString.getAddress().equals(InetAddress.getLocalHost())); // hostname = local host
            assertTrue(urlString.getPort() == Registry.REGISTRY_PORT);
            assertTrue(urlString.getName().equals("buy"));
        } catch (Exception e) {
            logger.error("Error in testNoHostname", e);
            assertTrue(false); // shouldn't fail
        }
    }

    public void testNoHostnameSeparator() {
        if (logger.isDebugEnabled())
            logger.debug("testNoHostnameSeparator() called");
        try {
            // indexOf("//") returns -1 here, which is not 0, so the constructor throws
            // MalformedURLException.
            new URLString("localhost:1099/buy");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    public void testNoHostnamePortSeparator() {
        if (logger.isDebugEnabled())
            logger.debug("testNoHostnamePortSeparator() called");
        try {
            // No colon follows the "//", so the search for the host-port separator returns -1.
            new URLString("//localhost1099/buy");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    public void testNoPortNameSeparator() {
        if (logger.isDebugEnabled())
            logger.debug("testNoPortNameSeparator() called");
        try {
            // After the colon at 11 there is no slash, so the port-name separator is missing.
            new URLString("//localhost:1099buy");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    public void testUnknownHostname() {
        if (logger.isDebugEnabled())
            logger.debug("testUnknownHostname() called");
        try {
            // Relies on this name not resolving in the test environment, so that
            // InetAddress.getByName throws UnknownHostException.
            new URLString("//erroneoushostname:1099/buy");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    public void testNoPort() {
        if (logger.isDebugEnabled())
            logger.debug("testNoPort() called");
        try {
            URLString urlString = new URLString("//localhost:/buy");
            // An empty port substring falls back to Registry.REGISTRY_PORT, which is 1099.
            assertTrue(urlString.getPort() == Registry.REGISTRY_PORT);
        } catch (Exception e) {
            logger.error("Error in testNoPort", e);
            assertTrue(false); // shouldn't fail
        }
    }

    public void testBadPort() {
        if (logger.isDebugEnabled())
            logger.debug("testBadPort() called");
        try {
            // Integer.parseInt rejects "12 20", and the constructor rethrows that as
            // MalformedURLException.
            new URLString("//localhost:12 20/buy");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    public void testNoName() {
        if (logger.isDebugEnabled())
            logger.debug("testNoName() called");
        try {
            // The substring after the port-name separator is empty, which the constructor rejects.
            new URLString("//localhost:1099/");
            assertTrue(false); // should fail
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    /*
     * Resolves a class by name.
     */
    static Class class$(String file) {
        // Wraps ClassNotFoundException in NoClassDefFoundError so the logger field initializer
        // needs no checked-exception handling.
        try {
            return Class.forName(file);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
