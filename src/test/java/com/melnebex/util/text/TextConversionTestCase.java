package com.melnebex.util.text;

import junit.framework.TestCase;

/**
 * Test case to test the functionality of the TextConversion class.
 *
 */
public class TextConversionTestCase extends TestCase {
	
	/**
	 * Create an instance of this test case.
	 * @param name The name of the test case.
	 */
	public TextConversionTestCase(String name){
		super(name);
	}
	
	/**
	 * Test for the error and exception cases.
	 */
	public void testCapitalization() {
		try {
			assertNull(TextConversion.capitalize(null));
			assertEquals("", TextConversion.capitalize(""));
			assertEquals("A", TextConversion.capitalize("a"));
			assertEquals("1234", TextConversion.capitalize("1234"));
			assertEquals("@#$", TextConversion.capitalize("@#$"));
			assertEquals("Cat", TextConversion.capitalize("cat"));
			assertEquals("A", TextConversion.capitalize("A"));
		}catch(Exception unexpected) {
			assertTrue("Unexpected exception "+unexpected,false);
		}
	}

	
	/**
	 * Test for the error and exception cases.
	 */
	public void testReplaceAll() {
		try {
			assertNull(TextConversion.replaceAll(null,null,null));
			assertEquals(" was here and  was there"
					,TextConversion.replaceAll("john was here and john was there","john",null));
			assertEquals("alison was here and alison was there"
					,TextConversion.replaceAll("john was here and john was there","john","alison"));
			String text = "john was here and john was there";
			assertEquals(text
					,TextConversion.replaceAll(text,null,"alison"));
		}catch(Exception unexpected) {
			assertTrue("Unexpected exception "+unexpected,false);
		}
	}

	/**
	 * A replacement that contains the searched text is not searched again.
	 */
	public void testReplaceAllWhenReplacementContainsFind() throws Exception {
		final String[] result = new String[1];
		Thread thread = new Thread() { public void run() { result[0] = TextConversion.replaceAll("a-b-c", "-", "--"); } };
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		assertFalse("replaceAll did not return", thread.isAlive());
		assertEquals("a--b--c", result[0]);
	}
}
