package com.melnebex.fix.processor;

/**
 * a nothing peer application
 */
class UtPeerApplicationWriterDummy extends UtPeerApplicationWriter
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";
}
