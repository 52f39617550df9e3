/*
 * Round-trips a TagStringPairs holding tags 1 to 3 through Java object serialization in memory,
 * checking that writeExternal and readExternal restore each value by tag and that an unused tag
 * still reads as null.
 */
package com.melnebex.util.collectiontyped;

import com.melnebex.util.data.TagStringPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.TestCase;

public class TagStringPairsTestCase
    extends TestCase
{
	public void testSerialization()
	    throws IOException, ClassNotFoundException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream    oout = new ObjectOutputStream( bout );


		TagStringPairs pairs = new TagStringPairs();
		
		pairs.add( new TagStringPair( 1, "one" ) );
		pairs.add( new TagStringPair( 2, "two" ) );
		pairs.add( new TagStringPair( 3, "three" ) );

		oout.writeObject( pairs );

		// Closing flushes the stream, so the byte array holds the whole object before it is read
		// back.
		oout.close(); oout = null;

		byte[]                bytes = bout.toByteArray();
		assertTrue( bytes.length > 0 );

		ObjectInputStream     oin = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
		Object     deserialized   = oin.readObject();

		assertNotNull( deserialized );
		assertTrue( deserialized instanceof TagStringPairs );
		
		TagStringPairs          tsps = (TagStringPairs) deserialized;
		
		assertEquals( "one", tsps.getValue( 1 ) );
		assertEquals( "two", tsps.getValue( 2 ) );
		assertEquals( "three", tsps.getValue( 3 ) );
		// Tag 4 was never added, so its lookup must give null.
		assertNull( tsps.getValue( 4 ) );
	}
}
