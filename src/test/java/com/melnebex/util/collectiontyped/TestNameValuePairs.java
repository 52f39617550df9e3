/*
 * Checks NameValuePairs with string names. Setting a value replaces the previous one, a null value
 * makes the name read as null, and a clone keeps its own values after the original changes. Any
 * exception fails the test with its message.
 */
package com.melnebex.util.collectiontyped;

import junit.framework.TestCase;

public class TestNameValuePairs extends TestCase {

	private NameValuePairs nvs = null;
	
	protected void setUp() throws Exception {
		super.setUp();
		nvs = new NameValuePairs();
	}

	protected void tearDown() throws Exception {
		nvs = null;
		super.tearDown();
	}

	public void testAddRemove() {
		try {
			assertNull(nvs.getValue("guest"));
			nvs.setValue( "guest", "was here" );
			assertEquals("was here", nvs.getValue("guest"));
			nvs.setValue( "guest", "there now" );
			assertEquals("there now", nvs.getValue("guest"));
			// Setting null must make the name read as null again.
			nvs.setValue( "guest", null );
			assertNull(nvs.getValue("guest"));
		} catch ( Exception expectedException ) {
			expectedException.printStackTrace();
			assertTrue( "Unexpected exception " + expectedException, false );
		}
	}
	
	public void testClone() {
		try {
			final int count = 100;
			for (int i=0; i<count; i++) {
				nvs.setValue( Integer.toString( i ), new Integer(i));
			}
			for (int i=0; i<count; i++) {
				assertEquals(new Integer(i), (Integer) nvs.getValue(Integer.toString(i)));
			}
			NameValuePairs copy = (NameValuePairs) nvs.clone();
			Object value = nvs.getValue("1");
			assertEquals( new Integer(1), value );
			// Replacing a value in the original after cloning must not reach the copy, which still
			// holds 1.
			nvs.setValue("1", "Replaced");
			assertEquals( "Replaced", nvs.getValue("1") );
			assertEquals( new Integer(1), copy.getValue("1") );
		} catch ( Exception expectedException ) {
			expectedException.printStackTrace();
			assertTrue( "Unexpected exception " + expectedException, false );
		}
	}


}
