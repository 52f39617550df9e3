/*
 * JUnit tests for loading dictionaries. The first reads the factory's shared instance and checks
 * how many dictionaries it holds. The second writes a two-dictionary configuration to a temporary
 * file, loads it with XMLDictionaryFactory directly, and checks which News message the including
 * dictionary ends up with.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.io.FileWriter;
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
		// getInstance parses dictionary.xml or, on failure, internalDictionary.xml, and keeps the
		// result in a static field, so the count of seven must hold for whichever resource loaded
		// and later calls in the same JVM reuse it.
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
		assertEquals(7, dictionaryCount);
	}

	/**
	 * A dictionary that includes another may refer to the included fields and groups, and its own
	 * definition of an included message replaces that message.
	 *
	 * @throws Exception in case of fault or error.
	 */
	public void testIncludedDictionary() throws Exception
	{
		// The temporary file is deleted when the JVM exits.
		File file = File.createTempFile("dictionaries", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		// The child dictionary includes base through a Dictionary referenceID, and then uses base
		// definitions: EncodedText's lengthTag 354 and group Extra's reference to group Texts both
		// name entries that only base defines.
		writer.write("<DictionaryConfig>\n"
			+ "<Dictionary name=\"base\">\n"
			+ "<Field tag=\"8\" name=\"BeginString\" type=\"char\"/>\n"
			+ "<Field tag=\"10\" name=\"CheckSum\" type=\"char\"/>\n"
			+ "<Field tag=\"58\" name=\"Text\" type=\"char\"/>\n"
			+ "<Field tag=\"354\" name=\"EncodedTextLen\" type=\"int\"/>\n"
			+ "<FieldGroup name=\"Header\"><MessageField reference=\"8\"/></FieldGroup>\n"
			+ "<FieldGroup name=\"Trailer\"><MessageField reference=\"10\"/></FieldGroup>\n"
			+ "<FieldGroup name=\"Texts\"><MessageField reference=\"58\"/></FieldGroup>\n"
			+ "<FieldGroup name=\"NewsBody\"><MessageField reference=\"58\"/></FieldGroup>\n"
			+ "<Message name=\"News\" type=\"B\" application=\"true\"><FieldGroup referenceID=\"Header\"/>"
			+ "<FieldGroup referenceID=\"NewsBody\"/><FieldGroup referenceID=\"Trailer\"/></Message>\n"
			+ "</Dictionary>\n"
			+ "<Dictionary name=\"child\">\n"
			+ "<Dictionary referenceID=\"base\"/>\n"
			+ "<Field tag=\"355\" name=\"EncodedText\" type=\"data\" lengthTag=\"354\"/>\n"
			+ "<FieldGroup name=\"Extra\"><MessageField reference=\"Texts\"/></FieldGroup>\n"
			+ "<Message name=\"News\" type=\"B\" description=\"local\" application=\"true\">"
			+ "<FieldGroup referenceID=\"Header\"/><FieldGroup referenceID=\"Extra\"/><FieldGroup referenceID=\"Trailer\"/></Message>\n"
			+ "</Dictionary>\n"
			+ "</DictionaryConfig>\n");
		writer.close();

		XMLDictionaryFactory factory = new XMLDictionaryFactory(file.getPath());
		// The base dictionary is requested first, and its result is discarded; only the child is
		// examined.
		factory.getDictionary("base");
		IDictionary child = factory.getDictionary("child");
		List messages = child.getMessageInfos().getMessageInfosAsList();
		// The descriptions of all type-B messages are concatenated, so the assertion passes only
		// if the sole type-B message is the child's own News; a second one with any description,
		// or a null one appended as "null", would change the string.
		String descriptions = "";
		for (int i = 0; i < messages.size(); i++)
		{
			IMessageInfo message = (IMessageInfo) messages.get(i);
			if ("B".equals(message.getMsgType()))
			{
				descriptions += message.getDescription();
			}
		}
		// "local" appears only in the child's News definition, so it shows that this definition
		// replaced the News included from base.
		assertEquals("local", descriptions);
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
