package com.melnebex.util.text.number.pattern;

/**
 * Factory that produces the matching classes for the NumericPattern class.
 */
public class NumericMatcherFactory {
	/**
	 * One shared instance is created lazily on the first getInstance call and used by every
	 * NumericPattern.
	 */
	protected static NumericMatcherFactory instance_;
	/**
	 * Constructor.
	 */
	protected NumericMatcherFactory() {}
	public static NumericMatcherFactory getInstance() {
		if(instance_ == null) {
			instance_ = new NumericMatcherFactory();
		}
		return instance_;
	}
	/**
	 * Determines if match type such as '<', '<=', etc is expected.
	 * @param matchType Type of pattern match.
	 * @return True if expected match type.
	 */
	public boolean isValidMatchType(String matchType) {
		// A null type comes from a null or empty pattern. It is accepted here, and getMatcher
		// answers it with AnyMatcher.
		if(matchType == null) {
			return true;
		}
		// Tokens must match exactly. "=<" and "=>" are aliases of "<=" and ">=", and "<>" and "><"
		// are aliases of "!=". This list must stay in step with getMatcher, or a pattern could
		// compile and then yield a null matcher.
		if(matchType.equals("<") || matchType.equals("<=") || matchType.equals("=<") ||
			matchType.equals(">") || matchType.equals(">=") || matchType.equals("=>") ||
			matchType.equals("=") || matchType.equals("==") || matchType.equals("!=") ||
			matchType.equals("<>") || matchType.equals("><")) {
				return true;
		}
		return false;
	}
	/**
	 * Gets numeric matching object for given match type and values.
	 * @param matchType Type of pattern match.
	 * @param value First value in match expression.
	 * @param matchValue Second value in match expression.
	 * @return Numeric matching object.
	 */
	public INumericMatcher getMatcher(String matchType, double value, double matchValue) {
		if(matchType == null) {
			return new AnyMatcher();
		}
		if(matchType.equals("<")) {
			return new LessThanMatcher(value,matchValue);
		}
		if(matchType.equals(">")) {
			return new GreaterThanMatcher(value,matchValue);
		}
		if(matchType.equals("<=") || matchType.equals("=<")) {
			return new LessThanEqualToMatcher(value,matchValue);
		}
		if(matchType.equals(">=") || matchType.equals("=>")) {
			return new GreaterThanEqualToMatcher(value,matchValue);
		}
		if(matchType.equals("=") || matchType.equals("==")) {
			return new EqualToMatcher(value,matchValue);
		}
		if(matchType.equals("<>") || matchType.equals("><") || matchType.equals("!=")) {
			return new NotEqualToMatcher(value,matchValue);
		}
		// Patterns built by NumericPattern never get here, since the constructor rejects every
		// type this method does not handle. Other callers receive null.
		return null;
	}

}
