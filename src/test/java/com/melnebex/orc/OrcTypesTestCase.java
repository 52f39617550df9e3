/*
 * Checks that doubles round-trip through the ORC scientific-notation format and that plain integer
 * strings also parse as doubles.
 */
package com.melnebex.orc;

import junit.framework.TestCase;

/**
 * <code>OrcTypes</code> test cases.
 */
public class OrcTypesTestCase
    extends TestCase {

    public static final double DELTA = 1e-9;

	public void testDouble() {
		assertEquals("1.0000000000000000E00", OrcTypes.toOrc(1d));
		assertEquals(OrcTypes.toDouble("1.0000000000000000E00"), 1d, DELTA);

		assertEquals("1.2690000000000000E03", OrcTypes.toOrc(1269d));
		assertEquals(OrcTypes.toDouble("1.2690000000000000E03"), 1269d, DELTA);

		assertEquals("-1.0000000000000000E00", OrcTypes.toOrc(-1d));
		assertEquals(OrcTypes.toDouble("-1.0000000000000000E00"), -1d, DELTA);

		assertEquals("2.0000000000000000E-01", OrcTypes.toOrc(0.2d));
		assertEquals(OrcTypes.toDouble("2.0000000000000000E-01"), 0.2d, DELTA);

		// Whole-number strings are taken by the integer parse path before the decimal format is
		// tried.
		assertEquals(OrcTypes.toDouble("2"), 2d, DELTA);
		assertEquals(OrcTypes.toDouble("1692"), 1692d, DELTA);
	}

}
