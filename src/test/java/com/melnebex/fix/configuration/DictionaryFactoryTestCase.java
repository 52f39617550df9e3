package com.melnebex.fix.configuration;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;

import junit.framework.TestCase;

/**
 * The <i>DictionaryFactoryTestCase</i> contains tests for the
 * {@link DictionaryFactory}.
 *
 */
public class DictionaryFactoryTestCase
	extends TestCase
{
	/** The logger. */
	private ILogger logger = LoggerManager.getLogger((dictionaryFactoryTestCaseClass == null) ? (dictionaryFactoryTestCaseClass = loadClass("com.melnebex.fix.configuration.DictionaryFactoryTestCase")) : dictionaryFactoryTestCaseClass);
    /**
     * This is a static field, so it exists before any instance. The instance logger initializer
     * above fills it on first construction.
     */
    static Class dictionaryFactoryTestCaseClass;

	/**
	 * Constructor
	 *
	 * @param name the name of the test.
	 */
	public DictionaryFactoryTestCase(String name)
	{
		super(name);
	}

	/**
	 * Test external dictionary.
	 *
	 * @throws Exception in case of fault or error.
	 */
	public void testExternalDictionary() throws Exception
	{
		// Goes through getInstance, so the count comes from whichever of the external or internal
		// dictionary files loaded.
		List dictionaries = DictionaryFactory.getInstance().getDictionaries();
		int dictionaryCount = dictionaries.size();
		if (logger.isDebugEnabled())
		{
			logger.debug("dictionary count: "+dictionaryCount);
			for (int i = 0; i < dictionaryCount; i++)
			{
				logger.debug("dictionary: "+dictionaries.get(i));
			}
		}
		// Tied to the number of dictionaries in the loaded file. Adding or removing a dictionary
		// there means changing this value.
		assertEquals(7, dictionaryCount);
	}

    /**
     * Same conversion as the other loadClass copies: ClassNotFoundException becomes the unchecked
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
