/*
 * Creates an RSA keystore with the JDK's keytool, runs ShowPublicKey on it with System.out
 * redirected into a buffer, and checks the start of what it printed.
 */
package com.melnebex.util.security;

import com.melnebex.util.text.args.Args;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Shows the public key of a keystore made with keytool.
 */
public class ShowPublicKeyTestCase extends TestCase
{
    public void testShowPublicKey() throws Exception
    {
        File keystore = File.createTempFile( "test", ".jks" );
        // Only the name is kept, so that keytool creates the keystore itself rather than opening
        // the empty file createTempFile left.
        keystore.delete();
        String keytool = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder( new String[] { keytool, "-genkeypair", "-keystore", keystore.getPath(),
            "-storepass", "changeit", "-keypass", "changeit", "-alias", "mykey", "-keyalg", "RSA",
            "-dname", "CN=Test" } ).start();
        // An exit status other than 0 means keytool made no key, and the rest of the test would
        // fail less clearly.
        assertEquals( 0, process.waitFor() );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut( new PrintStream( bytes ) );
        try {
            new ShowPublicKey( new Args( new String[] { "-keystore", keystore.getPath(),
                "-storepasswd", "changeit", "-alias", "mykey" } ) );
        }
        finally {
            // Restoring in finally keeps later tests on the real System.out even if ShowPublicKey
            // throws.
            System.setOut( out );
            keystore.delete();
        }
        // The expected text uses the platform line separator because the output is written line by
        // line to a PrintStream.
        String lineSeparator = System.getProperty( "line.separator" );
        assertTrue( bytes.toString().startsWith( "Algorithm: RSA" + lineSeparator + "Format: X.509"
            + lineSeparator + "Public key:" + lineSeparator + "MII" ) );
    }
}
