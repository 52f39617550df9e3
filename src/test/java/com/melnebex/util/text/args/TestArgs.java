/*
 * Checks that Args stores each dash-prefixed flag with the following argument as its value, and
 * records nothing when no argument begins with a dash.
 */
package com.melnebex.util.text.args;

import junit.framework.TestCase;

/**
 *  Test the args.
 *
 * @see          Args
 */
public class TestArgs extends TestCase {
	private Args args = null;

	public TestArgs(String name) {
		super(name);
	}

	public void testArgs() {
		try {
			String[] argv =
				new String[] { "-key1", "value1", "-key2", "value2" };
			args = new Args(argv);
			assertEquals(2, args.size());
			assertEquals("value1", (Object) args.get("key1"));
			assertEquals("value2", (Object) args.get("key2"));

			String[] argv2 =
				new String[] { "key1", "value1", "key2", "value2" };
			// No argument starts with a dash, so all four are ignored.
			args = new Args(argv2);
			assertEquals(0, args.size());
		} catch (Exception e) {
			assertTrue("Unexpected exception " + e, false);
		}
	}
}
