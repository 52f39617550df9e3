package com.melnebex.fix.configuration;

import junit.framework.TestCase;

/**
 * Runs the comparison of the XML dictionary fields with the fields.txt ones.
 */
public class CompareOldNewFieldInfosTestCase extends TestCase {

	/**
	 * The comparison logs the differences; it must get through both field sets and the alias lookups.
	 */
	public void testCompare() throws Exception {
		new CompareOldNewFieldInfos();
	}
}
