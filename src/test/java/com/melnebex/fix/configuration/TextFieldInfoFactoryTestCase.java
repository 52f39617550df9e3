package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/** The JUnit test case for the TextFieldInfoFactory class.
 */
public class TextFieldInfoFactoryTestCase extends TestCase
{
	private static final String DICTIONARY_FILE_NAME = "fields.txt";

	private ILogger logger = LoggerManager.getLogger(TextFieldInfoFactoryTestCase.class);

	/** Constructor. */
	public TextFieldInfoFactoryTestCase()
	{
		super();
	}

	/** Automatically called to initialize each test.
	 * @throws Exception If there's a problem setting up.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/** Automatically called to cleanup after each test.
	 * @throws Exception If there's a problem cleaning up.
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * JUnit test for loading a dictionary file and asserting that the correct
	 * number of field infos are created.
	 */
	public void testLoad() throws Exception
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("Dictionary file name: "+DICTIONARY_FILE_NAME);
		}

		// The resource is looked up relative to this class's package. If fields.txt is absent, the
		// stream is null.
		InputStream stream = TextFieldInfoFactoryTestCase.class.getResourceAsStream(DICTIONARY_FILE_NAME);
		TextFieldInfoFactory fif = new TextFieldInfoFactory(stream);
		List fieldList = fif.createFieldInfos();
		int size = (fieldList == null ? 0 : fieldList.size());

		if(logger.isDebugEnabled())
		{
			logger.debug("# fields found: "+size);
		}

		// The expected count of 668 is tied to the contents of fields.txt. It must change whenever
		// that file gains or loses entries.
		assertTrue(size == 668);

		// See if "Encoded" fields were created properly.
		for(int i=0; i<size; i += 1)
		{
			IFieldInfo fieldInfo = (IFieldInfo)fieldList.get(i);
			int tag = Integer.parseInt(fieldInfo.getTag());

			// Only the listed tags are checked. Other tags may be encoded or not without failing
			// the test.
			switch(tag)
			{
				// Each of these tags must be flagged encoded, which requires type 2 and a name
				// starting with "Encoded".
				case 349:
				case 351:
				case 353:
				case 355:
				case 357:
				case 359:
				case 361:
				case 363:
				case 365:
					assertTrue(fieldInfo.isEncoded());
					break;
				case 446:
					assertTrue(fieldInfo.isEncoded());
					break;
				
				case 619:
				case 622:
					assertTrue(fieldInfo.isEncoded());
					break;
			}
		}
	}

	/**
	 * A field built from properties takes its type from the type name, and an unknown name is
	 * rejected.
	 */
	public void testFieldInfoFromProperties() throws Exception
	{
		Properties props = new Properties();
		props.setProperty(FieldInfo.KEY_TYPE, "data");
		props.setProperty(FieldInfo.KEY_NAME, "EncodedText");
		props.setProperty(FieldInfo.KEY_TAG, "355");
		props.setProperty(FieldInfo.KEY_ZONE, "1");
		FieldInfo fieldInfo = new FieldInfo(props);
		assertEquals(2, fieldInfo.getDataType());
		assertEquals("354", fieldInfo.getEncodedLengthTag());

		props.setProperty(FieldInfo.KEY_TYPE, "nosuchtype");
		try {
			new FieldInfo(props);
			fail("Expected BadDataException");
		} catch (BadDataException expected) {
		}
	}
}
