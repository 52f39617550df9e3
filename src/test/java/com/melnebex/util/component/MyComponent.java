package com.melnebex.util.component;

/**
 * This is a second concrete type, so type lookups and auto names can tell it apart from
 * ComponentHelper.
 */
class MyComponent extends ComponentHelper {
	// Note: If this component is used in a test suite, this attribute will signal the automatic
	//       JUnit test not to run on this class.
	static final String DONT_TEST_ME = "SKIP_AUTOMATIC_JUNIT_TESTING";

}
