package com.melnebex.util.text.number.pattern;

/**
 * Match x = y.
 */
public class EqualToMatcher implements INumericMatcher {
	protected double value_;
	protected double matchValue_;
	/**
	 * Constructor.
	 * @param value First value in equal to expression.
	 * This is the value passed to the matches method of the
	 * NumericPattern methods such as Matcher.matches.
	 * @param matchValue Value to match against. This is the value initially used
	 * to make a NumericPattern.
	 */
	protected EqualToMatcher(double value, double matchValue) {
		value_ = value;
		matchValue_ = matchValue;
	}
	/* (non-Javadoc)
	 * @see com.melnebex.util.text.number.pattern.INumericMatcher#matches()
	 */
	public boolean matches() {
		// Exact double comparison: a value computed as 0.1 + 0.2 fails against a pattern value of
		// 0.3, and NaN never equals anything, itself included.
		return value_ == matchValue_;
	}
}
