package com.melnebex.fix.util;

import com.melnebex.fix.message.Field;
import com.melnebex.util.text.number.NumberConversion;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterates through an array of bytes in <code>[tag]'='[value]SOH</code> format, expecting each field (including
 * the last one) to be terminated by an SOH character.
 * <p/>
 * The EOF check is done by comparing the current index (represented by upto below) to the length of the buffer (to
 * detect missing trailing SOH characters).
 * <p/>
 * Once initialized properly, the Iterator and the underlying byte array must not be altered, as the special SOH bytes
 * are assumed to be in their places when moving forward and backward through the array.
 * <p/>
 * This Iterator implementation not only moves over the underlying byte array, it also provides traditional Field pair
 * access (Field objects are created on demand by the getField() method), start/length element access (for embedded
 * parsing) and String value access (via getValueAsString()).  Access to the underlying byte array is
 * provided via getBytes()...if you change anything, you are on your own!
 * <p/>
 * The traditional Iterator methods, such as hasNext() and next(), are implemented; remove/add/nextIndex/previousIndex/set
 * methods are not (throwing UnsupportedOperationException when called).
 */
public class FixBytesIterator implements ListIterator {
  /**
   * The byte array being traversed.
   */
  private byte[] bytes;

  /**
   * The starting index, set by constructor.
   */
  private int start;
  /**
   * The length to scan, set by constructor.
   */
  private int length;
  /**
   * The starting index of iteration (could be beyond the starting index of byte array, so don't show part earlier in
   * iteration when going backwards through the byte array.
   */
  private int iterStart;
  /**
   * The current index, which is incremented as the elements are got via next(), or decremented via previous(). It
   * starts at the iteration start index.
   */
  private int upto;

  /**
   * The maximum index possible, set by constructor.
   */
  private int last;

  public int getTag() {
    return tag;
  }

  private int tag = -1;
  private int tagLength = -1;
  private int tagStart = -1;
  private int valueStart = -1;
  private int valueLength = -1;

  private static final byte SOH = 1;

  /**
   * @param bytes
   * @param start
   * @param length
   * @param iterStart
   */
  public FixBytesIterator(byte[] bytes, int start, int length, int iterStart) {
    initialize(bytes, start, length, iterStart);
  }

  /**
   * @param bytes The array of bytes to search.
   * @param start The starting index to use.
   * @param length The number of bytes to process.
   */
  public FixBytesIterator(byte[] bytes, int start, int length) {
    initialize(bytes, start, length);
  }

  public FixBytesIterator() {}

  /**
   * @param bytes
   * @param start
   * @param length
   * @param iterStart
   */
  public void initialize(byte[] bytes, int start, int length, int iterStart) {
    this.bytes = bytes;
    this.start = start;
    this.length = length;
    this.iterStart = iterStart;
    if (iterStart < start || iterStart > start + length) {
      throw new IndexOutOfBoundsException("Bad iteration start index " + iterStart);
    }
    this.upto = iterStart;
    this.last = start + length;
  }

  /**
   * Must be called before iteration starts.
   *
   * @param bytes
   * @param start
   * @param length
   */
  public void initialize(byte[] bytes, int start, int length) {
    initialize(bytes, start, length, start);
  }

  /**
   * Increments through the byte array and returns the next tag. Updates all internal state so that getting the field,
   * [tag|value][start|length] information are consistent with each other.
   *
   * @return The tag number, or throw a subclass of RuntimeException if the end of the byte array is reached.
   */
  public int nextTag() {
    tag = -1;
    if (upto >= last) {
      throw new NoSuchElementException();
    }
    tagStart = upto;
    // Get to the equals sign.
    while (upto < last && bytes[upto++] != '=') {}
    // Check if we made it to the equals sign. If not, throw new NoSuchElementException();
    if (upto >= last) {
      throw new NoSuchElementException();
    }
    tagLength = upto - tagStart - 1;
    // The value starts right after the equals sign.
    valueStart = upto;
    // Get to the SOH sign, or the end of the byte array.
    while (upto < last && bytes[upto++] != SOH) {}
    // Check if we are either at the end, or one past the end (but the last char is a SOH.
    if ((upto >= last) && (bytes[upto - 1] != SOH)) {
      throw new NoSuchElementException();
    }
    valueLength = upto - valueStart - 1;
    tag = NumberConversion.bytesToPositiveInt(bytes, tagStart, tagLength);
    return tag;
  }

  /**
   * Decrements through the byte array searching for the previous field, and then returns the tag.  Updates all
   * internal state so that getting the field, [tag|value][start|length] information are consistent with each other.
   *
   * @return The tag number, or throw a subclass of RuntimeException if the start of the byte array is reached.
   */
  public int previousTag() {
    if (upto <= start) {
      throw new NoSuchElementException();
    }
    int oldUpto = upto;

    while (upto > start && bytes[--upto] != '=') {}
    if (upto <= start) {
      throw new NoSuchElementException();
    }
    valueStart = upto + 1;
    valueLength = oldUpto - valueStart - 1;
    // Set up so we can now go backwards from the equals sign to find the SOH sign.
    oldUpto = upto;

    while (upto > start && bytes[--upto] != SOH) {}
    if (bytes[upto] == SOH) {
      tagStart = upto + 1;
    } else {
      tagStart = upto;
    }
    tagLength = oldUpto - tagStart;
    // Now we can go to the tag, so set the upto point to it.
    upto = tagStart;
    tag = NumberConversion.bytesToPositiveInt(bytes, tagStart, tagLength);
    return tag;
  }

  /**
   * A convenience method to return the underlying byte array being processed for advanced work, that is, for
   * something more than just moving forwards and getting fields/tags/values.  Misuse of this method will corrupt this
   * instance.
   *
   * @return The underlying non-copied bytes given in the constructor.
   */
  public byte[] getBytes() {
    return this.bytes;
  }

  /**
   * Return the current field (tag and a copy of the value).
   *
   * @return The current field found by the position of the iterator.
   */
  public Field getField() {
    return new Field(tag, getValueAsBytes(null));
  }

  /**
   * Returns the total length of the current field, inclusive of the tag, equals sign, value and ending SOH.
   *
   * @return The length of the current Field.
   */
  public int getFieldLength() {
    return upto - tagStart;
  }

  /**
   * Returns the starting index of current field.
   *
   * @return The starting index.
   */
  public int getFieldStart() {
    return tagStart;
  }

  public int getTagLength() {
    return this.tagLength;
  }

  public int getTagStart() {
    return tagStart;
  }

  /**
   * Returns a shallow copy (with System.arraycopy()) of the value of the current field.
   *
   * @param dest A possibly-null byte array (created if null) that must be large enough to hold the value.
   * @return A new byte array, or the <code>dest</code> array passed in (with the bytes copied in as a
   *         side-effect).
   */
  public byte[] getValueAsBytes(final byte[] dest) {
    byte[] result = dest;
    if (result == null) {
      result = new byte[this.valueLength];
    }
    System.arraycopy(bytes, this.valueStart, result, 0, this.valueLength);
    return result;
  }

  /**
   * Get the value as an integer.
   *
   * @return The value of the integer, or throw a NumberFormatException if the value is not convertible to an integer.
   */
  public int getValueAsPositiveInt() {
    return NumberConversion.bytesToPositiveInt(this.bytes, this.valueStart, this.valueLength);
  }

  /**
   * Return the value of the current field as a String, decoded with the platform default charset.
   *
   * @return The String translated from the underlying byte[] to a String.
   */
  public String getValueAsString() {
    return new String(this.bytes, this.valueStart, this.valueLength);
  }

  /**
   * @return The length of the value string.
   */
  public int getValueLength() {
    return this.valueLength;
  }

  /**
   * @return The starting index of the value string.
   */
  public int getValueStart() {
    return this.valueStart;
  }

  /**
   * @see java.util.ListIterator#hasNext()
   * @return Is there a next field?
   */
  public boolean hasNext() {
    return upto < last;
  }

  /**
   * Calls nextTag() then returns the Field, a convenience method.
   *
   * @return This as a generic object.
   */
  public Object next() {
    nextTag();
    return this.getField();
  }

  /**
   * @return Is there a previous field?
   */
  public boolean hasPrevious() {
    return upto > start;
  }

  /**
   * @return The previous object, calling previousTag() then returning the field.
   */
  public Object previous() {
    previousTag();
    return this.getField();
  }

  /**
   * @return Throws UnsupportedOperationException (since we aren't going to provide it).
   */
  public int nextIndex() {
    throw new UnsupportedOperationException("nextIndex");
  }

  /**
   * @return Throws UnsupportedOperationException (since we aren't going to provide it).
   */
  public int previousIndex() {
    throw new UnsupportedOperationException("previousIndex");
  }

  /**
   * Throws UnsupportedOperationException because we aren't going to provide it.
   */
  public void remove() {
    throw new UnsupportedOperationException("remove");
  }

  /**
   * Throws UnsupportedOperationException because we aren't going to provide it.
   */
  public void set(Object paramObject) {
    throw new UnsupportedOperationException("set");
  }

  /**
   * Throws UnsupportedOperationException because we aren't going to provide it.
   */
  public void add(Object paramObject) {
    throw new UnsupportedOperationException("add");
  }
}
