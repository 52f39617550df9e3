package com.melnebex.util.text.number.pattern;

/**
 * Simple matcher that always returns true.
 */
public class AnyMatcher implements INumericMatcher {
	/**
	 * Constructor.
	 */
	protected AnyMatcher() {}
	/* (non-Javadoc)
	 * @see com.melnebex.util.text.number.pattern.INumericMatcher#matches()
	 */
	public boolean matches() {
		// The factory returns this for a null match type, so a pattern compiled from null or empty
		// text matches every value.
		return true;
	}

}
