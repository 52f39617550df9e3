package com.melnebex.util.text;

import java.util.Collection;

/**
 * A collection of static methods to help in the conversion of text when 
 * processing a variety of field types.
 *
 */
public class TextConversion {
	/**
	 * Method to capitalise a given string.
	 * @param text The text to capitalise.
	 * @return The text with the initial letter capitalised.
	 */
	public static String capitalize(String text) {
		String textCap = text;
		if( text != null && text.length() > 0 ) { 
			char firstChar = text.charAt(0);
			if( Character.isUpperCase(firstChar)==false ) {
				char[] capChars = text.toCharArray();
				capChars[0] = Character.toUpperCase(firstChar);
				textCap = new String(capChars);
			}
		}
		return textCap;
	}
	
	/**
	 * Method to replace all the occurrences of one string with another string 
	 * in a given string of text.
	 * @param text The original text that contains the necessary sub-string.
	 * @param find The original sub-sting to replace.
	 * @param replace The new sub-string to replace the old one with.
	 * @return The original text with all the occurrences of <code>find</code> 
	 * replace by <code>replace</code>. If <code>find</code> is no defined then
	 * the original text is returned. <code>null</code> is always returned if so
	 * <code>text</code>. If <code>replace</code> is <code>null</code> then all
	 * occurrence are removed.
	 */
	public static String replaceAll(String text, String find, String replace) {
		if(text == null) {
			return null;
		}
		StringBuffer textBuffer = new StringBuffer(text);
		if(find != null && find.length() > 0) {
			int findLength = find.length();
			int index;
			int from = 0;
			do {
				index = textBuffer.indexOf(find, from);
				if(index >= 0) {
					if(replace == null) {
						textBuffer.delete(index,index+findLength);
					}else {
						textBuffer.replace(index, index+findLength, replace);
						from = index + replace.length();
					}
				}
			}while(index >= 0);
		}
		return textBuffer.toString();
	}

	/**
	 * Method to obtain a comma-separated String representation of this Collection. Contrary to
	 * Collection.toString(), no whitespace is kept, so {"a", "b", "c"} would 
	 * be represented as "a,b,c" instead of "a, b, c" (like toString() would do).
	 * @param collection The collection holding the elements for which the String representation 
	 * is being obtained.
	 * @return The String representation of this Collection using a comma as a separator.
	 */
	public static String asCommaSeparatedString(Collection collection) {
		// Get default collection.toString() and remove brackets and all whitespace 
		String str = collection.toString();
		return str.substring(1, str.length()-1).replaceAll("\\s", "");
	}
}
