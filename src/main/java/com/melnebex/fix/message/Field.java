/*
 * Holds one tag=value field whose value is kept as a string, as raw bytes, or both, converted
 * lazily between the two through an optional character encoding. Every setter taking a string,
 * number, boolean or date goes through setValueFromString, which makes the string the source and
 * encodes bytes at once; setFieldValue(byte[]) makes the bytes the source and leaves decoding to
 * getStringFieldValue. getBytes and getBytesLength give the wire form tag, '=', value, SOH. A
 * linked length field is rewritten with the byte count whenever the value bytes change, and
 * metadata is fetched lazily from FieldInfos by numeric tag.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.configuration.Constants;
import com.melnebex.fix.configuration.FieldInfo;
import com.melnebex.fix.configuration.FieldInfos;
import com.melnebex.fix.configuration.ValueInfo;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.util.Format;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.number.NumberConversion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A FIX message Field (<tag>=<value>), including separator SOH
 */

public class Field implements Serializable, Cloneable {

  private static ILogger logger = LoggerManager.getLogger(Field.class);
  /**
   * Cached result of getFieldInfo; transient, so after deserialization it is looked up again on
   * first use.
   */
  private transient FieldInfo fieldInfo = null;
  /**
   * Optional companion field that setValueBytes rewrites with the value's byte count; set only
   * through setLengthField and not serialized.
   */
  private transient Field pLengthField = null;
  private boolean pSecure = false;
  private String pTag;
  /**
   * Raw encoded value: derived from pValue while bytesAreComputed is true, the source of the value
   * otherwise.
   */
  private byte[] pValueBytes = null;
  /**
   * Decoded value: the source while bytesAreComputed is true, otherwise a cache filled by
   * getStringFieldValue and cleared when the bytes or encoding change.
   */
  private String pValue = null;
  /**
   * Java charset name as returned by fixToJavaEncoding; null means the platform default charset,
   * and setMessageEncoding never stores an empty string here.
   */
  private String pMessageEncoding = null;
  /**
   * True when pValue is the source and pValueBytes is derived from it; false after
   * setFieldValue(byte[]).
   */
  private boolean bytesAreComputed = true;
  /**
   * -1 marks the numeric tag as not yet parsed from pTag; pTag in turn stays null until getTag
   * formats this number.
   */
  private int tagAsInt = -1;
  /**
   * Shared zone used when a date setter is given no time zone.
   */
  private static final TimeZone gmt = TimeZone.getTimeZone("GMT");

  /**
   * Constuctor with numeric tag.
   */

  public Field(int pTagText) {
    // Only the numeric form is stored; getTag formats the text on first call.
    this.tagAsInt = pTagText;
  }

  /**
   * Constructor with string tag.
   */

  public Field(String pTagText) {
    // Only the text is stored; getTagAsInt parses it on first call.
    this.pTag = pTagText;
  }

  /**
   * Standard constructor.
   */
  public Field(int pTag, String pValue) {
    this(pTag);
    this.setValueFromString(pValue);
  }

  /**
   * Standard constructor.
   */

  public Field(String pTag, String pValue) {
    this(pTag);
    this.setValueFromString(pValue);
  }

  /**
   * Standard constructor.
   */

  public Field(int pTag, int pValue) {
    this(pTag, NumberConversion.intToString(pValue));
  }

  /**
   * Standard constructor.
   */

  public Field(String pTag, int pValue) {
    this(pTag, NumberConversion.intToString(pValue));
  }

  /**
   * Standard constructor.
   */

  public Field(int pTag, double pValue) {
    // The double is rendered through the shared Constants.NUMBERFORMAT, so the text depends on
    // that format's settings.
    this(pTag, Constants.NUMBERFORMAT.format(pValue));
  }

  /**
   * Standard constructor.
   */

  public Field(String pTag, double pValue) {
    this(pTag, Constants.NUMBERFORMAT.format(pValue));
  }

  /**
   * Standard constructor.
   */

  public Field(int pTag, byte[] pValueBytes) {
    this(pTag);
    // The raw bytes become the source and no string is kept until one is read.
    setFieldValue(pValueBytes);
  }

  /**
   * Standard constructor.
   */

  public Field(String pTag, byte[] pValueBytes) {
    this(pTag);
    setFieldValue(pValueBytes);
  }

  public Object clone() {
    try {
      // super.clone copies every reference, including the cached FieldInfo and the linked length
      // field, so the clone updates the same length field as the original.
      Field result = (Field) super.clone(); // get field
      // Only the source representation is copied; with a string source the derived byte array
      // stays shared, and the shown code only ever replaces that array, never writes into it.
      if (bytesAreComputed) {
        result.pValue = (pValue == null) ? null : new String(pValue);
      } else if (pValueBytes != null) {
        result.pValueBytes = (byte[]) pValueBytes.clone();
      }
      return result;
    } catch (CloneNotSupportedException ex) {
      // this should never happen
      throw new InternalError();
    }
  }

  /**
   * Encodes pValue into pValueBytes with pMessageEncoding, or with the platform default charset
   * when none is set; does nothing while pValue is null.
   */
  private void computeValueBytes() {
    if (pValue != null) {
      if ((pMessageEncoding != null) && !pMessageEncoding.equals("")) {
        try {
          ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
          OutputStreamWriter writer = new OutputStreamWriter(byteOutput, pMessageEncoding);
          writer.write(pValue);
          // OutputStreamWriter buffers characters, so without this flush toByteArray could return
          // too few bytes.
          writer.flush();
          // get bytes
          setValueBytes(byteOutput.toByteArray());
          writer.close(); // this closes the underlying byte array output stream
        } catch (Exception ex) {
          // An encoding failure is only logged, which leaves the previous bytes in place.
          logger.error(null, ex);
        }
      } else {
        setValueBytes(pValue.getBytes());
      }
    }
  }

  /**
   * Maps the FIX names of a few charsets to Java names, e.g. "Shift_JIS" becomes "SJIS"; an empty
   * name becomes null, and any other name, null included, is returned unchanged for the JVM to
   * check.
   */
  private static String fixToJavaEncoding(String fixEncoding) {
    String result = fixEncoding;
    if (fixEncoding != null) {
      if (fixEncoding.equals("")) {
        result = null;
      } else if (fixEncoding.equals("UTF-8")) {
        result = "UTF8";
      } else if (fixEncoding.equals("EUC-JP")) {
        result = "EUC_JP";
      } else if (fixEncoding.equals("ISO-2022-JP")) {
        result = "ISO2022JP";
      } else if (fixEncoding.equals("Shift_JIS")) {
        result = "SJIS";
      }
    }
    return result;
  }

  /**
   * Get field bytes.
   */

  public byte[] getBytes() {
    // Value bytes are computed first, so a field with no value yields null rather than a bare tag.
    byte[] valueBytes = this.getValueBytes();
    if (valueBytes == null) {
      return null;
    }

    //(<tag>=<value>SOH
    byte[] tagBytes = NumberConversion.intToBytes(getTagAsInt());
    // Room for tag digits, '=', value and SOH; e.g. tag 55 with value "IBM" needs 2 + 1 + 3 + 1 =
    // 7 bytes.
    byte[] result = new byte[tagBytes.length + 1 + valueBytes.length + 1];
    int ix = 0;
    System.arraycopy(tagBytes, 0, result, ix, tagBytes.length);
    ix += tagBytes.length;
    result[ix++] = (byte) '=';
    System.arraycopy(valueBytes, 0, result, ix, valueBytes.length);
    // ix is not advanced past the value, so the SOH position is computed here; it is always the
    // last slot of the array.
    result[ix + valueBytes.length] = (byte) 1;

    return result;
  }

  /**
   * Get complete field length in bytes, including terminating SOH.
   */

  public int getBytesLength() {
    // Counts the same bytes as getBytes without building the array, and gives 0 when there is no
    // value.
    int l = 0;
    byte[] valueBytes = this.getValueBytes();
    if (valueBytes != null) {
      int tag = this.getTagAsInt();
      // Tags below 1000 are sized by their magnitude; larger tags use the length of the tag text
      // instead.
      if (tag < 10) {
        l += 1;
      } else if (tag < 100) {
        l += 2;
      } else if (tag < 1000) {
        l += 3;
      } else {
        l = this.getTag().length();
      }
      // Adds the value plus 2 for '=' and SOH; e.g. tag 55 with a 3-byte value gives 2 + 3 + 2 =
      // 7, matching getBytes.
      l += valueBytes.length + 2;
    }
    return l;
  }

  /**
   * Get FieldInfo for this field type.
   */
  public FieldInfo getFieldInfo() {
    if (fieldInfo == null) {
      fieldInfo = FieldInfos.getInstance().getFieldInfo(this.getTagAsInt());
    }
    return fieldInfo;
  }

  /**
   * Get field type string.
   */
  public String getFieldType() {
    return this.getTag();
  }

  /**
   * Get field type tag text.
   */

  public String getTag() {
    if (pTag == null) {
      // Formatted once from tagAsInt, then reused.
      pTag = NumberConversion.intToString(tagAsInt);
    }
    return pTag;
  }

  /**
   * Get field tag text as int.
   */

  public int getTagAsInt() {
    if (tagAsInt < 0) {
      // Parsed once from the tag text, then reused.
      tagAsInt = NumberConversion.stringToPositiveInt(pTag);
    }
    return tagAsInt;
  }

  /**
   * Convert field value to boolean.
   */

  public boolean getBooleanFieldValue() throws MessageException {
    boolean result;
    String s = getStringFieldValue();
    // A missing value counts as false; only the exact strings "Y" and "N" are accepted, so "y" or
    // "" raise a MessageException.
    if (s == null || (s.equals("N"))) {
      result = false;
    } else if (s.equals("Y")) {
      result = true;
    } else {
      throw new MessageException(600, "Bad flag value (" + s +
                                ") in field type " + getTagAsInt());
    }
    return result;
  }

  /**
   * Convert field value to double.
   */

  public double getDoubleFieldValue() throws MessageException {
    String s = getStringFieldValue();
    try {
      // Double.parseDouble throws NullPointerException for null, which the catch would miss, so
      // null is turned into NumberFormatException here.
      if (s == null) {
        throw new NumberFormatException();
      }
      double result = Double.parseDouble(s);
      return result;
    } catch (NumberFormatException ex) {
      throw new MessageException(600, "Bad double value (" + s +
                                ") in field type " + getTagAsInt());
    }
  }

  /**
   * Convert field value to integer.
   */

  public int getIntegerFieldValue() throws MessageException {
    String s = getStringFieldValue();
    try {
      // Integer.parseInt already throws NumberFormatException for null, so a missing value is
      // reported the same way as bad text.
      int result = Integer.parseInt(s);
      return result;
    } catch (NumberFormatException ex) {
      throw new MessageException(600, "Bad integer value (" + s +
                                ") in field type " + getTagAsInt());
    }
  }

  /**
   * Get length field.
   */

  public Field getLengthField() {
    return (pLengthField);
  }

  /**
   * Get message encoding.
   */

  public String getMessageEncoding() {
    return (pMessageEncoding);
  }

  /**
   * Set message encoding.
   */

  public void setMessageEncoding(String pEncoding) throws BadDataException {
    // The FIX name is converted first, so the check and the stored value both use the Java charset
    // name; null or empty clears the encoding.
    String encoding = fixToJavaEncoding(pEncoding);
    if (encoding != null && !encoding.equals("")) {
      // Test for valid java encoding
      try {
        "".getBytes(encoding);
      } catch (UnsupportedEncodingException ex) {
        throw new BadDataException(109,
                                   "Field.setMessageEncoding: Unknown encoding - " +
                                   pEncoding);
      }
      // Only fields whose FieldInfo data type is 2 may carry a non-empty encoding; this runs after
      // the charset test, so an unknown charset is reported first.
      if (this.getFieldInfo().getDataType() != 2) {
        throw new BadDataException(103,
                                   "Field.setMessageEncoding: Cannot encode field " +
                                   this.getTagAsInt());
      }

    }

    // The source representation is kept and the other refreshed: bytes are re-encoded from the
    // string, or the cached string is dropped so the next read decodes the bytes with the new
    // charset.
    pMessageEncoding = encoding;
    if (bytesAreComputed) {
      this.computeValueBytes();
    } else {
      pValue = null;
    }
  }

  /**
   * Decodes pValueBytes with the given FIX or Java charset name; returns null when no bytes are
   * set.
   */
  private String getStringFieldValue(String pEncoding) throws
      MessageException {
    String result = null;
    if (pValueBytes != null) {
      String encoding = fixToJavaEncoding(pEncoding);
      // With no encoding this falls back to the default-charset getter; since pMessageEncoding is
      // never stored empty, that getter never loops back into this branch.
      if (encoding == null || encoding.equals("")) {
        result = this.getStringFieldValue();
      } else {
        try {
          ByteArrayInputStream byteIn = new ByteArrayInputStream(pValueBytes);
          InputStreamReader reader = new InputStreamReader(byteIn, encoding);
          // One char per byte is allocated and filled by a single read call; the string keeps only
          // as many chars as read reports.
          char[] charValue = new char[pValueBytes.length];
          int count = reader.read(charValue);
          result = new String(charValue, 0, count);
        } catch (UnsupportedEncodingException ue) {
          throw new MessageException(614,
                                     "Field.getStringFieldValue: Unknown encoding - " +
                                     pEncoding);
        } catch (Exception ex) {
          throw new MessageException(603,
                                     "Field.getStringFieldValue: " + ex);
        }
      }
    }
    return (result);
  }

  /**
   * Get string value of field.
   */

  public String getStringFieldValue() throws MessageException {
    // Returns the cached string, or decodes the bytes once and caches the result in pValue; null
    // when neither is set.
    String result = null;
    if (pValue != null) {
      result = pValue;
    } else if (pValueBytes != null) {
      if (pMessageEncoding == null) {
        pValue = new String(pValueBytes);
      } else {
        pValue = this.getStringFieldValue(pMessageEncoding);
      }
      result = pValue;
    }
    return result;
  }

  /**
   * Get value bytes of field.
   */

  public byte[] getValueBytes() {
    // Bytes are computed on demand and can still be null if pValue is null too or if encoding
    // failed.
    if (pValueBytes == null) {
      computeValueBytes();
    }
    return pValueBytes;
  }

  /**
   * Get FieldInfo for value of this field.
   */
  public ValueInfo getValueInfo() throws MessageException {
    // Uses the decoded string, so a field set from bytes is decoded before the lookup.
    return getFieldInfo().getValueInfo(this.getStringFieldValue());
  }

  /**
   * Get bytesAreComputed.
   */

  public boolean isBytesAreComputed() {
    return (bytesAreComputed);
  }

  /**
   * Is this field secure?
   */

  public boolean isSecure() {
    return (pSecure);
  }

  /**
   * Set field value bytes.
   */

  private void setValueBytes(byte[] pValueBytes) {
    // Every change of the value bytes passes through here, so a null array is rejected before any
    // state changes.
    if (pValueBytes == null) {
      throw new NullPointerException("Field cannot have null value - " +
                                     getTagAsInt());
    }
    this.pValueBytes = pValueBytes;
    // The linked length field is kept in step with the byte count, e.g. a 5-byte value writes "5"
    // into it through that field's own setValueFromString.
    if (pLengthField != null) {
      pLengthField.setFieldValue(pValueBytes.length);
    }
  }

  /**
   * Set Date field value.
   */

  public void setFieldValue(boolean includeMilliseconds, Date d) {
    if (d == null) {
      throw new NullPointerException("Field cannot have null value - " +
                                     getTagAsInt());
    }
    SimpleDateFormat format;
    // format chosen by the field's data type
    switch (this.getFieldInfo().getDataType()) {
      case 3:
        format = Constants.DATEFORMAT;
        break;
      case 6:
        format = Constants.TIMEFORMAT;
        break;
      case 301:
        format = Constants.FORMATLocalMktDate;
        break;
      case 302:
        format = Constants.FORMATMonthYear;
        break;
      case 303:
        format = Constants.FORMATUTCDate;
        break;
      case 304:
        // Only the two UTC time and timestamp branches honour includeMilliseconds.
        if (includeMilliseconds) {
          format = Constants.FORMATUTCTimeOnlyMs;
        } else {
          format = Constants.FORMATUTCTimeOnly;
        }
        break;
      case 305:
        if (includeMilliseconds) {
          format = Constants.FORMATUTCTimestampMs;
        } else {
          format = Constants.FORMATUTCTimestamp;
        }
        break;
      case 501:
        format = Constants.FORMATDayOfMonth;
        break;
      // Data types not listed fall back to the plain date format.
      default:
        format = Constants.DATEFORMAT;
        break;
    }
    // The formats are shared by every Field, so each call formats with its own copy.
    this.setValueFromString(((SimpleDateFormat) format.clone()).format(d));
  }

  /**
   * Set UTC Date field value.
   */

  public void setFieldValue(Date d, boolean includeDate, TimeZone timeZone) {
    // Without the flag, milliseconds are left out.
    setFieldValue(d, includeDate, timeZone, false);
  }

  /**
   * Set UTC Date field value.
   */

  public void setFieldValue(Date d, boolean includeDate, TimeZone timeZone, boolean
                            includeMilliseconds) {
    if (d == null) {
      throw new NullPointerException("Field cannot have null value - " +
                                     getTagAsInt());
    }
    Calendar cal = null;
    // With no time zone, a new GMT calendar is used.
    if (timeZone == null) {
      cal = Calendar.getInstance(gmt);
    } else {
      cal = Calendar.getInstance(timeZone);
    }

    // The calendar fixes the zone in which Format.dateTimeToString renders d.
    cal.setTime(d);
    this.setValueFromString(Format.dateTimeToString(cal, includeDate, includeMilliseconds));
  }

  /**
   * Set UTC Date field value.
   */

  public void setFieldValue(Date d, boolean includeDate) {
    // Both short overloads pass a null zone, so their output is in GMT.
    setFieldValue(d, includeDate, null, false);
  }

  /**
   * Set UTC Date field value.
   */

  public void setFieldValue(Date d, boolean includeDate, boolean
                            includeMilliseconds) {
    setFieldValue(d, includeDate, null, includeMilliseconds);
  }

  /**
   * Set field value.
   */

  public void setFieldValue(String pValue) {
    this.setValueFromString(pValue);
  }

  /**
   * Set field boolean value.
   */

  public void setFieldValue(boolean pValue) {
    this.setValueFromString(pValue ? "Y" : "N");
  }

  /**
   * Set field value.
   */

  public void setFieldValue(int pValue) {
    this.setValueFromString(NumberConversion.intToString(pValue));
  }

  /**
   * Set field value.
   */

  public void setFieldValue(double pValue) {
    this.setValueFromString(Constants.NUMBERFORMAT.format(pValue));
  }

  /**
   * Set field value.
   */

  public void setFieldValue(byte[] pValueBytes) {
    // setValueBytes runs first, so a null array throws before the cached string or flag is
    // touched; afterwards the bytes are the source and the encoding applies only when decoding.
    this.setValueBytes(pValueBytes);
    pValue = null;
    bytesAreComputed = false;
  }

  /**
   * Set length field.
   */

  public void setLengthField(Field pLengthField) throws BadDataException {
    // Null unlinks without checks; a non-null field must carry exactly the tag that FieldInfo
    // names as this field's encoded length tag.
    if (pLengthField != null) {
      String lengthTag = this.getFieldInfo().getEncodedLengthTag();
      if (lengthTag == null) {
        throw new BadDataException(107,
                                   "Field.setLengthField: Field " +
                                   this.getTag() +
                                   " is not an encoded field");
      }
      String tag = pLengthField.getTag();
      if (!lengthTag.equals(tag)) {
        throw new BadDataException(101,
                                   "Field.setLengthField: Length field is type " +
                                   tag + " - should be type " + lengthTag);
      }
    }

    // Linking does not write the current length; the length field is updated on the next change of
    // the value bytes.
    this.pLengthField = pLengthField;
  }

  /**
   * Set secure.
   */

  public void setSecure(boolean secure) {
    pSecure = secure;
  }

  /**
   * Set field value from String.
   */

  private void setValueFromString(String pValue) {
    if (pValue == null) {
      throw new NullPointerException("Field cannot have null value - " +
                                     getTagAsInt());
    }
    // The string becomes the source and bytes are encoded at once with the current encoding, so
    // getBytes reflects the new value immediately.
    this.pValue = pValue;
    this.computeValueBytes();
    bytesAreComputed = true;
  }

  /**
   * Get string representation.
   */

  public String toString() {
    String value;
    try {
      // Decoding errors are shown in place of the value, so toString does not throw a
      // MessageException.
      value = this.getStringFieldValue();
    } catch (Exception ex) {
      value = ex.toString();
    }
    return (this.getTag() + "=" + value);
  }
}
