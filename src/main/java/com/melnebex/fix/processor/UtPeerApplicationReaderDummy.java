package com.melnebex.fix.processor;

/**
 * Subclass of UtPeerApplicationReader with the same behaviour.
 */
class UtPeerApplicationReaderDummy extends UtPeerApplicationReader 
{
	// Marks this class to be skipped by automatic JUnit testing
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";
}
