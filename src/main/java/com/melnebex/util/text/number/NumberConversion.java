package com.melnebex.util.text.number;

import java.text.DecimalFormat;

/**
 *  Fast Integer-to-whatever (Bytes, String, etc.) conversions
 *  using lookup tables.
 *
 */
public class NumberConversion
{
	/**
	 * With 4 digits, lookup tables for 0 to 9999 are built when the class loads.
	 */
	private static final int DEFAULT_EFFICIENT_DIGITS = 4;

	private static int maxEfficientDigits;
	private static int maxLookupInts;

	private static String[] intToStringLookup;
	private static byte[][] intToBytesLookup;
	private static byte[][] intToBytesLookup2;

	private static final String[] intTo2CharLookup = 
		new String[100];
	private static final String[] intTo3CharLookup = 
		new String[1000];

	private static final byte[][] intTo2ByteLookup = 
		new byte[100][2];
	private static final byte[][] intTo3ByteLookup = 
		new byte[1000][3];

	/**
	 * This must run before any lookup method, because the efficient-digit tables start out null.
	 */
	static
	{
		setMaxEfficientDigits(DEFAULT_EFFICIENT_DIGITS);
	}

	/**
	 * Convert an ASCII array to a non-signed int.
	 *
	 * @param  bytes   The array
	 * @param  offset  The start of the digits
	 * @param  length  The number of digits
	 * @return         The int value
	 */
	public static final int bytesToPositiveInt(
	   byte[] bytes, int offset, int length)
	{
		int n;

		if(bytes == null)
		{
			throw new NumberFormatException("null");
		}

		// For lengths 1 to 3 the bytes are not checked to be digits, so the caller must pass only
		// ASCII '0' to '9'. "1a" would give 10 + ('a' - '0') = 59. From length 4 on,
		// Integer.parseInt validates and accepts a sign.
		switch(length)
		{
		case 0:
			throw new NumberFormatException("Zero length");
		case 1:
			n = (char)bytes[offset] - '0';
			break;
		case 2:
			n = ((char)bytes[offset] - '0') * 10 +
			   (char)bytes[offset + 1] - '0';
			break;
		case 3:
			n = ((char)bytes[offset] - '0') * 100 +
			   ((char)bytes[offset + 1] - '0') * 10 +
			   (char)bytes[offset + 2] - '0';
			break;
		default:
			n = Integer.parseInt(new String(bytes, offset, 
			   length));
			break;
		}
		return n;
	}

	/**
	 * Convert a Java String to a non-signed int.
	 *
	 * @param  s  The String
	 * @return    The int value
	 */
	public static final int stringToPositiveInt(
	   String s)
	{
		int n;

		if(s == null)
		{
			throw new NumberFormatException("null");
		}
		// Same rule as bytesToPositiveInt: lengths 1 to 3 assume plain digits.
		switch(s.length())
		{
		case 0:
			throw new NumberFormatException(s);
		case 1:
			n = s.charAt(0) - '0';
			break;
		case 2:
			n = (s.charAt(0) - '0') * 10 +
			   s.charAt(1) - '0';
			break;
		case 3:
			n = (s.charAt(0) - '0') * 100 +
			   (s.charAt(1) - '0') * 10 +
			   s.charAt(2) - '0';
			break;
		default:
			n = Integer.parseInt(s);
			break;
		}
		return n;
	}

	/**
	 * Divide by 100.
	 *
	 * @param  s  The String
	 * @return    The divided value as a String
	 */
	public static final String divideBy100(String s)
	{
		String ret = null;

		if(s != null)
		{
			// Null returns null, and an empty string comes back unchanged.
			if(s.length() == 0)
			{
				ret = s;
			}
			else
			{
				// Text after the last '.' is the fraction, and the point moves two places left.
				// For example "12345.6" becomes "123.456", "5" becomes "0.05", ".7" becomes
				// "0.007".
				int idx = s.lastIndexOf('.');
				String left;
				String right;
				if(idx < 0)
				{
					left = s;
					right = "";
				}
				else {
					left = s.substring(0, idx);
					right = s.substring(idx + 1);
				}
				String sign = "";
				if(left.startsWith("-"))
				{
					sign = "-";
					left = left.substring(1);
				}
				int nleft = left.length();
				switch(nleft)
				{
				case 0:
					ret = "0.00" + right;
					break;
				case 1:
					ret = "0.0" + left + right;
					break;
				case 2:
					ret = "0." + left + right;
					break;
				// Zeros are kept as they are, so "100" becomes "1.00".
				default:
					ret = left.substring(0, nleft-2) + "." + 
					   left.substring(nleft-2) + right;
					break;
				}
				ret = sign + ret;
			}
		}
		return ret;
	}

	/**
	 * Multiply by 100.
	 *
	 * @param  s  The String
	 * @return    The multiplied value as a String
	 */
	public static final String multiplyBy100(String s)
	{
		String ret = null;

		if(s != null)
		{
			if(s.length() == 0)
			{
				ret = s;
			}
			else
			{
				// The point moves two places right. For example "1.5" becomes "150", "1.2345"
				// becomes "123.45", "7" becomes "700", and "0.05" becomes "005" with its leading
				// zeros kept.
				int idx = s.lastIndexOf('.');
				String left;
				String right;
				if(idx < 0)
				{
					ret = s + "00";
				}
				else
				{
					left = s.substring(0, idx);
					right = s.substring(idx + 1);
					switch(right.length())
					{
					case 0:
						ret = left + "00";
						break;
					case 1:
						ret = left + right + '0';
						break;
					case 2:
						ret = left + right;
						break;
					default:
						ret = left + right.substring(0, 2) + "." + 
						   right.substring(2);
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Convert 0 to 99 into two zero-padded digits.
	 *
	 * @param  v  The value
	 * @return    The byte array
	 */
	public static final byte[] positiveIntTo2Bytes(int v)
	{
		if(v < 0 || v > 99)
		{
			throw new NumberFormatException(
			   "Not a positive one or two digit " +
			   "number");
		}
		// This returns the shared table entry. Writing into it changes the result of every later
		// call.
		return intTo2ByteLookup[v];
	}

	/**
	 * Convert 0 to 999 into three zero-padded digits.
	 *
	 * @param  v  The value
	 * @return    The byte array
	 */
	public static final byte[] positiveIntTo3Bytes(int v)
	{
		if(v < 0 || v > 999)
		{
			throw new NumberFormatException(
			   "Not a positive one, two or three digit " +
			   "number");
		}
		return intTo3ByteLookup[v];
	}

	/**
	 * Convert 0 to 99 into two zero-padded digits.
	 *
	 * @param  v  The value
	 * @return    The String
	 */
	public static final String positiveIntTo2Chars(int v)
	{
		if(v < 0 || v > 99)
		{
			throw new NumberFormatException(
			   "Not a positive one or two digit " +
			   "number");
		}
		return intTo2CharLookup[v];
	}

	/**
	 * Same as positiveIntTo2Chars.
	 *
	 * @param  v  The value
	 * @return    The String
	 */
	public static final String postiveIntTo2Chars(int v)
	{
		return positiveIntTo2Chars(v);
	}

	/**
	 * Convert 0 to 999 into three zero-padded digits.
	 *
	 * @param  v  The value
	 * @return    The String
	 */
	public static final String positiveIntTo3Chars(int v)
	{
		if(v < 0 || v > 999)
		{
			throw new NumberFormatException(
			   "Not a positive one, two or three digit " +
			   "number");
		}
		return intTo3CharLookup[v];
	}

	/**
	 * Same as positiveIntTo3Chars.
	 *
	 * @param  v  The value
	 * @return    The String
	 */
	public static final String postiveIntTo3Chars(int v)
	{
		return positiveIntTo3Chars(v);
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n             The value
	 * @param  leadingZeros  Whether to pad with leading zeros
	 * @return               The byte array
	 */
	public static final byte[] intToBytes(int n,
	   boolean leadingZeros)
	{
		byte[] b;
		// The range follows the table length set by setMaxEfficientDigits. Other values, including
		// negatives, are built fresh with a '-' sign where needed and ignore leadingZeros. With 4
		// digits, 42 with leadingZeros gives "0042", but 12345 gives "12345".
		if(n >= 0 && n < intToBytesLookup.length)
		{
			b = leadingZeros ?
			   intToBytesLookup2[n] : intToBytesLookup[n] ;
		}
		else
		{
			b = Integer.toString(n).getBytes();
		}
		return b;
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n             The value
	 * @param  leadingZeros  Whether to pad with leading zeros
	 * @return               The byte array
	 */
	public static final byte[] longToBytes(long n,
	   boolean leadingZeros)
	{
		byte[] b;
		// The range is tested on the long before the cast, so the (int) cast cannot overflow.
		if(n >= 0 && n < intToBytesLookup.length)
		{
			b = leadingZeros ?
			    intToBytesLookup2[(int)n] : intToBytesLookup[(int)n];
		}
		else
		{
			b = Long.toString(n).getBytes();
		}
		return b;
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n  The value
	 * @return    The byte array
	 */
	public static final byte[] intToBytes(int n)
	{
		return intToBytes(n, false);
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n  The value
	 * @return    The byte array
	 */
	public static final byte[] longToBytes(long n)
	{
		return longToBytes(n, false);
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n  The value
	 * @return    The String
	 */
	public static final String intToString(int n)
	{
		return (n >= 0 && n < intToStringLookup.length) ?
		   intToStringLookup[n] : Integer.toString(n);
	}

	/**
	 * Convert with extremely high efficiency. This will
	 * work up to the maximum number of efficient digits.
	 *
	 * @param  n  The value
	 * @return    The String
	 */
	public static final String longToString(long n)
	{
		return (n >= 0 && n < intToStringLookup.length) ?
		   intToStringLookup[(int)n] : Long.toString(n);
	}

	/**
 *  Convert a byte to it's hexadecimal representation.
 *
 * @param  by  The byte
 * @return     The String
 */
	static final String printHex(byte by) {
		// Java doesn't seem to have built in functionality
		// for printing byte values unsigned ...
		//
		// Assume that the [-128,127] Java data range
		// is an extension of [0,255] and adjust the sign.
		//
		int i;
		if(by >= 0)
		{
		   i = (int)by;
		}
		else
		{
		   // A negative byte is shifted into 128 to 255, so -1 gives 255.
		   i = (int)by + 256;
		}

		// The result is padded to three chars: 255 gives " ff" and 10 gives "  a".
		String retString = " " + Integer.toHexString(i);
		if (retString.length() < 3) {
			retString = " " + retString;
		}
		return retString;
	}

	public static final String bytesToNumericString(
		byte[] b, int start, int max)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("OFFSET:");
		// max is an exclusive end index, not a count, and b must hold at least max bytes.
		for (int i=start;i<max;i++)
		{
			// Offsets are padded to three digits, so every column is four chars wide and lines up
			// with the hex and char rows. Offsets above 999 widen their column.
			if(i < 10)
			{
				buf.append("00" + i);
			}
			else if(i < 100)
			{
				buf.append("0" + i);
			}
			else
			{
				buf.append(i);
			}
			buf.append(" ");
		}
		buf.append("\n");

		buf.append("HEX   :");
		for (int i=start;i<max;i++)
		{
			buf.append(printHex(b[i]) + " ");
		}
		buf.append("\nCHAR  :");
		for (int i=start;i<max;i++)
		{
			// Bytes are cast straight to char, so control bytes such as a newline are printed raw
			// and break the layout.
			buf.append("  " + ((char)b[i]) + " ");
		}
		buf.append("\n");

		return buf.toString();
	}

	public static int getMaxEfficientDigits()
	{
		return maxEfficientDigits;
	}

	public static int getMaxLookupInts()
	{
		return maxLookupInts;
	}

	/**
	 * This rebuilds every table, and each table grows tenfold per digit: 4 digits gives 10,000
	 * entries and 5 gives 100,000. From 10 digits the int product overflows.
	 */
	public static void setMaxEfficientDigits(
	   int metricSpace)
	{
		maxEfficientDigits = metricSpace;
		setup();
	}

	private static void setup()
	{
		maxLookupInts = 1;
		StringBuffer leading = new StringBuffer(
		   maxEfficientDigits);
		for(int i=0;i<maxEfficientDigits;i++)
		{
			maxLookupInts *= 10;
			leading.append('0');
		}
		// A pattern of N zeros pads to N digits, so with 4 digits 7 becomes "0007".
		DecimalFormat df = new DecimalFormat(
		   leading.toString());

		intToStringLookup = new String[maxLookupInts];
		intToBytesLookup  = new byte[maxLookupInts][];
		intToBytesLookup2 = new byte[maxLookupInts][];

		for(int i=0;i<intToStringLookup.length;i++)
		{
			String s = Integer.toString(i);
			intToStringLookup[i] = s;
			intToBytesLookup[i] = s.getBytes();

			s = df.format(i);
			intToBytesLookup2[i] = s.getBytes();
		}

		//
		// 2 byte/String lookup
		//
		for(int i=0;i<intTo2CharLookup.length;i++)
		{
			String s = Integer.toString(i);
			if(i < 10)
			{
				// A char plus a String concatenates, so 7 becomes "07" rather than a numeric sum.
				s = '0' + s;
			}
			intTo2CharLookup[i] = s;
			intTo2ByteLookup[i] = s.getBytes();
		}

		//
		// 3 byte/String lookup
		//
		for(int i=0;i<intTo3CharLookup.length;i++)
		{
			String s = Integer.toString(i);
			if(i < 10)
			{
				s = "00" + s;
			}
			else if(i < 100)
			{
				// Same concatenation: 42 becomes "042".
				s = '0' + s;
			}
			intTo3CharLookup[i] = s;
			intTo3ByteLookup[i] = s.getBytes();
		}
	}
}
