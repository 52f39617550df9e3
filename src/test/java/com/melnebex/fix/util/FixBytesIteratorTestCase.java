package com.melnebex.fix.util;

import com.melnebex.fix.message.Field;

import junit.framework.TestCase;

/**
 * Tests forward and backward iteration over a FIX byte array.
 */
public class FixBytesIteratorTestCase extends TestCase {
  private static final String SOH = "";

  private byte[] testBytes;

  public FixBytesIteratorTestCase(String s) {
    super(s);
  }

  public void setUp() {
    testBytes = "".getBytes();
  }

  public void testFieldStartLength() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 0, testBytes.length);
      assertTrue(it.hasNext());
      it.nextTag();
      int start = it.getFieldStart();
      int length = it.getFieldLength();
      assertEquals(0, start);
      assertEquals(8, length);
      assertTrue(it.hasNext());
      it.nextTag();
      start = it.getFieldStart();
      length = it.getFieldLength();
      assertEquals(8, start);
      assertEquals(8, length);
      assertTrue(it.hasNext());
      it.nextTag();
      start = it.getFieldStart();
      length = it.getFieldLength();
      assertEquals(16, start);
      assertEquals(7, length);
      assertFalse(it.hasNext());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

  public void testGetField() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 0, testBytes.length);
      assertTrue(it.hasNext());
      it.nextTag();
      Field f = it.getField();
      assertEquals(12, f.getTagAsInt());
      assertEquals("", f.getStringFieldValue());
      assertTrue(it.hasNext());
      it.nextTag();
      f = it.getField();
      assertEquals(178, f.getTagAsInt());
      assertEquals("was", f.getStringFieldValue());
      assertTrue(it.hasNext());
      it.nextTag();
      f = it.getField();
      assertEquals(5, f.getTagAsInt());
      assertEquals("here", f.getStringFieldValue());
      assertFalse(it.hasNext());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

  public void testForwardIterator() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 0, testBytes.length);
      assertTrue(it.hasNext());
      assertEquals(12, it.nextTag());
      int tagStart = it.getTagStart();
      assertEquals(0, tagStart);
      int tagLength = it.getTagLength();
      assertEquals(2, tagLength);
      int valueStart = it.getValueStart();
      assertEquals(3, valueStart);
      int valueLength = it.getValueLength();
      assertEquals(4, valueLength);
      System.out.println(tagStart + "," + tagLength + "," + valueStart + "," + valueLength);
      assertTrue(it.hasNext());
      assertEquals(178, it.nextTag());
      tagStart = it.getTagStart();
      assertEquals(8, tagStart);
      tagLength = it.getTagLength();
      assertEquals(3, tagLength);
      valueStart = it.getValueStart();
      assertEquals(12, valueStart);
      valueLength = it.getValueLength();
      assertEquals(3, valueLength);
      System.out.println(tagStart + "," + tagLength + "," + valueStart + "," + valueLength);
      assertTrue(it.hasNext());
      assertEquals(5, it.nextTag());
      tagStart = it.getTagStart();
      assertEquals(16, tagStart);
      tagLength = it.getTagLength();
      assertEquals(1, tagLength);
      valueStart = it.getValueStart();
      assertEquals(18, valueStart);
      valueLength = it.getValueLength();
      assertEquals(4, valueLength);
      System.out.println(tagStart + "," + tagLength + "," + valueStart + "," + valueLength);
      assertFalse(it.hasNext());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

  public void testForwardIteratorFromMiddle() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 8, testBytes.length - 8);
      assertTrue(it.hasNext());
      assertEquals(178, it.nextTag());
      int tagStart = it.getTagStart();
      assertEquals(8, tagStart);
      int tagLength = it.getTagLength();
      assertEquals(3, tagLength);
      int valueStart = it.getValueStart();
      assertEquals(12, valueStart);
      int valueLength = it.getValueLength();
      assertEquals(3, valueLength);
      System.out.println(tagStart + "," + tagLength + "," + valueStart + "," + valueLength);
      assertTrue(it.hasNext());
      assertEquals(5, it.nextTag());
      tagStart = it.getTagStart();
      assertEquals(16, tagStart);
      tagLength = it.getTagLength();
      assertEquals(1, tagLength);
      valueStart = it.getValueStart();
      assertEquals(18, valueStart);
      valueLength = it.getValueLength();
      assertEquals(4, valueLength);
      System.out.println(tagStart + "," + tagLength + "," + valueStart + "," + valueLength);
      assertFalse(it.hasNext());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

  public void testBackwardIterator() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 0, testBytes.length, testBytes.length);
      assertTrue(it.hasPrevious());
      assertEquals(5, it.previousTag());
      assertEquals(16, it.getTagStart());
      assertEquals(1, it.getTagLength());
      assertEquals(18, it.getValueStart());
      assertEquals(4, it.getValueLength());
      assertTrue(it.hasPrevious());
      assertEquals(178, it.previousTag());
      assertEquals(8, it.getTagStart());
      assertEquals(3, it.getTagLength());
      assertEquals(12, it.getValueStart());
      assertEquals(3, it.getValueLength());
      assertTrue(it.hasPrevious());
      assertEquals(12, it.previousTag());
      assertEquals(0, it.getTagStart());
      assertEquals(2, it.getTagLength());
      assertEquals(3, it.getValueStart());
      assertEquals(4, it.getValueLength());
      assertFalse(it.hasPrevious());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

  /**
   * A field taken after moving back carries the tag it was moved back to.
   */
  public void testFieldAfterMovingBack() throws Exception {
    byte[] bytes = "12=is\u0001178=was\u0001".getBytes();
    FixBytesIterator it = new FixBytesIterator(bytes, 0, bytes.length, bytes.length);
    Field f = (Field) it.previous();
    assertEquals(178, f.getTagAsInt());
    assertEquals("was", f.getStringFieldValue());
    assertEquals(12, ((Field) it.previous()).getTagAsInt());
  }

  public void testBackwardIteratorFromMiddle() {
    try {
      FixBytesIterator it = new FixBytesIterator(testBytes, 8, testBytes.length - 8, testBytes.length);
      assertTrue(it.hasPrevious());
      assertEquals(5, it.previousTag());
      assertEquals(16, it.getTagStart());
      assertEquals(1, it.getTagLength());
      assertEquals(18, it.getValueStart());
      assertEquals(4, it.getValueLength());
      assertTrue(it.hasPrevious());
      assertEquals(178, it.previousTag());
      assertEquals(8, it.getTagStart());
      assertEquals(3, it.getTagLength());
      assertEquals(12, it.getValueStart());
      assertEquals(3, it.getValueLength());
      assertFalse(it.hasPrevious());
    } catch (Exception e) {
      e.printStackTrace();
      assertTrue("Unexpected exception", false);
    }
  }

}
