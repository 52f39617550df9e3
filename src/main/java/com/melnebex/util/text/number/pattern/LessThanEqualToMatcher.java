package com.melnebex.util.text.number.pattern;

/**
 * Match x <= y.
 */
public class LessThanEqualToMatcher implements INumericMatcher {
	protected double value_;
	protected double matchValue_;
	/**
	 * Constructor.
	 * @param value First value in less than or equal to expression.
	 * This is the value passed to the matches method of the
	 * NumericPattern methods such as Matcher.matches.
	 * @param matchValue Value to match against. This is the value initially used
	 * to make a NumericPattern.
	 */
	protected LessThanEqualToMatcher(double value, double matchValue) {
		value_ = value;
		matchValue_ = matchValue;
	}
	/* (non-Javadoc)
	 * @see com.melnebex.util.text.number.pattern.INumericMatcher#matches()
	 */
	public boolean matches() {
		// False whenever either side is NaN, because every ordered comparison involving NaN is
		// false in Java.
		return value_ <= matchValue_;
	}
}
