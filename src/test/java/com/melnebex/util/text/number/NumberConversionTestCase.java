/*
 * Unit tests for the number conversion helpers in this package, run under JUnit 3 where each
 * public method starting with "test" is one case. Most cases compare the helpers against
 * Integer.toString, Long.toString or Integer.parseInt for every value from 0 up to nLoops, and
 * expect NumberFormatException on null or empty input. Fixed-width cases cover zero-padded two and
 * three digit output. The two performance cases only print timing rates and assert nothing about
 * speed.
 */
package com.melnebex.util.text.number;

import junit.framework.TestCase;

public class NumberConversionTestCase extends TestCase {
	
	/**
	 * Upper bound, exclusive, for the round-trip loops, so each such case checks 0 through 99,999.
	 */
	long nLoops = 100000;

	public NumberConversionTestCase(String name) {
		super(name);
	}

	/**
	 * Expected output is three characters: lowercase hex right-aligned after spaces, with the byte
	 * read as unsigned, so (byte)0x80, which is -128, must print as " 80" and 10 as "  a".
	 */
	public void testPrintHex() {
		try {
			assertEquals(" ff",NumberConversion.printHex((byte)0xff));
			assertEquals(" 7f",NumberConversion.printHex((byte)127));
			assertEquals("  a",NumberConversion.printHex((byte)10));
			assertEquals(" 80",NumberConversion.printHex((byte)0x80));
		} catch (Exception ex) {
			// Any exception escaping the helper fails the case with its message, instead of being
			// reported as an error.
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testBytesToPositiveInt() {
		try {
			// If no exception occurs, the assertTrue below throws a JUnit assertion failure, which
			// is an Error and not an Exception, so the catch does not swallow it and the case
			// fails.
			NumberConversion.bytesToPositiveInt(null,0,1);
			assertTrue("Should have thrown exception",false);
		} catch (Exception ex) {
			assertTrue(ex instanceof java.lang.NumberFormatException);
		}
		try {
			NumberConversion.bytesToPositiveInt(new byte[]{},0,0);
			assertTrue("Should have thrown exception",false);
		} catch (Exception ex) {
			assertTrue(ex instanceof java.lang.NumberFormatException);
		}
		try {
			for(int i=0;i<nLoops;i++) {
				// The input is the ASCII digits of i, read from offset 0 over the whole array.
				byte[] b = Integer.toString(i).getBytes();
				assertEquals(i,NumberConversion.bytesToPositiveInt(b,0,b.length));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * The decimal point moves two places left. Whole input gains exactly two decimals, as in
	 * "12300" giving "123.00". A trailing "." is treated as whole, so "12." gives "0.12".
	 * Fractional input keeps every digit, as in "0.123" giving "0.00123".
	 */
	public void testDivideBy100() {
		try {
			assertNull(NumberConversion.divideBy100(null));
			assertEquals("",NumberConversion.divideBy100(""));
			assertEquals("123.00",NumberConversion.divideBy100("12300"));
			assertEquals("12.30",NumberConversion.divideBy100("1230"));
			assertEquals("1.23",NumberConversion.divideBy100("123"));
			assertEquals("1.23",NumberConversion.divideBy100("123."));
			assertEquals("0.12",NumberConversion.divideBy100("12"));
			assertEquals("0.12",NumberConversion.divideBy100("12."));
			assertEquals("0.123",NumberConversion.divideBy100("12.3"));
			assertEquals("0.0123",NumberConversion.divideBy100("1.23"));
			assertEquals("0.00123",NumberConversion.divideBy100("0.123"));
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * The decimal point moves two places right, padding with zeros, so "12.3" gives "1230" and
	 * "12." gives "1200". Digits past two places stay after a new point, as in "12.345" giving
	 * "1234.5".
	 */
	public void testMultiplyBy100() {
		try {
			assertNull(NumberConversion.multiplyBy100(null));
			assertEquals("",NumberConversion.multiplyBy100(""));
			assertEquals("1200",NumberConversion.multiplyBy100("12"));
			assertEquals("1200",NumberConversion.multiplyBy100("12."));
			assertEquals("1230",NumberConversion.multiplyBy100("12.3"));
			assertEquals("1234",NumberConversion.multiplyBy100("12.34"));
			assertEquals("1234.5",NumberConversion.multiplyBy100("12.345"));
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testStringToPositiveInt() {
		try {
			NumberConversion.stringToPositiveInt(null);
			assertTrue("Should have thrown exception",false);
		} catch (Exception ex) {
			assertTrue(ex instanceof java.lang.NumberFormatException);
		}
		try {
			NumberConversion.stringToPositiveInt("");
			assertTrue("Should have thrown exception",false);
		} catch (Exception ex) {
			assertTrue(ex instanceof java.lang.NumberFormatException);
		}
		try {
			for(int i=0;i<nLoops;i++) {
				assertEquals(i,NumberConversion.stringToPositiveInt(Integer.toString(i)));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * The returned bytes, decoded with the platform charset, must equal the decimal digits of i.
	 */
	public void testIntToBytes() {
		try {
			for(int i=0;i<nLoops;i++) {
				String s = Integer.toString(i);
				byte[] b = NumberConversion.intToBytes(i);
				assertEquals(s,new String(b));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testIntToString() {
		try {
			for(int i=0;i<nLoops;i++) {
				assertEquals(Integer.toString(i),NumberConversion.intToString(i));
			}
			// Only printed; no assertion covers Integer.MAX_VALUE.
			String s = NumberConversion.intToString(Integer.MAX_VALUE);
			System.out.println("Biggest int"+s);
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testLongToBytes() {
		try {
			for(long i=0;i<nLoops;i++) {
				String s = Long.toString(i);
				byte[] b = NumberConversion.longToBytes(i);
				assertEquals(s,new String(b));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testLongToString() {
		try {
			for(long i=0;i<nLoops;i++) {
				assertEquals(Long.toString(i),NumberConversion.longToString(i));
			}
			// As with the int case, Long.MAX_VALUE is printed, not asserted.
			String s = NumberConversion.longToString(Long.MAX_VALUE);
			System.out.println("Biggest ong"+s);
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * Every value from 0 to 99 must become exactly two digit bytes, so 7 is expected as "07".
	 */
	public void testPostiveIntTo2Bytes() {
		try {
			for(int i=0;i<100;i++) {
				String s = Integer.toString(i);
				if(i<10) {
					s = "0"+s;
				}
				byte[] b = NumberConversion.positiveIntTo2Bytes(i);
				byte[] e = s.getBytes();
				for(int j=0;j<b.length;j++) {
					assertEquals(e[j],b[j]);
				}
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * Padding to three digits: 7 is expected as "007", 42 as "042", 999 as "999".
	 */
	public void testPostiveIntTo3Bytes() {
		try {
			for(int i=0;i<1000;i++) {
				String s = Integer.toString(i);
				if(i<10) {
					s = "00"+s;
				} else if(i<100) {
					s = "0"+s;
				}
				byte[] b = NumberConversion.positiveIntTo3Bytes(i);
				byte[] e = s.getBytes();
				for(int j=0;j<b.length;j++) {
					assertEquals(e[j],b[j]);
				}
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testPostiveIntTo2Chars() {
		try {
			for(int i=0;i<100;i++) {
				String s = Integer.toString(i);
				if(i<10) {
					s = "0"+s;
				}
				assertEquals(s,NumberConversion.positiveIntTo2Chars(i));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	public void testPostiveIntTo3Chars() {
		try {
			for(int i=0;i<1000;i++) {
				String s = Integer.toString(i);
				if(i<10) {
					s = "00"+s;
				} else if(i<100) {
					s = "0"+s;
				}
				assertEquals(s,NumberConversion.positiveIntTo3Chars(i));
			}
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * Each loop runs numberToTry calls, and the rate is calls * 1000 / elapsed milliseconds. For
	 * example, 1,000,000 calls in 250 ms gives 4,000,000 per second. When elapsed is 0 the rate
	 * stays 1, so the ratio below never divides by zero. That ratio is integer division, so a
	 * speedup of 3.5 prints as 3.
	 */
	public void testIntToStringPerformance() {
		final long numberToTry = 1000000;

		try {
			long oldRate = 1;
			long newRate = 1;
			System.out.println();
			System.out.println("testIntToStringPerformance");
			long startTime = System.currentTimeMillis();
			for(int i=0;i<numberToTry;i++) {
				Integer.toString(123);
			}
			long ellapsedTime = System.currentTimeMillis()-startTime;
			if(ellapsedTime > 0) {
				oldRate = numberToTry*1000/ellapsedTime;
				System.out.println("Old: "+oldRate+" per second");
			}
			startTime = System.currentTimeMillis();
			for(int i=0;i<numberToTry;i++) {
				NumberConversion.intToString(123);
			}
			ellapsedTime = System.currentTimeMillis()-startTime;
			if(ellapsedTime > 0) {
				newRate = numberToTry*1000/ellapsedTime;
				System.out.println("New: "+newRate+" per second");
			}
			System.out.println("New versus old ratio = "+(newRate/oldRate));
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

	/**
	 * Same timing scheme as the int-to-string case, comparing Integer.parseInt with
	 * stringToPositiveInt on "99".
	 */
	public void testStringToPositiveIntPerformance() {
		final long numberToTry = 1000000;

		try {
			long oldRate = 1;
			long newRate = 1;
			System.out.println();
			System.out.println("testStringToPositiveIntPerformance");
			String s = Integer.toString(99);
			long startTime = System.currentTimeMillis();
			for(int i=0;i<numberToTry;i++) {
				Integer.parseInt(s);
			}
			long ellapsedTime = System.currentTimeMillis()-startTime;
			if(ellapsedTime > 0) {
				oldRate = numberToTry*1000/ellapsedTime;
				System.out.println("Old: "+oldRate+" per second");
			}
			startTime = System.currentTimeMillis();
			for(int i=0;i<numberToTry;i++) {
				NumberConversion.stringToPositiveInt(s);
			}
			ellapsedTime = System.currentTimeMillis()-startTime;
			if(ellapsedTime > 0) {
				newRate = numberToTry*1000/ellapsedTime;
				System.out.println("New: "+newRate+" per second");
			}
			System.out.println("New versus old ratio = "+(newRate/oldRate));
		} catch (Exception ex) {
			assertTrue("Unexpected Exception " + ex, false);
		}
	}

}
