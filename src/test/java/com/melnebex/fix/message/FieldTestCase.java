/*
 * JUnit 3 tests for Field that check its serialized byte layout, the date strings produced by the
 * setFieldValue overloads, and the copying done by clone. Each test builds its own Field directly,
 * so the tests share no state. The date tests fix one instant in GMT and compare the stored string
 * against expected text for each combination of date-only flag, time zone and millisecond flag.
 */
package com.melnebex.fix.message;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.TestCase;

public class FieldTestCase extends TestCase {

	/**
	 * Used only in the catch blocks, to record an unexpected exception before the test is failed.
	 */
	private ILogger logger = LoggerManager.getLogger(FieldTestCase.class);
		
	/**
	 * JUnit 3 passes the test method name through TestCase, which lets a runner pick a single
	 * test.
	 */
	public FieldTestCase(String testName) {
		super(testName);
	}
	
	/**
	 * Used to verify the byte layout of a field: tag, '=', value, SOH.
	 */
	public void testGetBytes() {
		
		String tag = "10";
		String value = "John";
		
		Field field = new Field(tag, value);		
		byte[] bytes = field.getBytes();
		// For tag "10" and value "John" the bytes are "10=John" then SOH, so SOH (1) sits at index
		// 2 + 4 + 1 = 7 and '=' (61) at index 2.
		assertEquals(1, bytes[tag.length() + value.length() + 1]);
		assertEquals(61, bytes[tag.length()]);
		for(int i=0; i<tag.length(); i++) {
			assertEquals(bytes[i], tag.getBytes()[i]);
		}		
		for(int i=0; i<value.length(); i++) {
			assertEquals(bytes[i+tag.length()+1], value.getBytes()[i]);
		}
	}
	
	/**
	 * Used to verify either a setFieldValue(Date) function works.
	 */
	public void testSetDateField() {
		
		try {
			// dateWithMilis holds only the date, dateWithoutMilis adds "-12:00:03", and
			// dateWithoutTimeZone adds ".231" on top of that; the asserts below compare against
			// these values.
			String dateWithMilis = "20040201";
			String dateWithoutMilis = dateWithMilis + "-12:00:03";
			String dateWithoutTimeZone = dateWithoutMilis + ".231";
			Field dateTag = new Field("52");

			// Building the instant in GMT fixes it at 12:00:03.231 GMT, whatever the JVM's default
			// zone is.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.set(Calendar.YEAR, 2004);
			c.set(Calendar.MONTH, Calendar.FEBRUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 3);
			c.set(Calendar.MILLISECOND, 231);
							
			Date date = c.getTime();
			// The asserts expect a null TimeZone to give the same GMT text as passing no zone, and
			// the last boolean set to true to append the milliseconds.
			dateTag.setFieldValue(date, false);			
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, false, (TimeZone) null);			
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, false, false);			
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, false, (TimeZone) null, false);			
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));			
			dateTag.setFieldValue(date, false, true);
			assertTrue(dateWithoutTimeZone.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, false, (TimeZone) null, true);
			assertTrue(dateWithoutTimeZone.equals(dateTag.getStringFieldValue()));
			// With the first flag true, every variant expects only "20040201", whatever time zone
			// or millisecond flag is passed.
			dateTag.setFieldValue(date, true);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, (TimeZone) null);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, false);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));	
			dateTag.setFieldValue(date, true, (TimeZone) null, false);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, true);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, (TimeZone) null, true);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			
		} catch (Exception e) {
			// Any exception is logged and then turned into a plain failure, so the cause can only
			// be found in the log.
			logger.error("Error in testSetDateField", e);
			assertTrue(false);
		}	
	}	
	
	public void testSetDateFieldWTimeZone() {
		
		try {
			String dateWithMilis = "20040201";
			// "EST" is a fixed offset of minus five hours, so 12:00:03 GMT is expected as 07:00:03
			// on the same date.
			String dateWithoutMilis = dateWithMilis + "-07:00:03";
			String dateWithoutTimeZone = dateWithoutMilis + ".231";
		
			Field dateTag = new Field("52");

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.set(Calendar.YEAR, 2004);
			c.set(Calendar.MONTH, Calendar.FEBRUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 3);
			c.set(Calendar.MILLISECOND, 231);
							
			Date date = c.getTime();
			TimeZone tz = TimeZone.getTimeZone("EST");
			dateTag.setFieldValue(date, false, tz);
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, false, tz, false);			
			assertTrue(dateWithoutMilis.equals(dateTag.getStringFieldValue()));			
			dateTag.setFieldValue(date, false, tz, true);
			assertTrue(dateWithoutTimeZone.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, tz);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			dateTag.setFieldValue(date, true, tz, false);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));	
			dateTag.setFieldValue(date, true, tz, true);			
			assertTrue(dateWithMilis.equals(dateTag.getStringFieldValue()));
			
		} catch (Exception e) {
			logger.error("Error in testSetDateField", e);
			assertTrue(false);
		}	
	}
	
	/**
	 * Used to verify either Clone works.
	 */
	public void testClone() {
		
		try {
			
			//String
			Field originalField = new Field("10", "John");
			Field clonedField = (Field) originalField.clone();
			
			assertEquals(originalField.getTag(), clonedField.getTag());
			assertEquals(originalField.getStringFieldValue(), clonedField.getStringFieldValue());
			// The test requires the clone's value string to be a different object from the
			// original's, while the assert below requires the tag to be the very same reference.
			assertFalse(originalField.getStringFieldValue() == clonedField.getStringFieldValue());
			assertTrue(originalField.getTag() == clonedField.getTag());
			
			//byte[]
			originalField = new Field("10", "John".getBytes());
			clonedField = (Field) originalField.clone();
			
			assertEquals(originalField.getTag(), clonedField.getTag());
			assertEquals(originalField.getStringFieldValue(), clonedField.getStringFieldValue());
			// For a Field built from bytes, the clone must hold its own value array, so changing
			// one Field's bytes cannot alter the other's.
			assertFalse(originalField.getValueBytes() == clonedField.getValueBytes());
			assertTrue(originalField.getTag() == clonedField.getTag());			
			
		} catch (Exception e) {
			logger.error("Error in testClone", e);
			assertTrue("Unexpected exception", false);
		}
	}
	
}
