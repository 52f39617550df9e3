package com.melnebex.orc.message;

import com.melnebex.orc.OrcTypes;
import com.melnebex.orc.builder.OrcMessageWriter;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Represents an ORC key-value map. The values may be Strings or OrcDictionaries
 * (maps)
 */
public class OrcDictionary {
  /**
   * Shared by every dictionary. When false, checkKey rejects only null and empty keys.
   */
  private static boolean checkKeySyntax = true;
  private Map<String, Object> map = new HashMap<String, Object>();
  /**
   * Shared by every dictionary. When true, flatten writes keys in KEY_COMPARATOR order; when
   * false, in HashMap iteration order, which is unspecified.
   */
  private static boolean sortOutput = true;
  // Orders the message header keys first, all other keys alphabetically.
  private static final Comparator<Object> KEY_COMPARATOR = new Comparator<Object>() {
    // Arguments are map keys, which put always stores lower-cased, so the case-insensitive header
    // tests and the case-sensitive equals agree.
    public int compare(Object a, Object b) {
      String ak = (String) a;
      String bk = (String) b;
      if (ak.equalsIgnoreCase("message_info")
          || ak.equalsIgnoreCase("message_type")
          || ak.equalsIgnoreCase("reply_to")) {
        // Only the identical key compares equal. Returning 0 for any other pair would make the
        // TreeSet in flatten drop that key as a duplicate.
        if (bk.equalsIgnoreCase("message_info")
            || bk.equalsIgnoreCase("message_type")
            || bk.equalsIgnoreCase("reply_to")) {
          return ak.compareTo(bk);
        }
        return -1;
      } else if (bk.equalsIgnoreCase("message_info")
          || bk.equalsIgnoreCase("message_type")
          || bk.equalsIgnoreCase("reply_to")) {
        return bk.equals(ak) ? 0 : 1;
      } else {
        return ak.compareTo(bk);
      }
    }
  };

  /**
   * @return the underlying Map
   */
  private Map<String, Object> getMap() {
    return this.map;
  }

  /**
   * Determines if the dictionary contains a value for the specified key.
   * 
   * @param key
   * @return true if the dictionary contains a value for the specified key
   */
  public boolean containsKey(String key) {
    // Unlike get and put, this neither lower-cases nor checks the key, so it matches a stored
    // entry only when the key is passed in lower case.
    return getMap().containsKey(key);
  }

  public boolean isEmpty() {
    return getMap().isEmpty();
  }

  /**
   * Counts the number of key-value pairs in this dictionary.
   * 
   * @return the number of key-value pairs in this dictionary
   */
  public int size() {
    return getMap().size();
  }

  private void put(String key, Object value) {
    checkKey(key);
    // Only String and OrcDictionary values are kept, and flatten relies on this when it casts
    // every non-String value to OrcDictionary. A null value fails both tests, so set(key, (String)
    // null) throws IllegalArgumentException.
    if (!(value instanceof String) && !(value instanceof OrcDictionary)) {
      throw new IllegalArgumentException(
          "value is not an String or OrcDictionary");
    }
    // Keys are stored lower-cased and get lower-cases too, so "Price" and "price" address the same
    // entry. The syntax check in checkKey runs on the key as given, before lower-casing.
    this.map.put(key.toLowerCase(), value);
  }

  private Object get(String key) {
    checkKey(key);
    return this.map.get(key.toLowerCase());
  }

  private void checkKey(String key) {
    // Null and empty keys are rejected even when checkKeySyntax is off.
    if ((key == null) || (key.length() == 0)) {
      throw new IllegalArgumentException("key is null or empty");
    }
    if (checkKeySyntax) {
      OrcTypes.checkKey(key);
    }
  }

  /**
   * Retrieves a required string value from the dictionary. If the key is missing
   * from the dictionary or if the value is not a string, an exception is
   * thrown.
   * 
   * @param key
   * @return the value
   */

  public String getRequiredStringValue(String key) throws IllegalArgumentException, MissingDataException,
          BadDataException {
    Object v = get(key);

    // A key holding a child dictionary counts as present, so it gives BadDataException rather than
    // MissingDataException.
    if (v == null) {
      throw new MissingDataException("no value for '" + key + "'");
    } else if (!(v instanceof String)) {
      throw new BadDataException("value of '" + key + "' is not a string");
    }

    return (String) v;
  }

  /**
   * Retrieves a string value from the Dictionary. If the key is missing from
   * the dictionary, the defaultValue is returned. If the value is not a string,
   * an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public String getStringValue(String key, String defaultValue)
          throws IllegalArgumentException, BadDataException {
    Object v = get(key);

    if (v == null) {
      return defaultValue;
    } else if (!(v instanceof String)) {
      throw new BadDataException("value of '" + key + "' is not a string");
    }

    return (String) v;
  }

  /**
   * Retrieves a required boolean value from the Dictionary. If the key is
   * missing from the dictionary, or if the value cannot be converted into a
   * boolean value, an exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public boolean getRequiredBooleanValue(String key)
          throws IllegalArgumentException, MissingDataException, BadDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toBoolean(s);
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a boolean");
    }
  }

  /**
   * Retrieves a boolean value from the Dictionary. If the key is missing from
   * the dictionary, the defaultValue is returned. If the value cannot be
   * converted into a boolean value, an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public boolean getBooleanValue(String key, boolean defaultValue)
          throws IllegalArgumentException, BadDataException {
    Object value = get(key);
    boolean b;

    // Only a missing key yields the default. As in the other optional getters, a child dictionary
    // or an unparsable string still throws BadDataException.
    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        b = OrcTypes.toBoolean(((String) value));
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a boolean");
      }
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a boolean");
    }
    return b;
  }

  /**
   * Retrieves a required int value from the Dictionary. If the key is missing
   * from the dictionary, or if the key's value cannot be converted into an
   * integer, an exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public int getRequiredIntegerValue(String key)
      throws IllegalArgumentException, MissingDataException, BadDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toInteger(s);
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
          + "into an integer");
    }
  }

  /**
   * Retrieves a int value from the Dictionary. If the key is missing from the
   * dictionary, the defaultValue is returned. If the key's value cannot be
   * converted into an integer, an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public int getIntegerValue(String key, int defaultValue)
      throws IllegalArgumentException, BadDataException {
    Object value = get(key);
    int result;

    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        result = OrcTypes.toInteger(((String) value));
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a integer");
      }
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a integer");
    }
    return result;
  }

  /**
   * Retrieves a required double value from the Dictionary. If the key is
   * missing from the dictionary, or if the key's value cannot be converted into
   * a double, an exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public double getRequiredDoubleValue(String key)
      throws BadDataException, MissingDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toDouble(s);
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
          + "into an integer");
    }
  }

  /**
   * Retrieves a double value from the Dictionary. If the key is missing from
   * the dictionary, the default value is returned. If the key's value cannot be
   * converted into a double, an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public double getDoubleValue(String key, double defaultValue)
      throws IllegalArgumentException, BadDataException {
    Object value = get(key);
    double result;

    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        result = OrcTypes.toDouble(((String) value));
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a double");
      }
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a double");
    }
    return result;
  }

  /**
   * Retrieves a required BigDecimal value from the Dictionary. If the key is
   * missing from the dictionary, or if the key's value cannot be converted into
   * a BigDecimal, an exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public BigDecimal getRequriredBigDecimalValue(String key)
      throws BadDataException, MissingDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toBigDecimal(s);
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
          + "into an integer");
    }
  }

  /**
   * Retrieves a BigDecimal value from the Dictionary. If the key is missing
   * from the dictionary, the defaultValue is returned. If the key's value
   * cannot be converted into a BigDecimal, an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public BigDecimal getBigDecimalValue(String key, BigDecimal defaultValue)
      throws IllegalArgumentException, BadDataException {
    Object value = get(key);
    BigDecimal result;

    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        result = OrcTypes.toBigDecimal(((String) value));
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a BigDecimal");
      }
    } catch (NumberFormatException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a BigDecimal");
    }
    return result;
  }

  /**
   * Retrieves a java.sql.Date value from the dictionary. If the key is missing
   * from the dictionary, the defaultValue is returned. If the key's value
   * cannot be converted into a java.sql.Date, and exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public Date getDateValue(String key, Date defaultValue, TimeZone timeZone)
      throws BadDataException {
    Object value = get(key);
    Date result;

    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        result = OrcTypes.toDate(((String) value), timeZone);
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a java.sql.Date");
      }
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a java.sql.Date");
    }
      return result;
  }

  /**
   * Retrieves a required java.sql.Date value from the Dictionary. If the key is
   * missing, or if the key's value cannot be converted into a java.sql.Date, an
   * exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public Date getRequiredDateValue(String key, TimeZone timeZone)
      throws BadDataException, MissingDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toDate(s, timeZone);
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
          + "into a java.sql.Date");
    }
  }

  /**
   * Retrieves a java.sql.Time value from the dictionary. If the key is missing
   * from the dictionary, the defaultValue is returned. If the key's value
   * cannot be converted into a java.sql.Time, and exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the value
   */
  public Time getTimeValue(String key, Time defaultValue, TimeZone timeZone)
      throws BadDataException {
    Object value = get(key);
    Time result;

    if (value == null) {
      return defaultValue;
    }

    try {
      if (value instanceof String) {
        result = OrcTypes.toTime(((String) value), timeZone);
      } else {
        throw new BadDataException("value of '" + key + "' can not be converted "
                + "into a java.sql.Time");
      }
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
              + "into a java.sql.Time");
    }
      return result;
  }

  /**
   * Retrieves a required java.sql.Time value from the Dictionary. If the key is
   * missing, or if the key's value cannot be converted into a java.sql.Time, an
   * exception is thrown.
   * 
   * @param key
   * @return the value
   */
  public Time getRequiredTimeValue(String key, TimeZone timeZone)
      throws BadDataException, MissingDataException {
    String s = getRequiredStringValue(key);

    try {
      return OrcTypes.toTime(s, timeZone);
    } catch (ParseException ex) {
      throw new BadDataException("value of '" + key + "' can not be converted "
          + "into a java.sql.Date");
    }
  }

  /**
   * Retrieves a required child OrcDictionary from the dictionary. If the key is
   * missing, or if the key's value is not a child dictionary, an exception is
   * thrown.
   * 
   * @param key
   * @return the child OrcDictionary
   */
  public OrcDictionary getRequiredDictionary(String key)
      throws IllegalArgumentException, MissingDataException, BadDataException {
    Object v = get(key);

    if (v == null) {
      throw new MissingDataException("no value for '" + key + "'");
    } else if (!(v instanceof OrcDictionary)) {
      throw new BadDataException("value of '" + key + "' is not an"
          + " OrcDictionary");
    }

    return (OrcDictionary) v;
  }

  /**
   * Retrieves a child OrcDictionary from the dictionary. If the key is missing
   * from the dictionary, the defaultValue is returned. If the key's value is not
   * a child dictionary, an exception is thrown.
   * 
   * @param key
   * @param defaultValue
   * @return the child OrcDictionary
   */
  public OrcDictionary getDictionary(String key, OrcDictionary defaultValue)
      throws IllegalArgumentException, BadDataException {
    Object v = get(key);

    if (v == null) {
      return defaultValue;
    } else if (!(v instanceof OrcDictionary)) {
      throw new BadDataException("value of '" + key + "' is not an"
          + " OrcDictionary");
    }

    return (OrcDictionary) v;
  }

  /**
   * Returns a child dictionary with a numbered key.
   * 
   * @param key
   * @param index
   * @return the child OrcDictionary or null if there is none
   */
  public OrcDictionary getDictionary(String key, int index)
      throws BadDataException {
    // The numbered key is a plain concatenation, so ("leg", 2) reads "leg2". Returns null when
    // that key is absent, and throws BadDataException when it holds a string.
    return getDictionary(key + index, (OrcDictionary) null);
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, boolean value) {
    put(key, OrcTypes.toOrc(value));
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, int value) {
    put(key, OrcTypes.toOrc(value));
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, String value) {
    put(key, value);
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, double value) {
    put(key, OrcTypes.toOrc(value));
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, BigDecimal value) {
    put(key, OrcTypes.toOrc(value));
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, Date value, TimeZone timeZone) {
    put(key, OrcTypes.toOrc(value, timeZone));
    return this;
  }

  /**
   * Adds a key-value pair to the dictionary
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, Time value, TimeZone timeZone) {
    put(key, OrcTypes.toOrc(value, timeZone));
    return this;
  }

  /**
   * Adds a key-dictionary pair to the dictionary.
   * 
   * @param key
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, OrcDictionary value) {
    put(key, value);
    return this;
  }

  /**
   * Adds a key-dictionary pair to the dictionary with the key consisting of a
   * prefix and a numeric suffix.
   * 
   * @param key
   * @param index
   * @param value
   * @return the dictionary
   */
  public OrcDictionary set(String key, int index, OrcDictionary value) {
    // ("leg", 2, d) stores d under "leg2", replacing any value already there.
    put(key + index, value);
    return this;
  }

  /**
   * Creates a child OrcDictionary with a given key
   * 
   * @param key
   * @return the newly created OrcDictionary
   */
  public OrcDictionary newDict(String key) {
    // The child is stored by reference and returned, so entries added to it later appear in this
    // dictionary. Any existing value under key is replaced.
    OrcDictionary od = new OrcDictionary();
    put(key, od);
    return od;
  }

  /**
   * Creates a new child OrcDictionary with a numbered key.
   * 
   * @param key
   * @return the newly created OrcDictionary
   */
  public OrcDictionary newNumberedDict(String key) {
    // Picks the first unused number starting at 1. With leg1 and leg2 present the child goes under
    // leg3; with leg1 and leg3 present it goes under leg2.
    int i = 1;
    while (true) {
      String k = key + i;
      if (!map.containsKey(k.toLowerCase())) {
        return newDict(k);
      }
      i++;
    }
  }

  /**
   * Flatten the message within the context of a message writer.
   * 
   * @param writer
   */
  public void flatten(OrcMessageWriter writer) {
    Set<String> keys = map.keySet();

    // Header keys are written first and the rest alphabetically. For example, {price,
    // message_info, amount} is written as message_info, amount, price.
    if (sortOutput) {
      Set<String> treeKeys = new TreeSet<String>(KEY_COMPARATOR);
      treeKeys.addAll(keys);
      keys = treeKeys;
    }

    for (String key: keys) {
      // Stored keys are already lower case, so get finds each one; it also repeats the key syntax
      // check on every key written.
      Object o = get(key);
      if (o instanceof String) {
        writer.scalar(key, (String) o);
      } else {
        writer.dict(key);
        ((OrcDictionary) o).flatten(writer);
        writer.endDict();
      }
    }
  }

  /**
   * Gets the dictionary as a string.
   */
  public String toString() {
    // OrcDictionary.flatten writes only the entries, so start and end are called around it here.
    // OrcMessage overrides flatten to make those calls itself.
    OrcMessageWriter writer = new OrcMessageWriter();
    writer.start();
    flatten(writer);
    writer.end();
    return writer.toString();
  }
}
