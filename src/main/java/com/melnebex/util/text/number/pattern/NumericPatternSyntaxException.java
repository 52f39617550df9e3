package com.melnebex.util.text.number.pattern;

/**
 * Thrown if pattern string is not valid.
 */
public class NumericPatternSyntaxException extends Exception {
	/**
	 * Constructor.
	 * @param message Information about error.
	 */
	public NumericPatternSyntaxException(String message) {
		// Checked, so every caller of compile must handle a malformed pattern.
		super(message);
	}

}
