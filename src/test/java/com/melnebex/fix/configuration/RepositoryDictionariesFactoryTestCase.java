/*
 * Builds dictionaries from the test resources repository directory and checks that exactly the
 * five FIX versions 4.0 to 4.4 come out, each by name. A directory that fails to load is only
 * logged by the factory, so it shows up here as a count mismatch.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests the <code>RepositoryDictionariesFactory</code>.
 */
public class RepositoryDictionariesFactoryTestCase extends TestCase {
	private static final String REPOSITORY_DIR = "src/test/resources/repository";

	private ILogger logger = LoggerManager.getLogger(RepositoryDictionariesFactoryTestCase.class);
	private static List expectedNames = new ArrayList();
	static {
		expectedNames.add("FIX.4.0");
		expectedNames.add("FIX.4.1");
		expectedNames.add("FIX.4.2");
		expectedNames.add("FIX.4.3");
		expectedNames.add("FIX.4.4");
	}
	/**
	 * Test building dictionaries
	 *
	 */
	public void testBuildDictionaries() {
		try {
			RepositoryDictionariesFactory factory = 
				new RepositoryDictionariesFactory(REPOSITORY_DIR);
			List dictionaries = factory.getDictionaries();
			if (logger.isDebugEnabled())
				logger.debug("Built dictionaries: " + dictionaries);
			int n = (dictionaries == null) ? 0 : dictionaries.size();
			// The count must match exactly, not just be at least five, so an extra or a dropped
			// repository directory fails the test.
			assertEquals(expectedNames.size(), n);
			List names = new ArrayList();
			IDictionary dictionary;
			for (int i = 0; i < n; i++) {
				dictionary = (IDictionary) dictionaries.get(i);
				names.add(dictionary.getName());
				if (logger.isDebugEnabled())
					logger.debug("added: " + dictionary.getName());
			}
			// containsAll ignores order, since directory listing order is not fixed; together with
			// the equal count this means each expected name appears.
			assertTrue(names.containsAll(expectedNames));
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("Error in testBuildDictionaries.", e);
			// Any exception, including a constructor failure, fails the test; its details appear
			// only in the debug log.
			assertTrue(false);
		}
	}

}
