/*
 * Exercises MessageFields. testClone checks that clone gives each field a distinct copy with the
 * same tag while the byte buffer and zone bounds are shared. testSetFieldAsDate checks the text
 * that each date overload of setField writes to tag 52 in date-only, seconds and millisecond
 * forms.
 */
package com.melnebex.fix.message;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.TestCase;

public class MessageFieldsTestCase extends TestCase
{
  private ILogger logger = LoggerManager.getLogger(MessageFieldsTestCase.class);
  
public MessageFieldsTestCase(String name)
{
	super(name);
}

public void testClone()
{
  try
  {
    byte[] buf = new byte[100];
    MessageFields mfs = new MessageFields();
    Field f;
    mfs.add(f = new Field(10, "John"));
    Field f2;
    mfs.add(f2 = new Field(11, "was"));
    Field f3;
    mfs.add(f3 = new Field(12, "here"));
    // Serializes the three fields into buf from offset 0, which makes buf the byte zone and clears
    // the dirty flag before cloning.
    mfs.computeBytes(buf, 0);
    // The inherited clone copies the element array and the bytes reference; each element is then
    // swapped for its own Field clone.
    MessageFields cmfs = (MessageFields)mfs.clone();
    Field f1 = cmfs.getFieldAtIndex(0);
    assertFalse(f == f1);
    assertEquals(f.getTag(), f1.getTag());

    Field f1b = cmfs.getFieldAtIndex(1);
    assertFalse(f2 == f1b);
    assertEquals(f2.getTag(), f1b.getTag());

    Field f1c = cmfs.getFieldAtIndex(2);
    assertFalse(f3 == f1c);
    assertEquals(f3.getTag(), f1c.getTag());

    // The bytes field is copied by reference, so the clone points at the very same buffer, not a
    // copy.
    assertTrue(cmfs.getBytes() == buf);

    assertEquals(mfs.getZoneLength(), cmfs.getZoneLength());
    assertEquals(mfs.getZoneStart(), cmfs.getZoneStart());
  }
  catch (Exception ex)
  {
    logger.error("Error in testClone", ex);
    assertTrue("Unexpected exception", false);
  }
}

public void testSetFieldAsDate()
{
  try
  {
    String vstrNoMillis = "20040201";
    String vstr = vstrNoMillis+"-12:00:03";
    String vstrMillis = vstr+".231";
    // The expected strings are GMT times while the calls below pass a null zone, so these
    // assertions check that a null zone formats as GMT.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.set(Calendar.YEAR, 2004);
    // Calendar months are zero-based, so 1 is February, matching "0201" in the expected strings.
    cal.set(Calendar.MONTH, 1);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 3);
    cal.set(Calendar.MILLISECOND, 231);
    Date d = cal.getTime();
    
    MessageFields mfs = new MessageFields();
    
    // After this first call, each setField finds the existing tag 52 field and overwrites its
    // value, so the list keeps one field throughout.
    mfs.setField(52, d, false, null);
    assertTrue(vstr.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, false, null, false);
    assertTrue(vstr.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, false);
    assertTrue(vstr.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, false, false);
    assertTrue(vstr.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    // The millisecond forms expect the ".231" suffix from the 231 milliseconds set above.
    mfs.setField("52", d, false, null, true);
    assertTrue(vstrMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField("52", d, false, true);
    assertTrue(vstrMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    // With dateOnly true, the time part is dropped and only "20040201" is expected.
    mfs.setField(52, d, true, null);
    assertTrue(vstrNoMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, true, null, false);
    assertTrue(vstrNoMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, true);
    assertTrue(vstrNoMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));

    mfs.setField(52, d, true, false);
    assertTrue(vstrNoMillis.equals(mfs.getFieldAtTag("52").getStringFieldValue()));
  }
  catch (Exception ex)
  {
    logger.error("Error in testMilliseconds", ex);
    assertTrue(false);
  }
}
}
