package com.melnebex.util.text.number.pattern;

import java.util.StringTokenizer;

/**
 * Implements a Numerical pattern.
 * Syntax is simple. A pattern consists of a match type followed
 * by a value. Match type is one of: <, <=, =<, >, >=, =>, ==, =, <>, >< , !=
 * Value is a double or long number. Examples are:
 * <ul>
 * <li>= 1</li>
 * <li>">= 1.01"</li>
 * <li>"<= 3.141"</li>
 * </ul>
 * An instance of this class does not maintain state.
 */
public class NumericPattern {
	protected String matchType_;
	protected double matchValue_;
	/**
	 * All patterns share the single factory instance.
	 */
	protected NumericMatcherFactory factory_ = NumericMatcherFactory.getInstance();
	protected INumericMatcher matcher_;
	/**
	 * Constructor.
	 * @param pattern String containing numeric pattern.
	 * @throws NumericPatternSyntaxException Thrown if pattern is malformed.
	 */
	protected NumericPattern(String pattern) throws NumericPatternSyntaxException {
		// Parse first, then validate the type. A null type passes validation, so an empty pattern
		// compiles into one that matches everything.
		setPatternValues(pattern);
		if(!factory_.isValidMatchType(matchType_)) {
			throw new NumericPatternSyntaxException("Unknown match type. type: "+matchType_);
		}
	}
	/**
	 * Compiles the specified pattern into a pattern object. The pattern object
	 * can be used to create matchers that match arbitrary numeric values
	 * with the test numeric value.
	 * @param pattern String containing numeric pattern.
	 * @throws NumericPatternSyntaxException Thrown if pattern is malformed.
	 */
	public static NumericPattern compile(String pattern) throws NumericPatternSyntaxException {
		return new NumericPattern(pattern);
	}
	/**
	 * Creates a matcher for this pattern that will compare a numerical
	 * value to the given test value. The match type and value was specified
	 * when this pattern was created in the compile method. The INumericMatcher
	 * .matches method returns true if argument is in the range specified by
	 * this pattern.
	 * @param value Value to be matched.
	 * @return Numeric matching object.
	 */
	public INumericMatcher matcher(double value) {
		// Each call builds a new matcher holding the value, so the pattern itself keeps no
		// per-match state.
		return factory_.getMatcher(matchType_,value,matchValue_);
	}

	protected void setPatternValues(String pattern) throws NumericPatternSyntaxException {
		if(pattern == null || pattern.length() == 0) {
			// Leaves matchType_ null and matchValue_ at 0.0. The result matches every value, and
			// pattern() returns "".
			return;
		}
		//should have a match type and number
		StringTokenizer st = new StringTokenizer(pattern, " "); //$NON-NLS-1$
		int ntokens = st.countTokens();
		if(ntokens != 2) {
			throw new NumericPatternSyntaxException("Illegal pattern. Expected a match type and number. found: "+pattern);
		}
		matchType_ = st.nextToken();
		String valueString = st.nextToken();
		try {
			// parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
			matchValue_ = Double.parseDouble(valueString);
		} catch(NumberFormatException ex) {
			throw new NumericPatternSyntaxException("Illegal pattern. Expected a number. found: "+valueString);
		}
	}
	/**
	 * @return Pattern string.
	 */
	public String pattern() {
		if(matchType_ == null) {
			return "";
		}
		StringBuffer pattern = new StringBuffer(matchType_);
		pattern.append(" ");
		// Whole values print without ".0", so ">= 2.0" comes back as ">= 2". Fractional values,
		// and whole values beyond the long range, keep their digits, as in "<= 3.141".
		if(matchValue_ == (double)(long)matchValue_) {
			pattern.append((long)matchValue_);
		} else {
			pattern.append(matchValue_);
		}
		return pattern.toString();
	}
}
