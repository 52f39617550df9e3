package com.melnebex.util.dataactive;

import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;
import com.melnebex.util.text.TextConversion;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Convenience methods for getting data from attributes when
 * expected in a specific type.
 */
public class AttributeUtility {
	
	
	/**
	 * Returns the attribute value converted to a string, or
	 * the default value if the attribute does not exist or
	 * if the attribute value is an empty string
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param defaultVal the value to return if the attribute
	 *        is not found.
	 * @return the string value of the attribute
	 */
	public static String getStringAttribute(String name, 
			IHasAttributes attrib, String defaultVal) {
		return getStringAttribute(name, attrib, true, defaultVal);
	}
		
	
	/**
	 * Returns the attribute value converted to a string, or
	 * the default value if the attribute does not exist
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param emptyIsNull if true, any empty string value for the
	 *        attribute will be assumed the same as the default value
	 * @param defaultVal the value to return if the attribute
	 *        is not found.
	 * @return the string value of the attribute
	 */
	public static String getStringAttribute(String name, 
			IHasAttributes attrib, boolean emptyIsNull, String defaultVal) {
		// Any value type is accepted and converted with toString().
		Object o = attrib.getAttribute(name);
		String attr = (o!=null) ? o.toString() : null;
		return ((attr==null) || (emptyIsNull && (attr.length()==0)))
				? defaultVal : attr;
	}
	
	
	/**
	 * Returns the attribute value converted to a string, throwing
	 * a MissingDataException if the attribute does not exist or
	 * if the attribute value is an empty string
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @return the required attribute value converted to a string
	 * @throws MissingDataException if the attribute value cannot
	 * be found.
	 */
	public static String getRequiredStringAttribute(String name, 
			IHasAttributes attrib) throws MissingDataException {
		return getRequiredStringAttribute(name, attrib, true);
	}
	
	
	/**
	 * Returns the attribute value converted to a string, throwing
	 * a MissingDataException if the attribute does not exist
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param emptyIsNull if true, any empty string value for the
	 *        attribute will be assumed the same as the default value
	 * @return the required attribute value converted to a string
	 * @throws MissingDataException if the attribute value cannot
	 * be found.
	 */
	public static String getRequiredStringAttribute(String name, 
			IHasAttributes attrib, boolean emptyIsNull) throws MissingDataException {
		String val = getStringAttribute(name, attrib, emptyIsNull, null);
		if (val==null) {
			throwRequiredAttribute(name, attrib);
		}
		return val;
	}
	
	
	/**
	 * Returns an attribute in the form of an array of String.  If the
	 * attribute is a single string, it splits by commas instead of
	 * returning a 1 element array.  It is also ok if the attribute is
	 * already represented by an array of strings.
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param defaultVal the default value to return if the attribute 
	 *         cannot be found
	 * @return an array of strings
	 * @throws BadDataException
	 */
	public static String[] getStringArrayAttribute(String name, 
			IHasAttributes attrib, String[] defaultVal) throws BadDataException {
		// A String[] value is returned as is, so changes to the returned array change the stored
		// value.
		Object o = attrib.getAttribute(name);
		if (o==null) {
			return defaultVal;
		}
		
		if (o instanceof String[]) {
			return (String[])o;
		}
		
		// Splits on commas and trims each token. "a, b ,c" becomes {"a","b","c"}. StringTokenizer
		// skips empty tokens, so "a,,b" gives two entries. An empty string gives a zero-length
		// array, not defaultVal.
		if (o instanceof String) {
			String value = (String)o;
			StringTokenizer st = new StringTokenizer(value, ",");
			Vector list = new Vector();
			
			while (st.hasMoreTokens()) {
				String v = st.nextToken().trim();
				list.add(v);
			}
			
			String[] array = new String[list.size()];
			list.copyInto(array);
			return array;
		}
			
		String msg = "The value '" + o + "' of attribute '" 
							+ name + "' in " + attrib + " cannot be "
							+ "converted to list";
		throw new BadDataException(msg);
	}

	
	/**
	 * Returns an attribute in the form of an array of String.  If the
	 * attribute is a single string, it splits by commas instead of
	 * returning a 1 element array.  It is also ok if the attribute is
	 * already represented by an array of strings.
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @return an array of strings
	 * @throws BadDataException if the attribute cannot be converted to a list
	 * @throws MissingDataException if the attribute is not found
	 */
	public static String[] getRequiredStringArrayAttribute(String name, 
			IHasAttributes attrib) throws BadDataException, MissingDataException {
		String[] a = getStringArrayAttribute(name, attrib, null);
		if (a==null) {
			throwRequiredAttribute(name, attrib);
		}
		return a;
	}
	

	/**
	 * Returns the attribute value converted to a boolean if
	 * it is one of true, yes, t, y, 1.  These values are case insensitive.
	 * If the attribute is not found, the default value is returned.
	 * If the value type cannot be converted to a boolean, a 
	 * BadDataException is thrown.
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param defaultVal the value to return if the attribute
	 *        is not found.
	 * @return the boolean value of the attribute
	 * @throws BadDataException
	 */
	public static boolean getBooleanAttribute(String name, 
			IHasAttributes attrib, boolean defaultVal) throws BadDataException {
		Boolean b = getBooleanAttributeObj(name, attrib);
		return (b != null) ? b.booleanValue() : defaultVal;					
	}

	
	/**
	 * An empty string value counts as missing.
	 */
	public static boolean getRequiredBooleanAttribute(String name, 
			IHasAttributes attrib) throws BadDataException, MissingDataException {	
		Boolean b = getBooleanAttributeObj(name, attrib);
		if (b==null) {
			throwRequiredAttribute(name, attrib);
		}
		// This line is reached only with b set, because throwRequiredAttribute always throws.
		return b.booleanValue();
	}
	
	
	/**
	 * Returns null for an absent value or an empty string. Boolean values pass through unchanged.
	 * Strings must match truths or untruths ignoring case; anything else throws BadDataException.
	 */
	private static Boolean getBooleanAttributeObj(String name, 
				IHasAttributes attrib) throws BadDataException {
		Object o = attrib.getAttribute(name);
		
		if (o==null) {
			return null;
			
		} else if (o instanceof Boolean) {
			return (Boolean)o;
			
		} else if (o instanceof String) {
			String attr = (String)o;
			if (attr.length()==0) {
				return null;
			}
			for (int i=0; i<truths.length; i++) {
				if (attr.equalsIgnoreCase(truths[i])) {
					return Boolean.TRUE;
				}
			}
			for (int i=0; i<untruths.length; i++) {
				if (attr.equalsIgnoreCase(untruths[i])) {
					return Boolean.FALSE;
				}
			}
		}
			
		String msg = "The value '" + o + "' of attribute '" 
							+ name + "' in " + attrib + " cannot be "
							+ "converted to a valid boolean value";
		throw new BadDataException(msg);
	}
	

	/**
	 * Number values are narrowed with intValue, so 3.9 becomes 3 and large longs wrap. Strings are
	 * not trimmed, so " 5" or "3.0" throw BadDataException. An empty string returns defaultVal.
	 */
	public static int getIntAttribute(String name, 
		IHasAttributes attrib, int defaultVal) throws BadDataException {
		
		Object o = attrib.getAttribute(name);
			
		if (o==null) {
			return defaultVal;
			
		} else if (o instanceof Number) {
			return ((Number)o).intValue();
			
		} else if (o instanceof String) {
			String attr = (String)o;
			if (attr.length()==0) {
				return defaultVal;
			}
			try {
				return Integer.parseInt(attr);
			} catch (NumberFormatException e) {
				// we'll throw below
			}
		}
		
		String msg = "The value '" + o + "' of attribute '" 
							+ name + "' in " + attrib + " cannot be "
							+ "converted to a valid integer value";
		throw new BadDataException(msg);
	}
	

	public static int getRequiredIntAttribute(String name, 
			IHasAttributes attrib) throws BadDataException, MissingDataException {	
		// Integer.MIN_VALUE marks "not found", so an attribute actually holding that value is
		// reported as missing too.
		int i = Integer.MIN_VALUE;
		int r = getIntAttribute(name, attrib, i);
		if (r==i) {
			throwRequiredAttribute(name, attrib);
		}
		return r;
	}	
	
	
	/**
	 * Gets an attribute as a long, or throws a BadDataException
	 * if the attribute can't be converted to a long. If the attribute
	 * is not found, then the default value is returned. 
	 * @param name the name of the attribute
	 * @param attrib the object with attributes
	 * @param defaultVal the value to return if the attribute
	 *        is not found.
	 * @return a long value
	 * @throws BadDataException 
	 */
	public static long getLongAttribute(String name, 
			IHasAttributes attrib, long defaultVal) throws BadDataException {
			
		Object o = attrib.getAttribute(name);
	
		if (o==null) {
			return defaultVal;
			
		} else if (o instanceof Number) {
			return ((Number)o).longValue();
		
		} else if (o instanceof String) {
			String attr = (String)o;
			if (attr.length()==0) {
				return defaultVal;
			}
			try {
				return Long.parseLong(attr);
			} catch (NumberFormatException e) {
				// We'll throw below
			}
		}
		
		String msg = "The value '" + o + "' of attribute '" 
							+ name + "' in " + attrib + " cannot be "
							+ "converted to a valid long value";
		throw new BadDataException(msg);
	}

	
	public static long getRequiredLongAttribute(String name, 
			IHasAttributes attrib) throws BadDataException, MissingDataException {	
		// Long.MIN_VALUE marks "not found", so a stored Long.MIN_VALUE is reported as missing.
		long l = Long.MIN_VALUE;
		long r = getLongAttribute(name, attrib, l);
		if (r==l) {
			throwRequiredAttribute(name, attrib);
		}
		return r;
	}		

	
	/**
	 * Double.parseDouble ignores surrounding whitespace, unlike the int and long parsers. An empty
	 * string returns defaultVal.
	 */
	public static double getDoubleAttribute(String name, 
			IHasAttributes attrib, double defaultVal) throws BadDataException {
			
		Object o = attrib.getAttribute(name);
		
		if (o==null) {
			return defaultVal;
			
		} else if (o instanceof Number) {
			return ((Number)o).doubleValue();
		
		} else if (o instanceof String) {
			String attr = (String)o;
			if (attr.length()==0) {
				return defaultVal;
			}
			try {
				return Double.parseDouble(attr);
			} catch (NumberFormatException e) {
				// We'll throw below
			}
		}
		
		String msg = "The value '" + o + "' of attribute '" 
							+ name + "' in " + attrib + " cannot be "
							+ "converted to a valid double value";
		throw new BadDataException(msg);
	}
		

	public static double getRequiredDoubleAttribute(String name, 
		IHasAttributes attrib) throws BadDataException, MissingDataException {
		
		// NaN marks "not found", so a stored NaN or the string "NaN" is reported as missing.
		double r = getDoubleAttribute(name, attrib, Double.NaN);
		if (Double.isNaN(r)) {
			throwRequiredAttribute(name, attrib);
		}
		return r;
	}
	
	
	/**
	 * This method searches for occurrences of the keys
	 * within attribute values (string values only) and substitutes
	 * the values.  For example, if a properties object
	 * contains {foo=John} and the String value 
	 * of an attribute called "test1" is "I am ${foo}"
	 * then the resulting string of the test1 attribute will
	 * be "I am John".
	 * @param attrib the attributes to operate on
	 * @param replacements the properties with the replacements
	 */
	public static void substituteIntoAttributes(IHasAttributes attrib, 
			Properties replacements) {
		
        // Each replacement key makes a full pass over all attributes. A later pass sees text
        // produced by earlier ones, so whether a "${...}" inside a replacement value gets expanded
        // depends on Properties enumeration order. propertyNames also includes defaults.
        Enumeration keys = replacements.propertyNames();
        while (keys.hasMoreElements()) {			
			String key = (String)keys.nextElement();
			String replacement = replacements.getProperty(key);

			String substring = "${" + key + "}";
			
			Enumeration attributeNames = attrib.getAttributeNames();
			while (attributeNames.hasMoreElements()) {
				String tag = (String)attributeNames.nextElement();
				
				Object o = attrib.getAttribute(tag);
				if (o instanceof String) {
					String s = (String)o;
					String replaced = 
						TextConversion.replaceAll(s, substring, replacement);
					// Written back even when unchanged, so listeners are notified once per String
					// attribute for every replacement key.
					attrib.setAttribute(tag, replaced);					
				}				
			}			
		}
	}
	
	
	/**
	 * This method is a basic get of an attribute value, but it 
	 * throws a BadDataException if the object is not an instance
	 * of the required class.  If the attribute value is null,
	 * the default value is returned and no type check is performed.
	 * @param name the attribute name
	 * @param attrib the object with attributes
	 * @param requiredClazz the required type of the attribute value
	 * @param defaultVal the value to return if the attribute value is null
	 * @return the object, or the default value if the attribute is null.
	 * @throws BadDataException if the attribute value is not an instance
	 * of the required class.
	 */
	public static Object getObjectAttribute(String name, 
			IHasAttributes attrib, Class requiredClazz, Object defaultVal) throws BadDataException {
		
		// The type check is skipped for null, and defaultVal itself is never checked.
		Object o = attrib.getAttribute(name);
		
		if (o==null) {
			return defaultVal;
			
		} else if (requiredClazz.isInstance(o)) {
			return o;
		}

		String msg = "The value '" + o + "' of attribute '" 
				+ name + "' in " + attrib + " is not of the correct "
				+ "type. Expected: " + requiredClazz.getName() 
				+ " found: " + o.getClass().getName();
		
		throw new BadDataException(msg);
	}
	

	public static Object getRequiredObjectAttribute(String name, 
			IHasAttributes attrib, Class requiredClazz) throws BadDataException, MissingDataException {	
		Object o = getObjectAttribute(name, attrib, requiredClazz, null);
		if (o==null) {
			throwRequiredAttribute(name, attrib);
		}
		return o;
	}		
	
	
	/**
	 * Always throws. The return type is void only so it can be used as a statement.
	 */
	public static void throwBadAttributeValue(String name, Object val, 
			IHasAttributes attributes) throws BadDataException {
		String msg = "The '" + name + "' attribute value '" 
			+ val + "' in " + attributes + " is not an allowed value";
		throw new BadDataException(msg);
	}

	
	/**
	 * Always throws. Callers rely on this and do not return after calling it.
	 */
	public static void throwRequiredAttribute(String name, 
			IHasAttributes attributes) throws MissingDataException {
		String msg = "The required attribute '" + name + "' could not be found in " 
			+ attributes;
		throw new MissingDataException(msg);
	}	
	
	
	
	
	/**
	 * Public and mutable: changing these arrays changes boolean parsing for every caller.
	 */
	public static String[] truths = {
		"true", "yes", "t", "y", "1",
	};

	public static String[] untruths = {
		"false", "no", "f", "n", "0",
	};


}
