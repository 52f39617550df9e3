package com.melnebex.orc.message;

import com.melnebex.orc.builder.OrcMessageWriter;
import com.melnebex.orc.parser.IOrcProtocolPullParser;
import com.melnebex.orc.parser.OrcProtocolPullParser;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Represents the contents of a single ORC string for a particular message type.
 * You can think of a message like a map of maps. Leaf values in an ORC string
 * are always strings (even if they're numbers or dates) but nested items could
 * also contain maps. So, this class extends OrcDictionary.
 * 
 * OrcMessages can be instantiated from an ORC string by creating an empty
 * message and building it with text. Conversely, a message can be expanded into
 * a string by flattening it.
 */
public class OrcMessage extends OrcDictionary {
  /**
   * The separator between key-name components in the middle of a path. Only a
   * period is allowed at the moment.
   */
  public static final String PATH_SEP = ".";
  /**
   * When used at the end of a path component in a set path, causes the next
   * unused numbered key to be selected. For example, 'key#' selects key1 if
   * there is no key1 in the collection; should there be a key1, key2 is
   * selected, and so forth. Not allowed in get or contains paths.
   */
  public static final String NUM_MARKER = "#";
  /**
   * See NUM_MARKER above. This function is similar, but instead, the HIGHEST
   * existing numbered key with a given prefix is selected
   */
  public static final String LAST_NUM_MARKER = "^";

  /**
   * Modes for traversePath. Only OP_SET creates missing dictionaries and accepts '#'.
   */
  private static final int OP_GET = 1;
  private static final int OP_SET = 2;
  private static final int OP_CONTAINS = 3;

  /**
   * Empty constructor. The message contents can only be set using a protocol
   * pull parser or through the provided setXXX methods.
   */
  public OrcMessage() {
  }

  /**
   * Constructor with a message-type, stored upper-cased under
   * message_info.message_type.
   * 
   * @param messageType The message type.
   */
  public OrcMessage(String messageType) {
    this(messageType, null);
  }

  /**
   * Constructor with a message-type and an optional private value, both stored
   * in the message_info dictionary.
   * 
   * @param messageType
   *          The message type.
   * @param privateValue
   *          The private value, or null for none.
   */
  public OrcMessage(String messageType, String privateValue) {
    super();

    // A null messageType throws NullPointerException here. The type is stored upper-cased under
    // message_info, which flatten writes before all other keys.
    OrcDictionary info = newDict("message_info")
            .set("message_type", messageType.toUpperCase());
    if(privateValue != null) {
      info.set("private", privateValue);
    }
  }

  /**
   * Retrieves the message-type of the message.
   * 
   * @return The string value for the message type.
   * @throws MissingDataException 
   * @throws BadDataException 
   */
  public String getMessageType() throws BadDataException, MissingDataException {
    OrcDictionary info = getDictionary("message_info", null);

    // reply_to is consulted only when message_info is absent. A message_info holding a string
    // throws BadDataException instead.
    if(info == null) {
      info = getDictionary("reply_to", null);
    }

    String messageType = null;
    if(info != null) {
      // Upper-cased because a parsed message may carry the type in any case. The result is null
      // when neither dictionary exists or it has no message_type.
      messageType = info.getStringValue("message_type", null);
      if (messageType != null) {
        messageType = messageType.toUpperCase();
      }
    }
    return messageType;
  }

  /**
   * Determines whether or not the message represents a reply to another message.
   * In an ORC message, this is indicated by the presence of the key "reply_to".
   * 
   * @return true if the message is in fact a reply message
   */
  public boolean isReply() {
    // The literal is lower case, which containsKey needs in order to match stored keys.
    return containsKey("reply_to");
  }

  /**
   * Gets an integer error code for the message. Error codes are presented under
   * the "error" key.
   * 
   * @return the message's error code or 0 if the message contained no error
   */
  public int getError() throws BadDataException {
    // An absent error gives 0; a non-integer value throws BadDataException.
    return getIntegerValue("error", 0);
  }

  /**
   * Gets an error description string for the message.
   * 
   * @return the message's error description or null if no description was
   *         available
   */
  public String getErrorDescription() throws BadDataException {
    return getStringValue("error_description", null);
  }

  /**
   * Flattens the message in the context of a message writer.
   */
  public void flatten(OrcMessageWriter writer) {
    // Because start and end are written here, OrcMessage.toString calls flatten without them,
    // unlike OrcDictionary.toString.
    writer.start();
    super.flatten(writer);
    writer.end();
  }

  /**
   * Fills out the current topic tree from an ORC parser.
   * 
   * @param parser
   * @throws IOException
   * @throws ParseException
   */
  public void build(IOrcProtocolPullParser parser) throws ParseException,
          IOException {
    // The stack holds the enclosing dictionaries of current. Entries are added to whatever the
    // message already holds, since nothing is cleared first. Each child is attached to its parent
    // before descending, so input that ends inside an open dictionary still leaves everything read
    // so far in the message.
    Stack<OrcDictionary> stack = new Stack<OrcDictionary>();
    OrcDictionary current = this;

    while (true) {
      int t = parser.nextToken();
      switch (t) {
      case 1:
        // ignored token
        break;
      case 2:
        // end of input
        return;
      case 4:
        // start of a nested dictionary
        OrcDictionary child = new OrcDictionary();
        // Keys go through put, so parsed keys are lower-cased and syntax-checked, and a repeated
        // key replaces the earlier value.
        current.set(parser.getKey(), child);
        stack.push(current);
        current = child;
        break;
      case 5:
        // end of a nested dictionary
        current = (OrcDictionary) stack.pop();
        break;
      case 3:
        // scalar value
        current.set(parser.getKey(), parser.getValueAsString());
        break;
      default:
        throw new IllegalStateException("unexpected token: " + t);
      }
    }
  }

  /**
   * Fills out the current topic tree from a byte array.
   * 
   * @param orcBytes
   * @param expectMsgLength
   * @throws IOException
   * @throws ParseException
   */
  public void build(byte[] orcBytes, boolean expectMsgLength)
          throws IOException, ParseException {
    ByteArrayInputStream bis = new ByteArrayInputStream(orcBytes);
    IOrcProtocolPullParser parser = new OrcProtocolPullParser();

    parser.setExpectMessageLength(expectMsgLength);
    parser.setInput(bis);
    build(parser);
  }

  /**
   * Fills out the message from an ORC string.
   * 
   * @param orcString the ORC string
   * @param expectMsgLength
   * @throws IOException
   * @throws ParseException
   */
  public void build(String orcString, boolean expectMsgLength)
          throws IOException, ParseException {
    // ISO-8859-1 maps each character up to U+00FF to one byte; any character above that is
    // replaced by '?'.
    build(orcString.getBytes("ISO-8859-1"), expectMsgLength);
  }

  /**
   * Gets a string value from the given path.
   * 
   * @param path
   * @return the String value
   * @throws BadDataException
   * @throws ParseException
   */
  public String getStringFromPath(String path) throws BadDataException,
          ParseException, MissingDataException {
    // '^' may pick a numbered key, so "leg^.price" reads price from the highest consecutive legN.
    // '#' is rejected with ParseException.
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredStringValue(t.key);
  }

  /**
   * Gets a boolean value from the given path.
   * 
   * @param path
   * @return the boolean value.
   * @throws BadDataException
   * @throws ParseException
   */
  public boolean getBooleanFromPath(String path) throws BadDataException,
          ParseException, MissingDataException {
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredBooleanValue(t.key);
  }

  /**
   * Gets an integer value from the given path.
   * 
   * @param path
   * @return the integer value.
   * @throws BadDataException
   * @throws ParseException
   */
  public int getIntegerFromPath(String path) throws BadDataException,
          ParseException, MissingDataException {
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredIntegerValue(t.key);
  }

  /**
   * Gets a double value from the given path.
   * 
   * @param path
   * @return the double value.
   * @throws BadDataException
   * @throws ParseException
   * @throws MissingDataException 
   */
  public double getDoubleFromPath(String path) throws BadDataException,
          ParseException, MissingDataException {
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredDoubleValue(t.key);
  }

  /**
   * Gets a java.sql.Date value from the given path.
   * 
   * @param path
   * @return the java.sql.Date value.
   * @throws BadDataException
   * @throws ParseException
   * @throws MissingDataException 
   */
  public Date getDateFromPath(String path, TimeZone timeZone)
          throws BadDataException, ParseException, MissingDataException {
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredDateValue(t.key, timeZone);
  }

  /**
   * Gets a java.sql.Time value from the given path.
   * 
   * @param path
   * @return the java.sql.Time value.
   * @throws BadDataException
   * @throws ParseException
   * @throws MissingDataException 
   */
  public Time getTimeFromPath(String path, TimeZone timeZone)
          throws BadDataException, ParseException, MissingDataException {
    DictKeyTuple t = traversePath(path, OP_GET);
    return t.dict.getRequiredTimeValue(t.key, timeZone);
  }

  /**
   * Determines if a path points to valid data in the message.
   * 
   * @param path
   * @return true if the path points to a value
   * @throws ParseException 
   */
  public boolean containsPath(String path) throws ParseException {
    try {
      // A missing intermediate dictionary, or a string where a dictionary is needed, gives false.
      // A '#' in the path still throws ParseException.
      DictKeyTuple t = traversePath(path, OP_CONTAINS);
      return t.dict.containsKey(t.key);
    } catch (MissingDataException e) {
      return false;
    } catch (BadDataException e) {
      return false;
    }
  }

  /**
   * Sets a string value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, String value) throws BadDataException,
          ParseException {
    // Missing intermediate dictionaries are created, and '#' creates a new numbered one:
    // "leg#.price" with leg1 present sets leg2.price.
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value);
    return this;
  }

  /**
   * Sets a boolean value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, boolean value)
          throws BadDataException, ParseException {
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value);
    return this;
  }

  /**
   * Sets an integer value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, int value) throws BadDataException,
          ParseException {
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value);
    return this;
  }

  /**
   * Sets a double value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, double value)
          throws BadDataException, ParseException {
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value);
    return this;
  }

  /**
   * Sets a java.sql.Date value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, Date value, TimeZone timeZone)
          throws BadDataException, ParseException {
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value, timeZone);
    return this;
  }

  /**
   * Sets a java.sql.Time value at the given path.
   * 
   * @param path
   * @param value
   * @return the message for chaining
   * @throws BadDataException
   * @throws ParseException
   */
  public OrcMessage setPath(String path, Time value, TimeZone timeZone)
          throws BadDataException, ParseException {
    DictKeyTuple t = traversePathSet(path);
    t.dict.set(t.key, value, timeZone);
    return this;
  }

  /**
   * Traverses the given path and either retrieves the value at the path, or
   * creates the necessary keys in the process.
   * 
   * @param path
   * @param op OP_GET or OP_SET or OP_CONTAINS
   * @return the dictionary holding the final key, and that key
   * @throws MissingDataException 
   */
  private DictKeyTuple traversePath(String path,  int op) throws BadDataException,
          ParseException, MissingDataException {

    // StringTokenizer skips empty components, so "a..b", ".a.b" and "a.b." all read as "a.b". An
    // empty path, or one made only of dots, yields no token and ends in the "Can't parse path"
    // ParseException below.
    StringTokenizer tokenizer = new StringTokenizer(path, PATH_SEP);
    String finalKey = null;
    OrcDictionary prev = this;
    OrcDictionary current;

    if (tokenizer.hasMoreTokens()) {
      while (true) {
          String t = tokenizer.nextToken();
          boolean hasNumMarker = t.endsWith(OrcMessage.NUM_MARKER);
          boolean hasLastNumMarker = t.endsWith(OrcMessage.LAST_NUM_MARKER);
          // '#' is accepted only when setting, because it names a key that does not exist yet.
          // Only a trailing marker counts; a marker anywhere else stays part of the key.
          if (hasNumMarker & (op != OP_SET)) {
            throw new ParseException("Path for get() must not contain '#'", 0);
          }
          if (hasLastNumMarker | hasNumMarker) {
            int l = t.length();
            // A bare "#" or "^" leaves no prefix to number.
            if (l <= 1) {
              throw new ParseException("Path component \"" + t + "\" " +
                      "is too short in path \"" + path + "\"", 0);
            }
            t = t.substring(0, l - 1);
            // Resolves the prefix to a numbered key. With leg1 and leg2 present, "leg^" becomes
            // leg2 and "leg#" becomes leg3. With '^' and no leg1, t becomes null. As the last
            // component that ends in the "Can't parse path" ParseException; as a middle one it
            // ends in the IllegalArgumentException from the key check.
            t = getHighestKey(prev, t, hasNumMarker);
        }
        if (!tokenizer.hasMoreTokens()) {
          finalKey = t;
          break;
        }
        // An intermediate component that holds a string makes getDictionary throw
        // BadDataException, in every mode.
        current = prev.getDictionary(t, null);
        if (current == null) {
          // Only OP_SET creates missing intermediate dictionaries.
          if (op == OP_SET) {
            current = prev.newDict(t);
          } else {
            throw new MissingDataException("no value for '" + t + "'");
          }
        }
        prev = current;
      }
    }

    if (finalKey == null) {
      throw new ParseException("Can't parse path: " + path, 0);
    }

    // The final key is not looked up here; in set mode it usually does not exist yet.
    return new DictKeyTuple(prev, finalKey);
  }

  /**
   * Retrieves the highest existing numbered key with a given prefix, or the
   * next unused one.
   * @param dict
   * @param t
   * @param getNextFree true for the next unused key, false for the highest
   *          existing key (null if there is none)
   * @return the numbered key
   */
  private String getHighestKey(OrcDictionary dict, String t, boolean getNextFree) {
    // Counts up from 1 and stops at the first gap. With leg1, leg2 and leg4 present, the highest
    // key is leg2 and the next free one is leg3.
    int i = 1;
    String lastFoundKey = null;
    while(true) {
      String k = t + i;
      if(!dict.containsKey(k.toLowerCase())) {
        break;
      }
      lastFoundKey = k;
      i++;
    }
    if(getNextFree) {
      return t + i;
    } else {
      return lastFoundKey;
    }
  }

  private DictKeyTuple traversePathSet(String path) throws BadDataException,
          ParseException {
    try {
      return traversePath(path, OP_SET);
    } catch (MissingDataException e) {
      // traversePath throws MissingDataException only when a dictionary is missing outside OP_SET,
      // so it cannot arise here.
      throw new IllegalStateException("This can't happen: " + e.getMessage());
    }
  }

  /**
   * Helper class returned by traversePath().
   */
  private static class DictKeyTuple {
    private OrcDictionary dict;
    private String key;

    public DictKeyTuple(OrcDictionary dict, String key) {
      this.dict = dict;
      this.key = key;
    }
  }

  /**
   * Outputs the message as a string.
   */
  public String toString() {
    OrcMessageWriter writer = new OrcMessageWriter();
    flatten(writer);
    return writer.toString();
  }
}
