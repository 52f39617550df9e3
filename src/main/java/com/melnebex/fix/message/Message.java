/*
 * Holds one FIX message either as raw wire bytes or as a list of Field objects, and converts
 * between the two forms. Bytes arrive through startBytes/addBytes or the byte constructor, and
 * parseBytes or computeFieldObjects turn them into fields, or, in optimized mode, into three byte
 * zones that are inflated on demand. setField and addField edit the fields, and computeBytes
 * rebuilds the wire bytes with body length, an optional encrypted secure block, an optional
 * signature and the checksum. Static flags read from system properties choose between the plain
 * path, the zoned path and a lazy path that only scans sequence number, type and checksum until a
 * field is needed. Instances also serialize field by field through Externalizable and expose their
 * fields as tag/string pairs.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.IParty;
import com.melnebex.fix.Party;
import com.melnebex.fix.configuration.Constants;
import com.melnebex.fix.configuration.DictionaryFactory;
import com.melnebex.fix.configuration.FieldInfos;
import com.melnebex.fix.configuration.MessageInfo;
import com.melnebex.fix.configuration.MessageInfos;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.exception.BugException;
import com.melnebex.fix.exception.CryptoException;
import com.melnebex.fix.exception.EndOfMessageStreamException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.processor.FIXRoutingHint;
import com.melnebex.fix.util.FixBytesIterator;
import com.melnebex.util.collection.ITagStringPairs;
import com.melnebex.util.collection.SmallIntSet;
import com.melnebex.util.data.ITagStringPair;
import com.melnebex.util.data.NameValue;
import com.melnebex.util.data.TagStringPair;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.text.number.NumberConversion;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * setField and its relatives change only the parsed form; the byte form in pMessageBytes is
 * rewritten only when computeBytes runs, and the parsed form is rebuilt from bytes only by the
 * compute and parse methods.
 */
public class Message
	implements Externalizable, IMessage, Cloneable, ITagStringPairs {

  private transient static ILogger logger =
	LoggerManager.getLogger(Message.class);

  private static final long serialVersionUID = 4677204740346232062L;
  
  /**
   * Set when the opt1 system property exists at all, whatever its value; it turns on the lazy
   * parse path in computeFieldObjects and getFieldObjects and the short cuts in getMsgType,
   * getMessageSeq and getCheckSum.
   */
  private static boolean optimized1Mode = System.getProperty("opt1") != null;
  /**
   * When set, pMessageBytes may be longer than the message because startBytes keeps a larger
   * array, so getNumMessageBytes uses pUpto and getBytes returns a trimmed copy.
   */
  private static boolean reuseMessage = System.getProperty("reuseMessage") != null;

  // Static arrays of all strings for msgType fields to avoid
  // memory churn
  private static String singleCharMsgTypes = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  /**
   * Indexed in the same order as singleCharMsgTypes: digits at 0-9, upper case at 10-35, lower
   * case at 36-61. Filled only by initOptimized1Mode, so entries stay null until that has run.
   */
  private static String[] singleCharMsgTypeArray = new String[singleCharMsgTypes.length()];
  private static String doubleCharMsgTypes = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * Holds all 26 x 26 = 676 upper-case pairs, indexed as first letter * 26 + second letter, so
   * "AB" sits at 1 and "BA" at 26.
   */
  private static String[] doubleCharMsgTypeArray = new String[doubleCharMsgTypes.length() * doubleCharMsgTypes.length()];
  
  static {
    if (optimized1Mode) {
      initOptimized1Mode();
    }
  }
 
  /**
   * Sequence number taken straight from the bytes by the lazy path; 0 means none found, and
   * getMessageSeq uses it only while pFieldObjects is null and the value is above 0.
   */
  private transient int pMsgSeqNum = 0;
  /**
   * Message type from the lazy scan, one of the cached strings when setMsgType finds a match.
   */
  private transient String pMsgType = null;
  /**
   * Stays -1 until a lazy parse runs, which resets it to 0 before building the digits of tag 10;
   * getCheckSum trusts it whenever it is above -1.
   */
  private transient int pReceivedChecksum = -1;
  /**
   * When true, addField replaces an existing required field instead of appending a second copy.
   */
  private transient boolean autoPopulate = false;
  private transient List history = new ArrayList();
  /**
   * Parsed field list used whenever the message is not zoned; null means not parsed yet, and
   * getFieldObjects creates or fills it on first use.
   */
  private MessageFields pFieldObjects = null;
  /**
   * Raw wire bytes; in reuse mode the array can be longer than the message, with pUpto marking the
   * end.
   */
  private transient byte[] pMessageBytes = null;
  /**
   * Set by addByte and cleared once any of the compute-field-objects methods has run over the
   * bytes.
   */
  private transient boolean pChanged = false;
  /**
   * Count of valid bytes in pMessageBytes, and the write position for addByte, addBytes and
   * computeBytes.
   */
  private transient int pUpto = 0;
  private transient boolean pValidated = false;
  private transient boolean reuseActive = false;

  /**
   * Written and read first by writeExternal/readExternal; setRoutingHint casts its argument, so
   * any other type throws ClassCastException.
   */
  private FIXRoutingHint routingHint = null;

  /**
   * True while the message keeps header, body and trailer as three separately parsed zones; reset
   * copies it from optimizedMode, and getFieldObjects clears it for good once it merges the zones.
   */
  private boolean zoned = false;
  /**
   * Index 0 is the header zone, 1 the body, 2 the trailer, chosen per tag by
   * FieldInfos.getTagZone; reset creates the containers only when zoned.
   */
  private MessageFields[] zoneFields = new MessageFields[3];

  /**
   * Shared by every message; validate(null) falls back to it.
   */
  private static DefaultValidator defaultValidator = new DefaultValidator();

  /**
   * Set by the presence of the opt system property; reset reads it to decide zoning for each
   * message reset afterwards, and parseBytes reads it to pick its path.
   */
  private static boolean optimizedMode = System.getProperty("opt") != null;

  /**
   * Tags that addField replaces instead of appending while auto-populating; filled in the static
   * block below from the required fields of the definition for message type "".
   */
  private static SmallIntSet setOnceFields = new SmallIntSet();

  /**
   * One transformer per FORMAT_ constant, indices 0 to 3, used by toString(int) and replaceable at
   * run time through setTransformer.
   */
  private static ITransformer[] transformers = new ITransformer[4];

  static {
    for (int i = 0; i < transformers.length; i++) {
      transformers[i] = new DefaultToStringTransformer(i);
    }

    // Ensure that the requires fields never get appended
    IMessageInfos msgInfos = null;
    // A dictionary that cannot be loaded ends the whole JVM with status 1, before any message can
    // be built.
    try {
      msgInfos = DictionaryFactory.getInstance().getDictionary().
          getMessageInfos();
    }
    catch (Exception ex) {
      logger.error("Could not retrieve the default dictionary.", ex);
      System.exit(1);
    }

    // The empty message type is looked up here and in getCommonFieldObjects, so the set-once tags
    // and the auto-populated defaults come from the same required-field list.
    MessageInfo msgInfo = (MessageInfo)msgInfos.getMessageInfoByType("");

    int[] requiredFields = msgInfo.getRequiredFieldsAsInts();

    for (int i = 0; i < requiredFields.length; i++) {
      setOnceFields.add(requiredFields[i]);
    }

    if (optimizedMode) {
      logger.warn("Running in OPTIMIZED mode.");
    }
  }

  /**
   * Builds the cached message type strings so setMsgType can return a shared instance instead of
   * allocating per message. For six types the fresh String is swapped for a literal, which the
   * language interns, so those entries are the very same object as equal literals elsewhere in the
   * program and also compare equal with ==.
   */
  private static void initOptimized1Mode() {
    for (int i=0; i < singleCharMsgTypes.length(); i++) {
      char[] chars = { singleCharMsgTypes.charAt(i) };
      String s = new String(chars);
      if (s.equals("A")) {
        s = "A";
      }
      if (s.equals("5")) {
        s = "5";
      }
      if (s.equals("0")) {
        s = "0";
      }
      if (s.equals("2")) {
        s = "2";
      }
      if (s.equals("4")) {
        s = "4";
      }
      if (s.equals("1")) {
        s = "1";
      }
      singleCharMsgTypeArray[i] = s;
    }
    for (int i=0; i<doubleCharMsgTypes.length(); i++) {
      for (int j=0; j<doubleCharMsgTypes.length(); j++) {
        char[] chars = { doubleCharMsgTypes.charAt(i), doubleCharMsgTypes.charAt(j) };
        doubleCharMsgTypeArray[i*doubleCharMsgTypes.length() + j] = new String(chars);
      }
    }
  }

  /**
   * Affects only messages that call reset afterwards (every constructor does) plus parseBytes on
   * any message, since zoned is copied from this flag inside reset.
   */
  public static void setOptimizedMode(boolean optimized) {
    Message.optimizedMode = optimized;
  }
  
  /**
   * Turning the mode on fills the cached type arrays before any lazy parse can index them; turning
   * it off leaves them filled.
   */
  public static void setOptimized1Mode(boolean optimized1) {
    Message.optimized1Mode = optimized1;
    if (Message.optimized1Mode) {
      initOptimized1Mode();
    }
  }

  /**
   * reset runs first so zoned is known; when zoned, each default field goes through addField into
   * its zone, otherwise the default list becomes pFieldObjects directly.
   */
  public Message(boolean autoPopulate) {
    reset();

    this.autoPopulate = autoPopulate;

    if (autoPopulate) {
      if (zoned) {
        MessageFields fieldObjects = getCommonFieldObjects();

        for (int i = 0; i < fieldObjects.size(); i++) {
          addField(fieldObjects.getFieldAtIndex(i));
        }
      }
      else {
        pFieldObjects = getCommonFieldObjects();
      }
    }
  }

  public Message() {
    this(false);
  }

  /**
   * The byte array is taken as is, not copied, and parsed at once; in optimized mode parsing only
   * marks the zone boundaries.
   */
  public Message(byte[] bytes) throws MessageException {
    this();

    setBytes(bytes);

    parseBytes();
  }

  /**
   * Adds the required default fields with "0" placeholders and msgType in tag 35; autoPopulate
   * stays false, so later addField calls append even for required tags.
   */
  public Message(String msgType) {
    reset();

    if (zoned) {
      MessageFields fieldObjects = getCommonFieldObjects(msgType);

      for (int i = 0; i < fieldObjects.size(); i++) {
        addField(fieldObjects.getFieldAtIndex(i));
      }
    }
    else {
      pFieldObjects = getCommonFieldObjects(msgType);
    }
  }

  /**
   * When not zoned, the given list is adopted directly, so later changes through either reference
   * affect both.
   */
  public Message(MessageFields fields) {
    reset();
    setFieldObjects(fields);
  }

  public Message(NameValue[] nameValues) {
    // Auto-population is on, so a pair whose name is a required tag replaces its placeholder
    // rather than adding a duplicate: name "35" with value "D" overwrites the "0" already in tag
    // 35.
    this(true);

    for (int i = 0; i < nameValues.length; i++) {
      NameValue curr = nameValues[i];
      Object value = null;
      String name = curr.getName();
      Object obj = curr.getValue();
      Field field;

      if (obj instanceof String) {
        field = new Field(name, (String)obj);
      }
      else if (obj instanceof byte[]) {
        field = new Field(name, (byte[])obj);
      }
      else if (obj instanceof Double) {
        field = new Field(name, ((Double)obj).doubleValue());
      }
      else if (obj instanceof Integer) {
        field = new Field(name, ((Integer)obj).intValue());
      }
      else {
        // Other NameValue types are not supported. So just call toString on the
        // object.
        field = new Field(name, obj.toString());
      }

      addField(field);
    }
  }

  /**
   * Appends one byte at pUpto into the buffer sized by startBytes; running past the end is
   * reported as a too-long message with code 607.
   */
  public final void addByte(byte data) throws MessageException {
    pChanged = true;

    try {
      pMessageBytes[pUpto++] = data;
    }
    catch (IndexOutOfBoundsException e) {
      throw(new MessageException(607, "Message too long"));
    }

  }

  /**
   * Reads exactly length bytes, looping because InputStream.read may return fewer than asked.
   * Stream end before that throws EndOfMessageStreamException, and a request past the buffer makes
   * read throw IndexOutOfBoundsException, which becomes code 607.
   */
  public final void addBytes(InputStream is, int length)
      throws EndOfMessageStreamException, IOException, MessageException {

    try {
      for (int i = 0; i < length; ) {
        int read = is.read(pMessageBytes, pUpto, length - i);

        if (read == -1) {
          throw(new EndOfMessageStreamException());
        }

        pUpto += read;
        i += read;
      }
    }
    catch (IndexOutOfBoundsException e) {
      throw(new MessageException(607, "Message too long"));
    }
  }

  /**
   * Fails with 107 when the dictionary gives the tag no encoded-length tag and with 109 when tag
   * 347 is absent, so the message encoding must be set first. The length field is appended just
   * before the data field and linked to it through setLengthField.
   */
  public Field addEncodedField(int tag, String value)
      throws BadDataException {

    String lengthTag = FieldInfos.getInstance().getFieldInfo(tag).getEncodedLengthTag();

    if (lengthTag == null) {
      throw(new BadDataException(107,
                                 "Message.addEncodedField: " +
                                 "Not encoded field " + tag));
    }

    String messageEncoding = getMessageEncoding();

    if (messageEncoding == null) {
      throw(new BadDataException(109,
                                 "Message.addEncodedField: " +
                                 "MessageEncoding not set"));
    }


    Field field = new Field(tag);
    field.setMessageEncoding(messageEncoding);
    Field lengthField = new Field(lengthTag);
    field.setLengthField(lengthField);
    field.setFieldValue(value);

    MessageFields fields = getMessageFields(tag);

    fields.addElement(lengthField);
    fields.addElement(field);

    return (field);
  }

  public Field addEncodedField(String tag, String value)
      throws BadDataException {
    int intTag = NumberConversion.stringToPositiveInt(tag);
    return addEncodedField(intTag, value);
  }

  /**
   * Adds a field to the message. When auto-populating, a required header
   * field that is already present is replaced instead of appended.
   *
   * @param field Field to add.
   */
  public void addField(Field field) {
    // Routed to the zone or to the flat list by tag. Replacement keeps the original position: with
    // autoPopulate on and a required tag already at index 4, the new field goes in at index 4; in
    // every other case it goes at the end.
    int fieldType = field.getTagAsInt();
    MessageFields fields = getMessageFields(fieldType);

    boolean added = false;

    if (autoPopulate && setOnceFields.contains(fieldType)) {
      int index = fields.indexOf(fieldType);

      if (index >= 0) {
        fields.setElementAt(field, index);
        added = true;
      }
    }

    if (!added) {
      fields.add(field);
    }

  }

  /**
   * Copies the string value of sourceTag into tag. A sourceTag of 0 or below, or a source that is
   * absent, removes tag instead, so tag never keeps an earlier value.
   */
  public void assign(int tag, int sourceTag) throws Exception {
    String value = null;

    if (sourceTag > 0) {
      value = getStringFieldValue(sourceTag);
    }

    if (value == null) {
      removeField(tag);
    }
    else {
      setField(tag, value);
    }
  }

  /**
   * Object.clone copies references, so the copy shares history, pMessageBytes and routingHint with
   * this message; only the field containers are cloned, and how deep that goes depends on
   * MessageFields.clone.
   */
  public Object clone() {
    Object obj = null;

    try {
      Message copy = (Message)super.clone();

      if (zoned) {
        copy.zoneFields = new MessageFields[zoneFields.length];
        for (int i = 0; i < zoneFields.length; i++) {
          if (zoneFields[i] != null) {
            copy.zoneFields[i] = (MessageFields)zoneFields[i].clone();
          }
        }
      }
      else {
        if (pFieldObjects != null) {
          copy.pFieldObjects = (MessageFields)pFieldObjects.clone();
        }
      }

      obj = copy;
    }
    catch (CloneNotSupportedException ex) {
      // We should never get here. We aren't violating Messages clone
      // contract.
      throw new InternalError();
    }

    return (obj);
  }

  /**
   * Zone 1 bytes are reused unless the body was edited, while zone 0 is always inflated and
   * re-encoded because its body length changes. The checksum covers zones 0 and 1 and is stored in
   * tag 10 before zone 2 is written.
   */
  private byte[] computeBytesZoned(boolean includeCSum, Crypto cryptoObj) {

    // -- Compute zone 1...

    MessageFields zone1Fields = zoneFields[1];

    int zone1Len;

    if (zone1Fields.isDirtyBytes()) {
      zone1Len = zone1Fields.computeBodyLength();
    }
    else {
      zone1Len = zone1Fields.getZoneLength();
    }

    // -- Compute zone 0...

    MessageFields zone0Fields = zoneFields[0];

    if (!zone0Fields.isObjectsComputed()) {
      zone0Fields.computeObjects();
    }

    int zone0Len = zone0Fields.computeBodyLength();

    // -- Completely re-build bytes for zone 0...

    int msgLen = zone0Len + zone1Len;

    // Example: a zone 0 body length of 40 and a zone 1 length of 60 put "100" in tag 9.
    String msgLenStr = NumberConversion.intToString(msgLen);

    Field bodyLenField = zone0Fields.setField(9, msgLenStr);

    // The buffer is sized as the bytes of tag 8 plus those of tag 9 plus the body plus 7 for the
    // checksum field, "10=" with three digits and a delimiter; a missing tag 8 or 9 counts as 0.
    Field beginString = zone0Fields.getFieldAtTag(8);

    // Allocate output byte buffer...

    pMessageBytes = new byte[(beginString == null ? 0 : beginString.getBytesLength()) +
                             (bodyLenField == null ? 0 : bodyLenField.getBytesLength()) +
                             msgLen + 7];

    pUpto = 0;
    pUpto = pUpto + zone0Fields.computeBytes(pMessageBytes, pUpto);

    pUpto = pUpto + zone1Fields.computeBytes(pMessageBytes, pUpto);

    // -- Compute checksum and compute zone 2 bytes...

    String cksum = computeCheckSum(pMessageBytes, pUpto);

    // The checksum is taken over the pUpto bytes written so far, before any zone 2 byte, and then
    // stored in tag 10.
    MessageFields zone2Fields = zoneFields[2];
    zone2Fields.setField(10, cksum);

    pUpto = pUpto + zone2Fields.computeBytes(pMessageBytes, pUpto);

    // -- Return array...

    return (pMessageBytes);
  }

  /**
   * Zoned messages go to computeBytesZoned. Otherwise a new list is built: header fields, then
   * body fields, each in original order, with secure fields pulled out, encrypted into tags 90/91
   * and slotted in; then come signature placeholders, body length, serialization, signature and
   * checksum. recompute false keeps a checksum already set.
   */
  public byte[] computeBytes(boolean recompute, Crypto cryptoObj)
      throws CryptoException {
    if (zoned) {
      return (computeBytesZoned(recompute, cryptoObj));
    }
    else {
      MessageFields origFields = getFieldObjects();

      // Secure fields are encrypted into a single secure data field while
      // the other fields keep their original order.

      Field secureDataField = null;
      Field secureLengthField = null;

      // A nonzero sum means at least one field is marked secure; with none, tags 90 and 91 are not
      // added.
      int numSecureBytes = computeSecureBodyLength();

      if (numSecureBytes > 0) {
        byte[] secureBytes = null;

		String msgType = getMsgType();

        if (msgType != null && msgType.equals("A")) {
          // Logon encryption is not rounded up.
          secureBytes = new byte[numSecureBytes];
        }
        else {
          // Non-logon payloads are padded with zero bytes to a multiple of 8: 13 secure bytes
          // become 16, while 16 stay 16.
          secureBytes = new byte[roundUp(numSecureBytes, 8)];
        }

        int byteIndex = 0;

        int origNumFields = origFields.size();

        // Copies each secure field's full bytes in message order; when the block was rounded up,
        // the tail past byteIndex stays zero.
        for (int fieldIndex = 0; fieldIndex < origNumFields; fieldIndex++) {
          Field origField = origFields.getFieldAtIndex(fieldIndex);

          if (origField.isSecure()) {
            byte[] fieldBytes = origField.getBytes();

            System.arraycopy(fieldBytes, 0, secureBytes, byteIndex,
                             fieldBytes.length);

            byteIndex = byteIndex + fieldBytes.length;
          }
        }

        // Encrypt the secure bytes
        byte[] encryptedBytes;

        if (msgType != null && msgType.equals("A")) {
          try {
            // Logon encryption failures surface as an unchecked BugException, while for other
            // messages a CryptoException propagates to the caller.
            encryptedBytes = cryptoObj.logonMessageEncryption(secureBytes);
          }
          catch (CryptoException ex) {
            throw(new BugException("Message.computeBytes: " +
                                   "Could not encrypt logon - ", ex));
          }
        }
        else {
          encryptedBytes = cryptoObj.encryptBytes(secureBytes);
        }

        if (logger.isDebugEnabled()) {
          String encryptedData = NumberConversion.bytesToNumericString(
              encryptedBytes,
              0, encryptedBytes.length);
          logger.debug("computeBytes: encryptedBytes:\n" + encryptedData);
        }

        // Both new fields are built from the encrypted bytes, not the plain ones, so padding and
        // cipher output count toward the length.
        secureDataField = new Field(91, encryptedBytes);
        secureLengthField = new Field(90,
                                      encryptedBytes.length);
      }

      MessageFields fields = new MessageFields();
      int origNumFields = origFields.size();

      // Add the non-secure header fields.
      for (int origFieldIndex = 0; origFieldIndex < origNumFields;
           origFieldIndex++) {
        Field origField = origFields.getFieldAtIndex(origFieldIndex);

        if (!origField.isSecure() && origField.getFieldInfo().isHeader()) {
          fields.addElement(origField);
        }
      }

      // Add the non-secure non-header fields.
      for (int origFieldIndex = 0; origFieldIndex < origNumFields;
           origFieldIndex++) {
        Field origField = origFields.getFieldAtIndex(origFieldIndex);

        if (!origField.isSecure() && !origField.getFieldInfo().isHeader()) {
          fields.addElement(origField);
        }
      }

      // Now insert the secureData and secureLength fields in this newly
      // constructed list, if they exist: after tag 128, else 115, else 56,
      // else after the third field.
      if (secureDataField != null) {
        int insertIndex = fields.indexOf(128);

        if (insertIndex < 0) {
          insertIndex = fields.indexOf(115);

          if (insertIndex < 0) {
            insertIndex = fields.indexOf(56);

            if (insertIndex < 0) {
              insertIndex = 2;
            }
          }
        }

        // Both go in at the same index, so the second insert pushes the data field down and the
        // order becomes 90 then 91 right after the anchor. With no anchor, index 2 puts them at
        // positions 3 and 4.
        fields.insertElementAt(secureDataField, insertIndex + 1);
        fields.insertElementAt(secureLengthField, insertIndex + 1);
      }

      Field signatureLengthField = null;
      Field signatureField = null;

      // A null digest means no signing; then any tags 89 and 93 already present are written out as
      // they are.
      MessageDigest md = cryptoObj.getMessageDigest();

      if (md != null) {
        // Add placeholder signature and signature length fields
        signatureField = fields.getFieldAtTag(89);

        if (signatureField == null) {
          signatureField = new Field(89);
        }

        // Sixteen zero bytes and a length of 16 stand in so the body length computed below already
        // counts the final signature; the real digest replaces them after serialization.
        signatureField.setFieldValue(new byte[16]);

        signatureLengthField = fields.getFieldAtTag(93);

        if (signatureLengthField == null) {
          signatureLengthField = new Field(93);
        }

        signatureLengthField.setFieldValue(16);

        fields.addElement(signatureField);
        fields.addElement(signatureLengthField);
      }

      // Tag 9 is set only after the field list is final, so its value matches the bytes that
      // follow.
      int msgLen = fields.computeBodyLength();

      String msgLenStr = NumberConversion.intToString(msgLen);

      Field bodyLenField = fields.setField(9,
                                           msgLenStr);

      // Allocate output byte buffer...

      pMessageBytes = new byte[fields.getFieldAtIndex(0).getBytesLength() +
                               bodyLenField.getBytesLength() + msgLen + 7];

      // The field at index 0 is taken as tag 8 when sizing the buffer; pUpto now tracks the bytes
      // written.
      pUpto = 0;

      int numFields = fields.size();

      for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++) {
        Field f = fields.getFieldAtIndex(fieldIndex);

        int fieldType = f.getTagAsInt();

        // Tags 10, 89 and 93 are held back so they end the message in a fixed order, 93 then 89
        // then 10, and the digest covers everything before them.
        if ( (fieldType!= 10) && (fieldType != 89 && (fieldType != 93))) {
          byte[] fieldData = f.getBytes();

          System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);

          pUpto += fieldData.length;
        }
      }

      if (md != null) {
    	  // The digest covers exactly the pUpto bytes before the signature fields;
    	  // computeDigest(Crypto) recovers the same span on a received message by subtracting
    	  // those fields' lengths.
    	  byte[] digest = computeDigest(cryptoObj, md, pMessageBytes, pUpto);
    	  signatureField.setFieldValue(digest);

    	  byte[] fieldData = signatureLengthField.getBytes();
    	  System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);
    	  pUpto += fieldData.length;

    	  fieldData = signatureField.getBytes();
    	  System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);
    	  pUpto += fieldData.length;
      }
      else {
  		// Write SignatureLength field
  		Field signatureLength = fields.getFieldAtTag(93);

  		if (signatureLength != null) {
  	  		byte[] fieldData = signatureLength.getBytes();
  	  		System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);
  	  		pUpto += fieldData.length;
  		}

		// Write Signature field
		Field signature = fields.getFieldAtTag(89);

		if (signature != null) {
	  		byte[] fieldData = signature.getBytes();
	  		System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);
	  		pUpto += fieldData.length;
		}
      }

      // Compute checksum at the end.  The optional argument is set to true
      // if it is meant to re-compute a checksum for a transmitted message.
      Field checksumField = fields.getFieldAtTag(10);

      String cksum = null;

      // A stored value other than "0" is kept when recompute is false; "0" is the placeholder
      // getCommonFieldObjects puts in every required field, so it always triggers a fresh sum, as
      // does a failure reading the value.
      if (!recompute) {
        try {
          String checksumStr = checksumField.getStringFieldValue();

          if (checksumStr != null && !checksumStr.equals("0")) {
            cksum = checksumStr;
          }
        }
        catch (Exception ex) {

        }
      }

      if (cksum == null) {
        cksum = computeCheckSum(pMessageBytes, pUpto);
      }

      checksumField.setFieldValue(cksum);

      byte[] fieldData = checksumField.getBytes();
      System.arraycopy(fieldData, 0, pMessageBytes, pUpto, fieldData.length);
      pUpto += fieldData.length;

      return (pMessageBytes);
    }
  }

  /**
   * Returns the byte sum mod 256 as three characters; for example bytes 'A' and 'B' sum to 65 + 66
   * = 131, formatted as "131".
   */
  private static String computeCheckSum(byte[] buffer, int size) {

    int csum = computeIntCheckSum(buffer, size);

    return (NumberConversion.positiveIntTo3Chars(csum));
  }

  /**
   * Covers everything except the last 7 bytes, the trailing checksum field, so it only matches a
   * message that ends with "10=" plus three digits and a delimiter.
   */
  public final String computeCheckSum() {
    int size = getNumMessageBytes() - 7;

    return (computeCheckSum(pMessageBytes, size));
  }

  /**
   * <p>
   * A digest is computed over the bytes in this message, plus the
   * session key, which is added to the front and back of the message.
   * </p>
   */
  private static byte[] computeDigest(Crypto cryptoObj, MessageDigest md,
                                      byte[] buffer, int size) {
    // Returns null when md is null. md comes from the Crypto object and may be shared, so reset,
    // the three updates and digest must run as one block; interleaving would mix two messages into
    // one hash.
    byte[] digest = null;

    if (md == null) {
      return digest;
    }

    // The message digest object is not thread safe, so synchronize on it.

    synchronized (md) {
      md.reset();

      byte[] sessionKeyBytes = cryptoObj.getDesSessionKeyBytes();
      md.update(sessionKeyBytes);

      md.update(buffer, 0, size);

      md.update(sessionKeyBytes);

      digest = md.digest();
    }

    return (digest);
  }

  /**
   * The span excludes the checksum field (7 bytes), a signature field of 20 bytes ("89=", 16
   * bytes, delimiter) and a signature length field of 6 bytes ("93=16", delimiter), matching what
   * computeBytes signed. Example: 200 bytes with both fields give 200 - 7 - 20 - 6 = 167.
   */
  public byte[] computeDigest(Crypto cryptoObj) {
    int size = getNumMessageBytes() - 7;

    if (hasField(89)) {
      size = size - 20;
    }

    if (hasField(93)) {
      size = size - 6;
    }

    MessageDigest md = cryptoObj.getMessageDigest();

    return (computeDigest(cryptoObj, md, pMessageBytes, size));
  }

  /**
   * Sum of the full encoded byte lengths of the secure fields; computeBytes uses it to size the
   * plaintext block.
   */
  private int computeSecureBodyLength() {

    MessageFields fields = getFieldObjects();

    int len = 0;

    // Sum of the byte lengths of the secure fields.

    int numFields = fields.size();
    for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++) {
      Field f = fields.getFieldAtIndex(fieldIndex);

      if (f.isSecure()) {
        len = len + f.getBytesLength();
      }
    }

    return (len);
  }

  /**
   * Adds each byte as a char: a negative byte widens to a value such as 0xFFC8 (65480), which is
   * 200 mod 256, the same as its unsigned value, so the result equals the unsigned byte sum mod
   * 256. The long total cannot overflow for any array size.
   */
  private static int computeIntCheckSum(byte[] buffer, int size) {
    long value = 0;

    for (int i = 0; i < size; i++) {
      value = value + (char)buffer[i];
    }

    return ( (int) (value % 256));
  }

  public final int computeIntCheckSum() {
    return computeIntCheckSum(pMessageBytes, getNumMessageBytes() - 7);
  }

  /**
   * Walks the buffer field by field. Tag 91 with a Crypto is decrypted, logon style when tag 35
   * "A" came earlier, then parsed recursively, and its fields are marked secure and placed where
   * tag 91 was; tag 90 is dropped in that case. Tags 34, 35 and 347 are remembered for error
   * details and decoding, so they count only when they come before the fields that need them.
   */
  private static MessageFields extractFieldObjects(Crypto cryptoObj,
      byte[] buffer, boolean headerProcessing) throws MessageException {

    MessageFields fields = new MessageFields();

    String seq = null;
    String msgType = null;
    String encodingId = null;

    int byteLength = -1;
    FieldExtractor fieldExtractor = new FieldExtractor(buffer);

    while (fieldExtractor.hasMoreFields()) {
      Field field = null;
      if (optimized1Mode) {
        field = fieldExtractor.nextFieldOptimized(byteLength);
      }
      else {
        field = fieldExtractor.nextField(byteLength);
      }
      int fieldType = field.getTagAsInt();
      // Reset right after use, so a byte length applies only to the single field that follows its
      // length field.
      byteLength = -1;
      if (cryptoObj != null && fieldType == 91) {
        // Logon request is encrypted differently from regular messages.
		if (msgType != null && msgType.equals("A")) {
          // Logon request.
          try {
            buffer = cryptoObj.logonMessageDecryption(field.getValueBytes());
          }
          catch (CryptoException ce) {
            throw(new MessageException(602,
                "Logon request failed decryption: " + ce.toString(),
                null, ce, seq, msgType, fieldType));
          }
        }
        else {
          try {
            buffer = cryptoObj.decryptBytes(field.getValueBytes());
          }
          catch (CryptoException ce) {
            throw(new MessageException(602,
                "Message failed decryption: " + ce.toString(), null,
                ce, seq, msgType, fieldType));
          }
        }

        if (logger.isDebugEnabled()) {
          byte[] plainBytes = field.getValueBytes();

          String plainData = NumberConversion.bytesToNumericString(plainBytes,
              0, plainBytes.length);
          logger.debug("extractFieldObjects: plainBytes:\n" + plainData);
        }

        // Call self to extract the fields.
        MessageFields secureFields = extractFieldObjects(cryptoObj, buffer,
            headerProcessing);

        // The recursive result is flattened into this list in its own order.
        for (int j = 0; j < secureFields.size(); j++) {
          Field secureField = secureFields.getFieldAtIndex(j);
          secureField.setSecure(true);
          fields.addElement(secureField);
        }
      }
      else {

        // When decrypting, skip the secure length field.
        if (cryptoObj == null || fieldType != 90) {
          fields.addElement(field);
        }

        try {
          if (fieldType == 35) {
            msgType = field.getStringFieldValue();
          }
          else if (fieldType == 34) {
            seq = field.getStringFieldValue();
          }
          else if (fieldType == 347) {
            encodingId = field.getStringFieldValue();
          }
        }
        catch (MessageException me) {
          throw(new MessageException(
              603,
              "Message.extractFieldObjects: " + me.getMessage(), null, me));
        }

        // Encoded fields need tag 347 earlier in the same buffer; without it the parse fails with
        // code 612.
        if (field.getFieldInfo().isEncoded()) {
          if (encodingId == null) {
            throw(new MessageException(
                612,
                "No MessageEncoding field present for Encoded field (" +
                fieldType + ") ",
                null, null, seq, msgType, fieldType));
          }

          // Contract of message encoding field information is that it appears
          // before the encoded field values.
          try {
            field.setMessageEncoding(encodingId);
          }
          catch (BadDataException bdx) {
            throw(new MessageException(
                603, bdx.getMessage(), null,
                bdx));
          }
        }
        // A length field followed by a data field gives the byte length
        // to read for that data field.
        if (fieldExtractor.hasMoreFields() && FieldInfos.getInstance()
            .getFieldInfo(fieldType).getDataType() == 502) {
    		String nextTag = fieldExtractor.peekNextFieldTag();
    		if (FieldInfos.getInstance().getFieldInfo(nextTag).getDataType()
    			== 2) {
    			try {
    				// Example: a length value of 5 followed by tag "91" gives 5 + 2 + 2 = 9 bytes,
    				// covering "91=", the five data bytes and the delimiter. A non-integer length
    				// gives code 600 with sequence context once tag 34 has been seen, else 603.
    				byteLength = field.getIntegerFieldValue();
    				byteLength = byteLength + nextTag.length() + 2;
    			} catch (MessageException me1) {
    				if (seq != null) {
    					String error = "Bad integer value (" +
    					field.getStringFieldValue() + ") in field type " + fieldType;
    					throw(new MessageException(600,
    						error, null, null, seq, msgType, fieldType));
    				}
    				else {
    					throw(new MessageException(
    						603, me1.toString(), null,
    						me1));
    				}
    			}
    		} 
        }
      }
    }

    return (fields);
  }

  /**
   * Reads only the message sequence number and message type from the front
   * of the message bytes and the checksum from the back, unless the message
   * is encrypted, in which case all fields are extracted.
   */
  final MessageFields computeFieldObjectsOptimizedNew(Crypto cryptoObj, boolean headerProcessing)
      throws MessageException {

      // if not encrypted, don't analyze the message bytes...
      boolean analyzeBytes = true;

      // For a Logon the encryption method is first read from tag 98 into cryptoObj; a method of 0
      // means plain text, so the bytes are not analyzed and pFieldObjects is returned unchanged.
      // Any failure here, such as a missing tag 98, becomes code 603.
      if (cryptoObj != null) {
        try {
          String msgType = getMsgType();
          if (msgType != null && msgType.equals("A")) {
            cryptoObj.setEncryptMethod(getIntegerFieldValue(98));
          }
          analyzeBytes = (cryptoObj.getEncryptMethod() != 0);
        }
        catch (Exception ex) {
          throw new MessageException(
              603, ex.getMessage());
        }
      }

      if (analyzeBytes) {

        // clear field objects just in case, since the content of this message has changed...
        pFieldObjects = null;

        // reset the fields which are parsed from the bytes below, in case... values have changed...
        pReceivedChecksum = 0;
        pMsgType = null;
        pMsgSeqNum = 0;

        // if encrypted...
        if (cryptoObj != null) {
          // Parsing works on a trimmed copy, so buffer slack past pUpto is never read as fields.
          byte[] buf = new byte[pUpto];
          System.arraycopy(pMessageBytes, 0, buf, 0, pUpto);

          // since they're encrypted, go ahead and process all of the fields...
          pFieldObjects = extractFieldObjects(cryptoObj, buf, headerProcessing);

          // go ahead and set the bodyLength field...
          pFieldObjects.getFieldAtTag(9).setFieldValue(pFieldObjects.computeBodyLength());
        }

        // not encrypted, so just manually parse field objects...
        else {

          // Read only the message sequence number and the message type
          // from the front of the message bytes.
          FixBytesIterator iter = new FixBytesIterator(pMessageBytes, 
        		  0, pUpto);
          
          // The forward scan stops as soon as two of the wanted tags have been counted, so the
          // rest of the body is not visited.
          int fieldsFound = 0;
          while (iter.hasNext() && fieldsFound < 2) {
        	  switch (iter.nextTag()) {
        	  	case 34:
        	  		pMsgSeqNum = iter.getValueAsPositiveInt();
        	  		fieldsFound++;
        	  		break;
        	  		
        	  	case 35:
                    setMsgType(pMessageBytes, 
                    		iter.getValueStart(), iter.getValueLength());
	        	  	fieldsFound++;
	        	  	break;
        	  }
          }

          // Read the checksum from the back of the message bytes.
          iter = new FixBytesIterator(pMessageBytes, 
        		  0, pUpto, pUpto);
	      fieldsFound = 0;
	      // The fourth constructor argument starts the iterator at pUpto so it steps backward; the
	      // first tag 10 met from the end ends the scan.
	      while (iter.hasPrevious() && fieldsFound == 0) {
	    	  switch (iter.previousTag()) {
	    	  	case 10:
	    	  		pReceivedChecksum = iter.getValueAsPositiveInt();
	    	  		fieldsFound++;
	    	  		break;
	    	  }
	      }
           
        }
      }

    // Cleared even when no analysis ran, marking the parsed state as current for these bytes.
    pChanged = false;

    return pFieldObjects;
  }

  /**
   * Scans the message bytes for the message sequence number, message type
   * and checksum only, unless the message is encrypted, in which case all
   * fields are extracted.
   */
  final MessageFields computeFieldObjectsOptimized(Crypto cryptoObj, boolean headerProcessing)
      throws MessageException {

      // if not encrypted, don't analyze the message bytes...
      boolean analyzeBytes = true;

      // Same encryption check as in computeFieldObjectsOptimizedNew: plain text with method 0
      // skips parsing entirely.
      if (cryptoObj != null) {
        try {
          String msgType = getMsgType();
          if (msgType != null && msgType.equals("A")) {
            cryptoObj.setEncryptMethod(getIntegerFieldValue(98));
          }
          analyzeBytes = (cryptoObj.getEncryptMethod() != 0);
        }
        catch (Exception ex) {
          throw new MessageException(
              603, ex.getMessage());
        }
      }

      if (analyzeBytes) {

        // clear field objects just in case, since the content of this message has changed...
        pFieldObjects = null;

        // reset the fields which are parsed from the bytes below, in case... values have changed...
        pReceivedChecksum = 0;
        pMsgType = null;
        pMsgSeqNum = 0;

        // if encrypted...
        if (cryptoObj != null) {
          byte[] buf = new byte[pUpto];
          System.arraycopy(pMessageBytes, 0, buf, 0, pUpto);

          // since they're encrypted, go ahead and process all of the fields...
          pFieldObjects = extractFieldObjects(cryptoObj, buf, headerProcessing);

          // go ahead and set the bodyLength field...
          pFieldObjects.getFieldAtTag(9).setFieldValue(pFieldObjects.computeBodyLength());
        }

        // not encrypted, so just manually parse field objects...
        else {

          // parse the field type...
          boolean inTag = true;
          int fieldTag = 0;
          int fieldValueLength = -1;
          int fieldValueStart = -1;
          int ch;
          // Digits before '=' (61) build the tag and byte 1 ends the value. Example: "34=12" and a
          // delimiter build tag 3, then 34, then sequence 1, then 12. Only tags 34, 35 and 10 are
          // kept, and the digit build relies on pMsgSeqNum and pReceivedChecksum having just been
          // reset to 0.
          for (int i=0; i < pUpto; i++) {
            ch = pMessageBytes[i];

            if (inTag) {
              // assume '=' hit, and finished parsing tag...
              if (ch == 61) {
                inTag = false;
                fieldValueStart = i+1;
              }
              else {
                fieldTag = fieldTag*10 + (ch - 48);
              }
            }
            else {
              // SOH hit...
              if (ch == 1) {
                fieldValueLength = i - fieldValueStart;

                // MsgType
                if (fieldTag == 35) {
                  // Tag 35 is taken whole at its delimiter, while tags 34 and 10 are built digit
                  // by digit as their bytes arrive.
                  setMsgType(pMessageBytes, fieldValueStart, fieldValueLength);
                }

                // reset variables now that we're done with the field...
                fieldTag = 0;
                inTag = true;
              }

              // field contents, so keep parsing for the length of the field...
              else {
                // currently reading the message sequence number...
                if (fieldTag == 34) {
                  pMsgSeqNum = pMsgSeqNum*10 + (ch - 48);
                }

                // currently reading the checksum number...
                else if (fieldTag == 10) {
                  pReceivedChecksum = pReceivedChecksum * 10 + (ch - 48);
                }
              }
            }
          }
        }
      }

    pChanged = false;

    return pFieldObjects;
  }


  /**
   * Computes the MessageFields object from the bytes inside this object.
   */
  public final MessageFields computeFieldObjects(Crypto cryptoObj, boolean headerProcessing) 
      throws MessageException {

    // The opt1 mode goes to the lazy scan, which leaves pFieldObjects null for plain messages
    // until getFieldObjects parses them.
    if (optimized1Mode) {
      return computeFieldObjectsOptimized(cryptoObj, headerProcessing);
    }
    else {

      // if not encrypted, don't analyze the message bytes...
      boolean analyzeBytes = true;

      if (cryptoObj != null) {
        try {
          String msgType = getMsgType();
          if (msgType != null && msgType.equals("A")) {
            cryptoObj.setEncryptMethod(getIntegerFieldValue(98));
          }
          analyzeBytes = (cryptoObj.getEncryptMethod() != 0);
        }
        catch (Exception ex) {
          throw new MessageException(
              603, ex.getMessage());
        }
      }

      // Full parse of a trimmed copy; when analysis is skipped, the earlier field list is returned
      // as it stands.
      if (analyzeBytes) {
        byte[] buf = new byte[pUpto];
        System.arraycopy(pMessageBytes, 0, buf, 0, pUpto);

        pFieldObjects = extractFieldObjects(cryptoObj, buf, headerProcessing);

        // The decrypted content can differ from the body length given in
        // the header, so recompute it.

        if (cryptoObj != null) {
          int bodyLength = pFieldObjects.computeBodyLength();

          Field lengthField = pFieldObjects.getFieldAtTag(9);

          lengthField.setFieldValue(bodyLength);
        }
      }

      pChanged = false;

      return pFieldObjects;
    }
  }

  /**
   * Computes the MessageFields object from the bytes inside this object.
   */
  public final MessageFields computeFieldObjects() throws MessageException {
    // No decryption and header processing on, so only plain bytes parse fully.
    return computeFieldObjects(null, true);
  }

  public byte[] getByteBuffer() {
    return (pMessageBytes);
  }

  /**
   * Without reuse the array length is the message length; in reuse mode the array may be larger,
   * so pUpto is used. Example: a 500-byte reused array holding 120 bytes reports 120 only in reuse
   * mode.
   */
  public final int getNumMessageBytes() {
	int numBytes;
	if(reuseMessage)
    	numBytes = pUpto;
    else
    	numBytes = pMessageBytes.length;
    
    return numBytes;
  }

  /**
   * Outside reuse mode this returns the internal array itself, so writes to it change the message.
   */
  public byte[] getBytes() {
    byte[] bytes;
    
    if(reuseMessage) {
    	int tempLen = getNumMessageBytes();
    	bytes = new byte[tempLen];
    	System.arraycopy(pMessageBytes, 0, bytes, 0, tempLen);
    }
    else
    	bytes = pMessageBytes;
    
    return bytes;
  }

  private void setBytes(byte[] bytes) {
    pMessageBytes = bytes;
    pUpto = bytes.length;
  }

  /**
   * The lazy value applies only while fields are unparsed; otherwise tag 10 is read, and a missing
   * tag 10 throws code 611.
   */
  public int getCheckSum() throws MessageException {
	if (optimized1Mode && pFieldObjects == null && pReceivedChecksum > -1) {
		return pReceivedChecksum;
	}
    return getIntegerFieldValue(10);
  }

  /**
   * Builds a fresh list of the default required fields, each with the value "0", and sets tag 35
   * when msgType is non-null; a dictionary failure exits the process.
   */
  public static MessageFields getCommonFieldObjects(String msgType) {
    MessageFields fieldObjects = new MessageFields();

    IMessageInfos msgInfos = null;
    try {
      msgInfos = DictionaryFactory.getInstance().getDictionary().
          getMessageInfos();
    }
    catch (Exception ex) {
      logger.error("getCommonFieldObjects(String): " +
                   "Could not retrieve the default dictionary.", ex);
      System.exit(1);
    }

    MessageInfo msgInfo = (MessageInfo)msgInfos.getMessageInfoByType("");

    String[] requiredFields = msgInfo.getRequiredFields();

    // Add the required fields with placeholder values.

    for (int i = 0; i < requiredFields.length; i++) {
      fieldObjects.addElement(new Field(requiredFields[i], "0"));
    }

    if (msgType != null) {
      Field msgTypeField = fieldObjects.getFieldAtTag(35);
      msgTypeField.setFieldValue(msgType);
    }

    return (fieldObjects);
  }

  public static MessageFields getCommonFieldObjects() {
    return getCommonFieldObjects(null);
  }

  /**
   * A missing field reads as false, while the integer and double getters throw 611 and the string
   * getter returns null.
   */
  public boolean getBooleanFieldValue(int fieldType) throws MessageException {
    Field field = getFieldReadOnly(fieldType);

    if (field == null) {
      return false;
    }

    return (field.getBooleanFieldValue());
  }

  public boolean getBooleanFieldValue(String fieldType) throws MessageException {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getBooleanFieldValue(fieldTypeInt));
  }

  public double getDoubleFieldValue(int fieldType) throws MessageException {
    Field field = getFieldReadOnly(fieldType);

    if (field == null) {
      throw(new MessageException(611,
                                 "Missing field. Type " + fieldType));
    }

    return (field.getDoubleFieldValue());
  }

  public double getDoubleFieldValue(String fieldType) throws MessageException {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getDoubleFieldValue(fieldTypeInt));
  }

  public int getIntegerFieldValue(int fieldType) throws MessageException {
    Field field = getFieldReadOnly(fieldType);

    if (field == null) {
      throw(new MessageException(611,
                                 "Missing field. Type " + fieldType));
    }

    return (field.getIntegerFieldValue());
  }

  public int getIntegerFieldValue(String fieldType) throws MessageException {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getIntegerFieldValue(fieldTypeInt));
  }

  /**
   * @param fieldType int
   * @return Field
   */
  public Field getField(int fieldType) {
    // Marks the container's bytes dirty because the caller gets the live Field and may change it;
    // the zoned write paths then re-encode that zone instead of reusing its stored bytes.
    MessageFields fields = getMessageFields(fieldType);

    Field field = fields.getFieldAtTag(fieldType);

    if (field != null) {
      fields.setDirtyBytes(true);
    }

    return (field);
  }

  /**
   * @param fieldType String
   * @return Field
   */
  public Field getField(String fieldType) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getField(fieldTypeInt));
  }

  /**
   * Same lookup as getField without the dirty mark; all value getters use this one, so reads keep
   * cached zone bytes valid.
   */
  private Field getFieldReadOnly(int fieldType) {
    MessageFields fields = getMessageFields(fieldType);

    Field field = fields.getFieldAtTag(fieldType);

    return (field);
  }

  /**
   * Marks the container dirty only when at least one field matches.
   */
  public Field[] getFields(int fieldType) {
    MessageFields fields = getMessageFields(fieldType);

    Field[] fieldArray = fields.getFields(fieldType);

    if (fieldArray != null && fieldArray.length > 0) {
      fields.setDirtyBytes(true);
    }

    return (fieldArray);
  }

  public Field[] getFields(String fieldType) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getFields(fieldTypeInt));
  }

  /**
   * Returns null when the field is absent.
   */
  public byte[] getFieldValueBytes(int fieldType) {
    Field field = getFieldReadOnly(fieldType);

    if (field == null) {
      return (null);
    }

    return (field.getValueBytes());
  }

  public byte[] getFieldValueBytes(String fieldType) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getFieldValueBytes(fieldTypeInt));
  }

  /**
   * @return List
   */
  public List getHistory() {
    // Returned by reference and, after clone, shared with the copy.
    return (history);
  }

  public void setHistory(List history) {
    this.history = history;
  }

  /**
   * Returns null for a missing field; errors from the field's own conversion still throw.
   */
  public String getStringFieldValue(int fieldType) throws MessageException {
    Field field = getFieldReadOnly(fieldType);

    if (field == null) {
      return (null);
    }

    return (field.getStringFieldValue());
  }

  public String getStringFieldValue(String fieldType) throws MessageException {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (getStringFieldValue(fieldTypeInt));
  }

  /**
   * Zone access works only while zoned; once getFieldObjects has merged the zones this throws.
   */
  public MessageFields getFieldObjects(int zoneIndex) {
    if (zoned) {
      return (zoneFields[zoneIndex]);
    }
    else {
      throw(new RuntimeException("MessageField.getFieldObjects: " +
                                 "Zoning only available in optimzied mode"));
    }
  }

  /**
   * @return MessageFields
   */
  public MessageFields getFieldObjects() {
    // In opt1 mode the first full access parses the bytes here; a parse error is printed and
    // leaves an empty list.
    if (optimized1Mode && pMessageBytes != null && pFieldObjects == null) {
    	try {
    		pFieldObjects = extractFieldObjects(null, pMessageBytes, true);
    	}
    	catch (MessageException mx) {
    		mx.printStackTrace();
    	}
    }
    
    // A zoned message has its zones merged into the field objects.
    if (zoned) {
      if (pFieldObjects == null) {
        pFieldObjects = new MessageFields();
      }
      else {
        pFieldObjects.clear();
      }

      for (int i = 0; i < zoneFields.length; i++) {
        MessageFields zoneField = zoneFields[i];

        zoneField.computeObjects();

        for (int j = 0; j < zoneField.size(); j++) {
          pFieldObjects.add(zoneField.getFieldAtIndex(j));
        }
      }

      // The merge is one-way: with zoned false every accessor uses pFieldObjects from now on, and
      // edits no longer reach zoneFields.
      zoned = false;
    }
    else if (pFieldObjects == null) {
      pFieldObjects = new MessageFields();
    }

    return (pFieldObjects);
  }

  /**
   * While zoned, each field is sorted into its zone by tag; otherwise the list is adopted by
   * reference.
   */
  public void setFieldObjects(MessageFields fieldObjects) {
    if (zoned) {
      for (int i = 0; i < fieldObjects.size(); i++) {
        addField(fieldObjects.getFieldAtIndex(i));
      }
    }
    else {
      this.pFieldObjects = fieldObjects;
    }
  }

  /**
   * Same dictionary lookup as the static block; failure exits the process.
   */
  public static MessageInfos getMessageInfos() {
    IMessageInfos msgInfos = null;
    try {
      msgInfos = DictionaryFactory.getInstance().getDictionary().
          getMessageInfos();
    }
    catch (Exception ex) {
      logger.error("getMessageInfos(): " +
                   "Could not retrieve the default dictionary.", ex);
      System.exit(1);
    }

    return ( (MessageInfos)msgInfos);
  }

  public int getMessageSeq() {
	// Returns -1 when tag 34 is missing or is not a valid int.
	if (optimized1Mode && pFieldObjects == null && pMsgSeqNum > 0) {
		return pMsgSeqNum;
	}
    int seq = -1;

    try {
      String seqStr = getStringFieldValue(34);
      if (seqStr != null) {
        seq = Integer.parseInt(seqStr);
      }
    }
    catch (Exception ex) {
      seq = -1;
    }

    return (seq);
  }

  /**
   * Maps one- and two-character types to cached strings by arithmetic on the characters: 'D' gives
   * index 10 + 3 = 13 and "AE" gives 0 * 26 + 4 = 4. Other single bytes or pairs not both upper
   * case leave pMsgType unchanged, and any other length allocates a new string.
   */
  private void setMsgType(byte[] bytes, int offset, int length) {
    if (length == 1) {
      final byte ch = bytes[offset];
      if (ch >= '0' && ch <= '9') {
        pMsgType = singleCharMsgTypeArray[ch - '0'];
      }
      else if (ch >= 'A' && ch <= 'Z') {
        pMsgType = singleCharMsgTypeArray[10 + ch - 'A'];
      }
      else if (ch >= 'a' && ch <= 'z') {
        pMsgType = singleCharMsgTypeArray[36 + ch - 'a'];
      }
    }
    else if (length == 2) {
      // If double char MsgTypes ever include lowercase letters, then this logic must change
      final byte ch1 = bytes[offset];
      final byte ch2 = bytes[offset + 1];
      if (ch1 >= 'A' && ch1 <= 'Z' && ch2 >= 'A' && ch2 <= 'Z') {
        pMsgType = doubleCharMsgTypeArray[(ch1 - 'A') *26 + (ch2 - 'A')];
      }
    }
    else {
      pMsgType = new String(bytes, offset, length);
    }
  }
  
  /**
   * The lazy value is used only while unparsed; otherwise reading tag 35 may trigger the full
   * parse through getFieldObjects. Returns null when absent.
   */
  public String getMsgType() 
  {
	if (optimized1Mode && pFieldObjects == null && pMsgType != null) {
		return pMsgType;
	}
    String mtStr = null;

	try {
      mtStr = getStringFieldValue(35);
		}
    catch (MessageException ex) {
      // This should NOT happen
      logger.error("getMsgType: Should never happen. Bug - ", ex);
    }

    return (mtStr);
  }

  /**
   * Implementation of the IMessage method.
   *
   * @return NameValue[] Array of NameValue objects.
   * @throws MessageException Thrown in the case of a problem with a field.
   */
  public NameValue[] getNameValues() throws MessageException {
    // One NameValue per field in list order; dictionary data type 2 yields getBytes, every other
    // type the string value.
    MessageFields fields = getFieldObjects();

    int numFields = fields.size();
    NameValue[] nameValues = new NameValue[numFields];

    for (int i = 0; i < numFields; i++) {
      Field field = fields.getFieldAtIndex(i);
      String name = field.getTag();

      Object value = null;
      if (field.getFieldInfo().getDataType() == 2) {
        value = field.getBytes();
      }
      else {
        value = field.getStringFieldValue();
      }

      nameValues[i] = new NameValue(name, value);
    }

    return (nameValues);
  }

  /**
   *  Implementation of {@link IMessage#getParty() IMessage.getParty()}.
   *
   * @return Party The Party for the sender of this message.
   */
  public IParty getParty() {
    return (getSenderParty());
  }

  /**
   * Concrete implementation to deal with the complexities of FIX multi-value
   * fields. Concrete subclasses can override as necessary.
   *
   * @return Party
   */
  public IParty getSenderParty() {
    // An exception from one lookup skips the rest, leaving the later parts null; the Party is
    // built regardless.
    String senderCompID = null;
    String senderSubID = null;
    String senderLocationID = null;

    try {
      senderCompID = getStringFieldValue(49);
      senderSubID = getStringFieldValue(50);
      senderLocationID = getStringFieldValue(142);
    }
    catch (Exception ex) {
      // ignore
    }

    Party party = new Party(senderCompID, senderSubID, senderLocationID);

    return (party);
  }

  /**
   * Concrete implementation to deal with the complexities of FIX multi-value
   * fields. Concrete subclasses can override as necessary.
   *
   * @return Party
   */
  public IParty getTargetParty() {
    // Same pattern as getSenderParty, using tags 56, 57 and 143.
    String targetCompID = null;
    String targetSubID = null;
    String targetLocationID = null;

    try {
      targetCompID = getStringFieldValue(56);
      targetSubID = getStringFieldValue(57);
      targetLocationID = getStringFieldValue(143);
    }
    catch (Exception ex) {
      // ignore
    }

    Party party = new Party(targetCompID, targetSubID, targetLocationID);

    return (party);
  }

  public boolean hasField(int fieldType) {
    Field field = getFieldReadOnly(fieldType);

    return (field != null);
  }

  /**
   * Removes the Field found by getField, which also marks the container dirty; returns true when
   * one was found.
   */
  public boolean removeField(int fieldType) {
    Field field = getField(fieldType);

    boolean removed = (field != null);

    if (removed) {
      removeField(field);
    }
    
    return (removed);
  }

  public boolean removeField(String fieldType) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (removeField(fieldTypeInt));
  }

  /**
   * Removes by object identity from the container that the tag maps to.
   */
  public boolean removeField(Field field) {
    int fieldType = field.getTagAsInt();

    MessageFields fields = getMessageFields(fieldType);

    boolean removed = fields.removeField(field);

    return (removed);
  }

  /**
   * Clears the byte form and re-reads optimizedMode; when zoned, three new zone containers replace
   * the old ones, while pFieldObjects is left as it was.
   */
  public void reset() {
    pUpto = 0;
    pMessageBytes = null;

    zoned = optimizedMode;

    if (zoned) {
      for (int i = 0; i < zoneFields.length; i++) {
        zoneFields[i] = new MessageFields();
        zoneFields[i].setZone(i);
      }
    }
  }

  /**
   * Smallest multiple of m not below n for n >= 0: roundUp(13, 8) = 16 and roundUp(16, 8) = 16.
   */
  private static int roundUp(int n, int m) {
    if ( (n % m) == 0) {
      return (n);
    }

    return (( (n / m) + 1) * m);
  }

  /**
   * Sizes the buffer as the caller's extra room plus len plus 7 for the checksum field added
   * later, e.g. 0 + 100 + 7 = 107; reuse mode keeps an existing array that is large enough. A bad
   * offset or length becomes code 607.
   */
  final public void startBytes(int encDefaultNumFldObjectsInMsg, byte[] bytes, int offset,
      int len) throws MessageException {

	  try {
      // Allow room for the end boundary we will add later.
	      int reqLen = encDefaultNumFldObjectsInMsg + len + 7;

		  if(reuseMessage) {
			  if(pMessageBytes == null || pMessageBytes.length < reqLen) {
				  pMessageBytes = new byte[reqLen];
			  }
		  }
		  else {
			  pMessageBytes = new byte[reqLen];
		  }
      System.arraycopy(bytes, offset, pMessageBytes, 0, len);
      pUpto = len;
    } catch (IndexOutOfBoundsException e) {
      throw(new MessageException(607, "Message too long"));
	  }
  }

  /**
   * Returns null when tag 347 is absent or cannot be read.
   */
  public String getMessageEncoding() {
    String encoding = null;
    try {
      encoding = getStringFieldValue(347);
    }
    catch (Exception ex) {
      // ignore
    }

    return (encoding);
  }

  /**
   * Zoned: the dictionary maps the tag to a zone, which is inflated on first touch. Not zoned:
   * getFieldObjects, which may parse bytes lazily or merge zones.
   */
  private MessageFields getMessageFields(int fieldType) {
    MessageFields fields;

    if (zoned) {
      int zone = FieldInfos.getInstance().getTagZone(fieldType);

      fields = zoneFields[zone];

      // If fields are being accessed then want to make sure objects have
      // been inflated.
      if (!fields.isObjectsComputed()) {
        fields.computeObjects();
      }
    }
    else {
      fields = getFieldObjects();
    }

    return (fields);
  }

  public Field setMessageEncoding(String encoding) 
      throws BadDataException {
    return (setField(347, encoding));
  }

  public void setMessageSeq(int newMsgSeq) {
    setField(34, newMsgSeq);
  }

  /**
   * Replaces or adds the field through the container's setField and returns it.
   */
  public Field setField(int fieldType, byte[] fieldValue) {
    MessageFields fields = getMessageFields(fieldType);

    Field field = fields.setField(fieldType, fieldValue);

    return (field);
  }

  public Field setField(String fieldType, byte[] fieldValue) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue));
  }

  /**
   * The secure mark puts the field into the encrypted block that computeBytes builds.
   */
  public Field setField(int fieldType, byte[] fieldValue, boolean secure) {
    Field field = setField(fieldType, fieldValue);
    field.setSecure(secure);
    return (field);
  }

  public Field setField(String fieldType, byte[] fieldValue, boolean secure) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue, secure));
  }

  public Field setField(int fieldType, String fieldValue) {
    MessageFields fields = getMessageFields(fieldType);

    Field field = fields.setField(fieldType, fieldValue);

    return (field);
  }

  public Field setField(String fieldType, String fieldValue) {
    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue));
  }

  public Field setField(int fieldType, String fieldValue, boolean secure) {
    Field field = setField(fieldType, fieldValue);
    field.setSecure(secure);
    return (field);
  }

  public Field setField(String fieldType, String fieldValue, boolean secure) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue, secure));
  }

  public Field setField(int fieldType, Date dateValue, boolean dateOnly,
      TimeZone zone) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, false));
  }

  public Field setField(int fieldType, Date dateValue, boolean dateOnly,
      TimeZone zone, boolean includeMillis) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, includeMillis));
  }

  public Field setField(String fieldType, Date dateValue, boolean dateOnly,
      TimeZone zone) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, false));
  }

  public Field setField(String fieldType, Date dateValue, boolean dateOnly,
      TimeZone zone, boolean includeMillis) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, includeMillis));
  }

  public Field setField(int fieldType, Date dateValue, boolean dateOnly) {
    return (setDateField(fieldType, dateValue, dateOnly, null, false));
  }

  public Field setField(int fieldType, Date dateValue, boolean dateOnly,
      boolean includeMillis) {
    return (setDateField(fieldType, dateValue, dateOnly, null, includeMillis));
  }

  public Field setField(String fieldType, Date dateValue, boolean dateOnly) {
    return (setDateField(fieldType, dateValue, dateOnly, null, false));
  }

  public Field setField(String fieldType, Date dateValue, boolean dateOnly,
      boolean includeMillis) {
    return (setDateField(fieldType, dateValue, dateOnly, null, includeMillis));
  }

  /**
   * Booleans go on the wire as "Y" or "N".
   */
  public Field setField(int fieldType, boolean fieldValue) {
    return ((setField(fieldType, (fieldValue ? "Y" : "N"))));
  }

  public Field setField(String fieldType, boolean fieldValue) {
    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue));
  }

  public Field setField(int fieldType, boolean fieldValue, boolean secure) {
    return (setField(fieldType, (fieldValue ? "Y" : "N"), secure));
  }

  public Field setField(String fieldType, boolean fieldValue, boolean secure) {
    return (setField(fieldType, (fieldValue ? "Y" : "N"), secure));
  }

  public Field setField(int fieldType, int fieldInt) {
    String value = NumberConversion.intToString(fieldInt);

    return (setField(fieldType, value));
  }

  public Field setField(String fieldType, int fieldInt) {
    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldInt));
  }

  public Field setField(int fieldType, int fieldInt, boolean secure) {
    String value = NumberConversion.intToString(fieldInt);

    return (setField(fieldType, value, secure));
  }

  public Field setField(String fieldType, int fieldInt, boolean secure) {
    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldInt, secure));
  }

  /**
   * Formatted with the shared Constants.NUMBERFORMAT, so precision and rounding are set there.
   */
  public Field setField(int fieldType, double fieldDouble) {
    String value = Constants.NUMBERFORMAT.format(fieldDouble);

    return (setField(fieldType, value));
  }

  public Field setField(String fieldType, double fieldDouble) {
    String value = Constants.NUMBERFORMAT.format(fieldDouble);

    return (setField(fieldType, value));
  }

  public Field setField(int fieldType, double fieldDouble, boolean secure) {
    String value = Constants.NUMBERFORMAT.format(fieldDouble);

    return (setField(fieldType, value, secure));
  }

  public Field setField(String fieldType, double fieldDouble, boolean secure) {
    String value = Constants.NUMBERFORMAT.format(fieldDouble);

    return (setField(fieldType, value, secure));
  }

  /**
   * Works on the merged list, so a zoned message is unzoned by this call.
   */
  public void setFieldSecure(int fieldType, boolean secure) {
    MessageFields fields = getFieldObjects();

    fields.setFieldSecure(fieldType, secure);
  }

  public void setFieldSecure(String fieldType, boolean secure) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    setFieldSecure(fieldTypeInt, secure);
  }

  public Field setDateField(int fieldType, Date dateValue, boolean dateOnly,
                            TimeZone zone) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, false));
  }

  /**
   * Date formatting, including dateOnly, the time zone and millis, is done by
   * MessageFields.setField.
   */
  public Field setDateField(int fieldType, Date dateValue, boolean dateOnly,
                            TimeZone zone, boolean includeMillis) {
    MessageFields fields = getMessageFields(fieldType);

    Field field = fields.setField(
        fieldType, dateValue,
        dateOnly, zone, includeMillis);

    return (field);
  }

  public Field setDateField(String fieldType, Date dateValue,
                            boolean dateOnly, TimeZone zone) {
    return (setDateField(fieldType, dateValue, dateOnly, zone, false));
  }

  public Field setDateField(String fieldType, Date dateValue, boolean dateOnly,
                            TimeZone zone, boolean includeMillis) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setDateField(fieldTypeInt, dateValue, dateOnly, zone, includeMillis));
  }

  public Field setDateField(int fieldType, Date dateValue,
                            boolean dateOnly) {
    return (setDateField(fieldType, dateValue, dateOnly, null, false));
  }

  public Field setDateField(int fieldType, Date dateValue, boolean dateOnly,
                            boolean includeMillis) {
    return (setDateField(fieldType, dateValue, dateOnly, null, includeMillis));
  }

  public Field setDateField(String fieldType, Date dateValue, boolean dateOnly) {
    Field field = setDateField(fieldType, dateValue, dateOnly, false);

    return (field);
  }

  public Field setDateField(String fieldType, Date dateValue, boolean dateOnly,
                            boolean includeMillis) {

    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setDateField(fieldTypeInt, dateValue, dateOnly, null, includeMillis));
  }

  public Field setStringFieldValue(int fieldType, String fieldValue) {
    return (setField(fieldType, fieldValue));
  }

  public Field setStringFieldValue(String fieldType, String fieldValue) {
    int fieldTypeInt = NumberConversion.stringToPositiveInt(fieldType);

    return (setField(fieldTypeInt, fieldValue));
  }

  public boolean isReuseActive() {
    return (reuseActive);
  }

  public void setReuseActive(boolean reuseActive) {
    this.reuseActive = reuseActive;
  }

  /**
   * Usage:<ul>
   * <li>Message.setTransformer(Message.FORMAT_SUMMARY_VERBOSE,
   * new MySmartStringTransformer());
   * </ul>
   */
  public static ITransformer getTransformer(int format) {
    // No range check: an index outside 0..3 throws ArrayIndexOutOfBoundsException, unlike
    // toString(int), which falls back.
    return (transformers[format]);
  }

  /**
   * Usage:<ul>
   * <li>Message.setTransformer(Message.FORMAT_SUMMARY_VERBOSE,
   * new MySmartStringTransformer());
   * </ul>
   */
  public static void setTransformer(int format, ITransformer transformer) {
    // Replaces the transformer for every message in the process.
    transformers[format] = transformer;
  }

  public boolean isValidated() {
    return (pValidated);
  }

  public void setValidated(boolean validated) {
    pValidated = validated;
  }

  /**
   * Used for retrieving the String form of a Message.
   */
  public static final int FORMAT_SUMMARY         = 0;
  public static final int FORMAT_SUMMARY_VERBOSE = 3;
  public static final int FORMAT_FULL            = 1;
  public static final int FORMAT_VERBOSE         = 2;

  private static final int MAX_FORMAT            = FORMAT_SUMMARY_VERBOSE;

  public static final String FORMAT = "format";

  /**
   * Out-of-range formats fall back to FORMAT_SUMMARY, so -1 and 7 both use index 0.
   */
  public String toString(int format) {
    int mode;

    if (format < 0 || format > MAX_FORMAT) {
      mode = FORMAT_SUMMARY;
    }
    else {
      mode = format;
    }

    return ((String)transformers[mode].toObject(this));
  }

  public String toString(boolean verbose) {
    // true selects FORMAT_SUMMARY (0) and false selects FORMAT_FULL (1).
    int format = verbose ? FORMAT_SUMMARY : FORMAT_FULL;

    return (toString(format));
  }

  public String toString() {
    return (toString(FORMAT_SUMMARY));
  }

  /**
   * null picks the shared DefaultValidator; zoned messages are marked validated without running
   * it.
   */
  public void validate(IValidator validator) throws MessageException {
    if (validator == null) {
      validator = defaultValidator;
    }

    // If fields are zoned then the validator must do it's job other places
    // in the zones. For example after the registry handler sets up zones
    // a validator can be run on the header zone.

    if (!zoned) {
      validator.validate(this);
    }

    setValidated(true);
  }

  public void validate() throws MessageException {
    validate(null);
  }

  /**
   * Always recomputes the checksum, uses a fresh Crypto for encryption and signing, and returns
   * the number of bytes written.
   */
  public int write(OutputStream os) throws IOException {
    byte[] bytes = null;

    try {
      bytes = computeBytes(true, new Crypto());
    }
    catch (CryptoException ex) {
      // This should never happen.
      IOException ioe = new IOException(ex.getMessage());
      ioe.initCause(ex);
      throw ioe;
    }

    os.write(bytes);

    return (bytes.length);
  }

  /**
   * Per zone: a dirty flag, then either a field count and each field, or the zone's raw byte slice
   * preceded by its length; readExternalZoned reads the same layout.
   */
  private void writeExternalZoned(ObjectOutput output) throws IOException {

    for (int i = 0; i < zoneFields.length; i++) {
      MessageFields currZone = zoneFields[i];

      boolean dirtyBytes = currZone.isDirtyBytes();

      output.writeBoolean(dirtyBytes);

      if (dirtyBytes) {
        int numFields = currZone.size();

        output.writeInt(numFields);

        for (int j = 0; j < numFields; j++) {
          Field field = (Field)currZone.elementAt(j);

          writeExternalField(output, field);
        }
      }
      else {
        byte[] zoneBytes = currZone.getBytes();
        int offset =       currZone.getZoneStart();
        int length =       currZone.getZoneLength();

        output.writeInt(length);
        output.write(zoneBytes, offset, length);
      }
    }
  }

  /**
   * getFieldObjects runs first and, on a zoned message, merges the zones and clears zoned, so the
   * flag written next is the state after that merge. Stream order is routing hint, zoned flag,
   * then the fields, matching readExternal; holding the list's monitor keeps out others that lock
   * it while writing.
   */
  public void writeExternal(ObjectOutput output) throws IOException {
    MessageFields fields = getFieldObjects();

    synchronized (fields) {
      output.writeObject(routingHint);
      output.writeBoolean(zoned);

      if (zoned) {
        writeExternalZoned(output);
      }
      else {
        int numFields = fields.size();
        output.writeInt(numFields);

        for (int i = 0; i < numFields; i++) {
          Field field = (Field)fields.elementAt(i);

          writeExternalField(output, field);
        }
      }
    }
  }

  /**
   * Layout: tag, a bytes-computed flag, then either the string value in writeUTF form or the raw
   * value bytes with their length, then the secure flag and the encoding, "" for none.
   */
  private void writeExternalField(ObjectOutput output, Field field) throws IOException {
    output.writeInt(field.getTagAsInt());

    // Must check to see if field has had its bytes computed. This
    // indicates someone has changed it and the bytes are not
    // the same as the values.

    boolean bytesComputed = field.isBytesAreComputed();

    output.writeBoolean(bytesComputed);

    if (bytesComputed) {
      String value;

      try {
        // A value that fails to convert is written as the exception text; writeUTF throws
        // UTFDataFormatException for a string over 65535 encoded bytes.
        value = field.getStringFieldValue();
      }
      catch (Exception ex) {
        value = ex.toString();
      }

      value = (value == null) ? "" : value;

      output.writeUTF(value);
    }
    else {
      byte[] valueBytes = field.getValueBytes();
      int len = valueBytes.length;

      output.writeInt(len);
      output.write(valueBytes, 0, len);
    }

    output.writeBoolean(field.isSecure());

    String messageEncoding = field.getMessageEncoding();
    messageEncoding = (messageEncoding == null) ? "" : messageEncoding;

    output.writeUTF(messageEncoding);
  }

  /**
   * In opt mode only the zone boundaries are found and nothing is inflated; otherwise the full
   * field list is built and zoning is turned off.
   */
  public void parseBytes() throws MessageException {
    if (optimizedMode) {
      // Zone 0 ends at the first tag outside the header zone.
      FieldInfos.getInstance();
      FixBytesIterator iter = new FixBytesIterator(pMessageBytes, 0, getNumMessageBytes());
      boolean tagFound = false;
      while (!tagFound && iter.hasNext()) {
    	  int zone = FieldInfos.getTagZone(iter.nextTag());
    	  if (zone != 0) {
    		  tagFound = true;
    	  }
      }
      int body = 0;
      if (tagFound) {
    	  // getTagStart is the first byte of that tag, so zone 0 ends just before it.
    	  body = iter.getTagStart();
      }
      else {
    	  body = getNumMessageBytes();
      }
      zoneFields[0].setBytesZone(pMessageBytes, 0, body);

      // Zone 2 starts after the last tag outside the trailer zone.
      iter = new FixBytesIterator(pMessageBytes, 0, getNumMessageBytes(), getNumMessageBytes());
      tagFound = false;
      while (!tagFound && iter.hasPrevious()) {
    	  int zone = FieldInfos.getTagZone(iter.previousTag());
    	  if (zone != 2) {
    		  tagFound = true;
    	  }
      }
      int tail = 0;
      if (tagFound) {
    	  // The +1 steps over the delimiter after the value. Example: a value starting at 30 with
    	  // length 10 puts the delimiter at 40 and tail at 41; with body 20 and 48 bytes in all,
    	  // zone 1 spans 21 bytes and zone 2 the last 7.
    	  tail = iter.getValueStart() + iter.getValueLength() + 1;
      }
      zoneFields[1].setBytesZone(pMessageBytes, body, tail - body);

      int zone2Len = getNumMessageBytes() - tail;
      zoneFields[2].setBytesZone(pMessageBytes, tail, zone2Len);
    }
    else {

      // compute out field objects from the raw bytes...
      computeFieldObjects(null, true);
      zoned = false;
    }
  }

  /**
   * Mirrors writeExternalZoned and fills the zone containers that reset created, which exist only
   * when optimizedMode was on at that reset.
   */
  private void readExternalZoned(ObjectInput input)
      throws IOException, ClassNotFoundException {

    for (int i = 0; i < zoneFields.length; i++) {
      MessageFields currZone = zoneFields[i];

      boolean dirtyBytes = input.readBoolean();

      if (dirtyBytes) {
        currZone.removeAllElements();

        int numFields = input.readInt();

        for (int j = 0; j < numFields; j++) {
          Field field = readExternalField(input);
          currZone.add(field);
        }
      }
      else {
        int zoneBytesLen = input.readInt();
        byte[] zoneBytes = readExternalBytes(input, zoneBytesLen);

        currZone.setBytesZone(zoneBytes, 0, zoneBytesLen);
      }
    }
  }


  /**
   * Externalizable builds the object with the public no-argument constructor first, so reset has
   * run; the plain branch clears whatever list getFieldObjects returns before reading fields.
   */
  public void readExternal(ObjectInput input)
      throws IOException, ClassNotFoundException {
    routingHint = (FIXRoutingHint)input.readObject();
    zoned = input.readBoolean();

    if (zoned) {
      readExternalZoned(input);
    }
    else {
      MessageFields fields = getFieldObjects();
      fields.removeAllElements();

      int numFields = input.readInt();

      for (int i = 0; i < numFields; i++) {
        Field field = readExternalField(input);
        fields.add(field);
      }
    }
  }

  /**
   * Counterpart of writeExternalField: a UTF value becomes a string Field and raw bytes a byte
   * Field; an encoding that fails to apply is ignored.
   */
  private Field readExternalField(ObjectInput input)
      throws IOException, ClassNotFoundException {
    int tag = input.readInt();

    Field field;
    boolean bytesComputed = input.readBoolean();

    if (bytesComputed) {
      String value = input.readUTF();
      field = new Field(tag, value);
    }
    else {
      int valueBytesLen = input.readInt();
      byte[] valueBytes = readExternalBytes(input, valueBytesLen);

      field = new Field(tag, valueBytes);
    }

    boolean secure = input.readBoolean();
    field.setSecure(secure);

    String messageEncoding = input.readUTF();
    try {
      field.setMessageEncoding(messageEncoding);
    }
    catch (Exception ex) {
      // ignore
    }

    return (field);
  }

  /**
   * Reads in chunks of at most 8192 bytes, so the array grows only as data really arrives and a
   * short stream ends in EOFException from readFully. Example: 20000 bytes are read as 8192, 8192
   * and 3616.
   */
  private static byte[] readExternalBytes(ObjectInput input, int length)
      throws IOException {
    if (length < 0) {
      throw new StreamCorruptedException("Invalid byte length " + length);
    }

    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;

    while (remaining > 0) {
      int n = Math.min(remaining, chunk.length);
      input.readFully(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }

    return out.toByteArray();
  }

  public Object getRoutingHint() {
    return (routingHint);
  }

  public void setRoutingHint(Object obj) {
    routingHint = (FIXRoutingHint)obj;
  }

  /**
   * Accepts only ITagStringPair and passes a new Field to addField, so the replace-or-append rule
   * of addField applies.
   */
  public void add(Object o) {
    if (!(o instanceof ITagStringPair)) {
      throw new IllegalArgumentException(
          "Object must be an ITagStringPair " + o);
    }

    ITagStringPair pair = (ITagStringPair) o;

    int tag = pair.getTag();
    String value = pair.getValue();
    addField(new Field(tag, value));
  }

  /**
   * @param tag int
   * @param subZone int
   * @return String
   */
  public String getValue(int tag, int subZone) {
    // The subZone-th occurrence of the tag, counting from 0; null when there are fewer.
    Field[] fields = getMessageFields(tag).getFields(tag);
    String value = null;
    // Reads through getMessageFields rather than getFields, so the bytes are not marked dirty; a
    // conversion failure is logged and yields null.
    if (fields != null && subZone < fields.length) {
      try {
        value = fields[subZone].getStringFieldValue();
      }
      catch (MessageException ex) {
        logger.error(
            "Message.getValue: Failed to get value " + tag, ex);
      }
    }

    return value;
  }

  public String getValue(int tag) {
    String value = null;
    try {
      value = getStringFieldValue(tag);
    }
    catch (MessageException ex) {
      logger.error(
          "Message.getValue: Failed to get value " + tag, ex);
    }

    return value;
  }

  public Iterator iterator() {
    return (new Itr());
  }

  public void setValue(int tag, int subZone, String value) {
    // Sets the subZone-th occurrence of the tag; one past the last occurrence is appended.
    Field[] fields = getFields(tag);
    // Any index at or past the count appends a single field at the end, so index 5 with two
    // occurrences yields a third occurrence, not a sixth.
    if (fields != null && subZone < fields.length) {
      fields[subZone].setFieldValue(value);
    }
    else {
      addField(new Field(tag, value));
    }
  }

  /**
   * A null value removes the tag; any other value replaces or adds it.
   */
  public void setValue(int tag, String value) {

    if (value == null) {
      removeField(tag);
    }
    else {
      setField(tag, value);
    }
  }

  /**
   * Iterates over the fields of this message as tag/string pairs.
   */
  private class Itr implements Iterator {
    /**
     * The enumeration is taken from getFieldObjects when the iterator is created, so building the
     * iterator parses or merges the message as needed.
     */
    private Enumeration en;

    public Itr() {
      en = getFieldObjects().elements();
    }

    public boolean hasNext() {
      return en.hasMoreElements();
    }

    /**
     * A value that fails to convert comes back as a null value in the pair.
     */
    public Object next() {
      Field field = (Field)en.nextElement();

      int tag = field.getTagAsInt();
      String value = null;

      try {
        value = field.getStringFieldValue();
      }
      catch (MessageException ex) {
        //ignore, should never happen
      }

      return (new TagStringPair(tag, value));
    }

    public void remove() {
      throw new UnsupportedOperationException(
        "Message iterator does not support remove");
    }
  }
}
