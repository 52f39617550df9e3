/*
 * Loads the keystore file named by the keystore argument with the storepasswd password, takes the
 * certificate stored under alias, and prints its public key's algorithm, encoding format and base
 * 64 encoded bytes. main prints usage and exits when there are no arguments; otherwise the
 * constructor does all the work.
 */
package com.melnebex.util.security;

import com.melnebex.util.text.args.Args;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Base64;

/**
 * ShowPublicKey has one purpose: to display in base 64 a public key
 * stored in a Java keystore file.
 * 
 */
public class ShowPublicKey
{
    private static String toString( byte[] byteAry )
    {
        // Lines of 76 characters, each full line ended by the line separator, as
        // sun.misc.BASE64Encoder wrote them.
        String lineSeparator = System.lineSeparator();
        String encoded = Base64.getMimeEncoder( 76, lineSeparator.getBytes() ).encodeToString( byteAry );
        // Each 57 input bytes encode to exactly 76 characters, and the MIME encoder puts
        // separators only between lines, so a multiple of 57 bytes gets its last separator added
        // here; for example, 114 bytes give two full lines and two separators. Empty input stays
        // empty.
        if( byteAry.length > 0 && byteAry.length % 57 == 0 )
            encoded += lineSeparator;
        return encoded;
    }

    private static void usage( String msg )
    {
        if( msg != null ) {
            System.out.println();
            System.out.println( msg );
            System.out.println();
        }
        System.out.println( "Displays a public key in base 64." );
        System.out.println( "The key is retrieved from the given keystore" );
        System.out.println( "using the given alias." );
        System.out.println();
        System.out.println( "Arguments (all are required):" );
        System.out.println( "    -keystore <filename>" );
        System.out.println( "    -storepasswd <password>" );
        System.out.println( "    -alias <name>" );
        // Exits the JVM, so main never reaches the constructor after printing usage.
        System.exit( 0 );
   }

    public ShowPublicKey( Args args )
        throws Exception
    {
        String keyStoreName = args.getArg( "keystore" );
        String keyStorePass = args.getArg( "storepasswd" );
        String keyStoreAlias = args.getArg( "alias" );
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// The stream is closed once load returns or throws.
		try( FileInputStream fis = new FileInputStream( keyStoreName ) ) {
			ks.load( fis, keyStorePass.toCharArray() );
		}
		// getCertificate returns null for an unknown alias, so the next line would then throw a
		// NullPointerException.
		Certificate cert = ks.getCertificate( keyStoreAlias );
		PublicKey key = cert.getPublicKey();
		System.out.println( "Algorithm: " + key.getAlgorithm() );
		System.out.println( "Format: " + key.getFormat() );
		System.out.println( "Public key:" );
		System.out.println( toString( key.getEncoded() ) );
    }

    public static void main( String[] args )
        throws Exception
    {
        if( args.length == 0 ) {
            usage( null );
        }
        new ShowPublicKey( new Args( args ) );
    }
}
