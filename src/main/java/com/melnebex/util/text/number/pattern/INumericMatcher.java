package com.melnebex.util.text.number.pattern;

/**
 * Comparable to the java.util.regex.Matcher but for numeric comparison.
 */
public interface INumericMatcher {
	/**
	 * Attempts to match the value against the pattern.
	 * This is the main method for this class. To use this class you
	 * obtain a matcher with the NumericPattern.matcher method by passing
	 * in a double value and then call this method. Behavior of numeric
	 * comparison depends on the pattern of the NumericPattern object
	 * whose matcher method returned this matcher.
	 * @return True if passed in value and pattern match.
	 */
	public abstract boolean matches();
}
