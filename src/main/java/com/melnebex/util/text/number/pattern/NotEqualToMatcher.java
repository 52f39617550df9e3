package com.melnebex.util.text.number.pattern;

/**
 * Match x != y.
 */
public class NotEqualToMatcher implements INumericMatcher {
	protected double value_;
	protected double matchValue_;
	/**
	 * Constructor.
	 * @param value First value in not equal to expression.
	 * This is the value passed to the matches method of the
	 * NumericPattern methods such as Matcher.matches.
	 * @param matchValue Value to match against. This is the value initially used
	 * to make a NumericPattern.
	 */
	protected NotEqualToMatcher(double value, double matchValue) {
		value_ = value;
		matchValue_ = matchValue;
	}
	/* (non-Javadoc)
	 * @see com.melnebex.util.text.number.pattern.INumericMatcher#matches()
	 */
	public boolean matches() {
		// Exact inverse of EqualToMatcher: true when either side is NaN, because NaN != NaN holds
		// in Java.
		return value_ != matchValue_;
	}
}
