/*
 * Checks that segment hashing and equality depend on the slice bytes, not the array, and that
 * toString reports the fields and slice text.
 */
package com.melnebex.util.data;

import junit.framework.TestCase;

public class TestBytesSegment extends TestCase {
	private BytesSegment	bs = null;
	private BytesSegment	bs2 = null;

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		bs = new BytesSegment();
		bs2 = new BytesSegment();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		bs = null;
		super.tearDown();
	}

	public void testHashAndEquals() {
		// A fresh segment has a null buffer, so its hash is 0.
		assertEquals(0, bs.hashCode());
		byte[] buff = "john was here".getBytes();
		bs.bytes = buff;
		bs.start = 5;
		bs.length = 3;
		int hsh1 = bs.hashCode();
		assertTrue(hsh1 != 0);
		byte[] buff2 = "alison was there".getBytes();
		bs2.bytes = buff2;
		bs2.start = 7;
		bs2.length = 3;
		int hsh2 = bs2.hashCode();
		// Both slices hold the bytes of was, at offset 5 in one array and 7 in the other, so
		// hashes and equality match.
		assertEquals(hsh1, hsh2);
		assertEquals(bs, bs2);
		
		// With one buffer null the segments differ in both directions; with both null they are
		// equal despite different starts.
		bs2.bytes = null;
		assertTrue(bs2.hashCode() != hsh2);
		assertTrue( ! bs.equals(bs2));
		assertTrue( ! bs2.equals(bs));
		bs.bytes = null;
		assertEquals(bs, bs2);
	}
	
	public void testToString() {
		assertEquals("start=0 seglen=0 length=0 bytes=null", bs.toString());
		byte[] buff = "john was here".getBytes();
		bs.bytes = buff;
		bs.start = 5;
		bs.length = 3;
		assertEquals("start=5 seglen=3 length=13 bytes=was", bs.toString());
	}
}
