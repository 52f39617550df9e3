/*
 * Builds a field-information collection from a FIX repository. create checks that the source is an
 * IRepository and finds the message IDs of the header and trailer components. getFieldInfos then
 * turns each defined field into a FieldInfo, combining its data type, its length-field link, its
 * zone and its enumerated values. The result is stored under the repository name, and a collection
 * already stored under that name is returned instead of the new one. The helper lookups scan whole
 * repository lists on every call, so getZone and getValueInfos each run once per field.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.repository.IComponents;
import com.melnebex.fix.repository.IEnums;
import com.melnebex.fix.repository.IFields;
import com.melnebex.fix.repository.IMsgContents;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/** A field information factory class that will create field information collections from the FIX Repository XML data.
 *
*/
public class RepositoryFieldInfosFactory extends AbstractClassInstanceFactory {

  public static final String FIELD_GROUP_HEADER    = "StandardHeader";
  public static final String FIELD_GROUP_TRAILER   = "StandardTrailer";

  private static boolean debugging = System.getProperty("debug") != null;
  /**
   * The logger's Class is cached in a static field and loaded on first use through loadClass, so a
   * missing class shows up as NoClassDefFoundError rather than ClassNotFoundException.
   */
  private ILogger logger = LoggerManager.getLogger(repositoryFieldInfosFactoryClass == null ? repositoryFieldInfosFactoryClass = loadClass("com.melnebex.fix.configuration.RepositoryFieldInfosFactory") : repositoryFieldInfosFactoryClass);
  private DataTypeMap dataTypes = new DataTypeMap();
  private DescriptionCompressor descriptionCompressor = new DescriptionCompressor();

  /** Constructor.
   *
   */
  public RepositoryFieldInfosFactory() {
    super(iFieldInfosClass == null ? iFieldInfosClass = loadClass("com.melnebex.fix.dictionary.IFieldInfos") : iFieldInfosClass);
    if (logger.isDebugEnabled()) logger.debug("<init>() called");
  }

  private String getMsgID(IRepository repository, String messageName) {
    List list = repository.getComponents();
    int count = list.size();

    // Linear scan in which the first component whose name matches exactly supplies the message ID;
    // null is returned when no component matches.
    for (int i = 0; i < count; i++) {
      IComponents component = (IComponents)list.get(i);

      if (messageName.equals(component.getName())) {
        return component.getMessageID();
      }
    }

    // hopefully, will never get here
    return null;
  }

  // zones: 0 = header, 1 = body, 2 = trailer
  private int getZone(List list, String tag, String header, String trailer) {
    int count = list.size();

    // Only the first msg-contents entry carrying this tag decides the zone. A header msgID gives
    // 0, a trailer msgID gives 2, and anything else gives 1. A tag that appears in no entry also
    // falls to body (1).
    for (int i = 0; i < count; i++) {
      IMsgContents msgContents = (IMsgContents)list.get(i);
      String tagText = msgContents.getTagText();
      String msgID = msgContents.getMsgID();

      if (tag.equals(tagText)) {
        if (header.equals(msgID)) {
          return 0;
        } else if (trailer.equals(msgID)) {
          return 2;
        }

        return 1;
      }
    }

    return 1;
  }

  private List getValueInfos(String tag, IRepository repository) {
    List list = new Vector();
    List enums = repository.getEnums();
    int count = enums.size();

    for (int i = 0; i < count; i++) {
      IEnums theEnum = (IEnums)enums.get(i);

      // Collects every enum entry for the tag in repository order; a tag with no enums yields an
      // empty list. The compressed description becomes the value's name, and the full text is kept
      // as its description.
      if (tag.equals(theEnum.getTag())) {
        Properties properties = new Properties();
        String description = theEnum.getDescription();

        properties.setProperty("value", theEnum.getEnum());
        properties.setProperty("name", descriptionCompressor.getCompressedString(description));
        properties.setProperty("description", description);

        ValueInfo valueInfo = new ValueInfo(properties);

        list.add(valueInfo);
      }
    }

    return list;
  }

  private Map createLengthFieldMap(IRepository repository) throws Exception {
    Map lengthTagMap = new HashMap();
    List fields = repository.getFields();
    int count = fields.size();

    for (int i = 0; i < count; i++) {
      IFields field = (IFields)fields.get(i);
      String lenRefers = field.getLenRefers();
      // A lenRefers of "0" marks a field that refers to no other field. The map is keyed by the
      // referenced data tag and holds the length field's own tag. For example, a field 95 with
      // lenRefers 96 stores 96→95, so looking up data field 96 later yields its length tag 95.
      String lengthTag = "0".equals(lenRefers) ? null : lenRefers;

      // if the field does not represent a length field ignore it...
      if (lengthTag != null) {
        lengthTagMap.put(lengthTag, field.getTag());
      }
    }

    return lengthTagMap;
  }

  private List getFieldInfos(IRepository repository, String header, String trailer)
  throws Exception {
    List list = new Vector();
    List fields = repository.getFields();
    int count = fields.size();
    Map lengthTagMap = createLengthFieldMap(repository);

    for (int i = 0; i < count; i++) {
      Object object = fields.get(i);
      IFields field = (IFields)object;
      String tag = field.getTag();
      String name = field.getFieldName();
      String typeInfo = field.getType();

      // ignore undefined fields
      if ("(Not Defined)".equals(name) || typeInfo == null || typeInfo.length() == 0) {
        if (logger.isDebugEnabled() && debugging) logger.debug("Ignoring unused field: " + field);

        continue;
      }

      int type = dataTypes.getDataType(typeInfo);
      String lengthTag = (String)lengthTagMap.get(tag);
      // The encoded-length link is set only when the field name contains "Encoded"; the plain
      // lengthTag is passed either way.
      String encodedLengthTag = name.indexOf("Encoded") == -1 ? null : lengthTag;
      int zone = getZone(repository.getMsgContents(), tag, header, trailer);
      // A non-numeric tag makes parseInt throw NumberFormatException, which aborts the whole
      // create call. The flag passed is tag < 5000, so tag 4999 gives true and 5000 gives false.
      int requiredInMsgIndex = Integer.parseInt(tag);
      String description = field.getDescription();
      List valueInfos = getValueInfos(tag, repository);

      FieldInfo fieldInfo = new FieldInfo(tag, descriptionCompressor.getCompressedString(name), type, encodedLengthTag, lengthTag, zone, requiredInMsgIndex < 5000, null, description, null, valueInfos);

      list.add(fieldInfo);
    }

    return list;
  }

  /* (non-Javadoc)
   * @see com.melnebex.util.collection.IClassInstanceFactory#create(java.lang.Object)
   */
  public Object create(Object source) throws Exception {
    if (logger.isDebugEnabled() && debugging) logger.debug("create(" + source + ") called");

    // make sure it is the right data type
    if (!(source instanceof IRepository)) {
      throw new Exception("Expected a: " + (iRepositoryClass == null ? iRepositoryClass = loadClass("com.melnebex.fix.repository.IRepository") : iRepositoryClass).getName() + " found a: " + source.getClass().getName());
    }

    IRepository repository = (IRepository)source;
    // Both IDs must be resolved before getFieldInfos runs, because getZone compares every field's
    // msgID against them.
    String header = getMsgID(repository, FIELD_GROUP_HEADER);
    String trailer = getMsgID(repository, FIELD_GROUP_TRAILER);
    List list = getFieldInfos(repository, header, trailer);
    FieldInfos fieldInfos = new FieldInfos(list);
    String key = repository.getName();
    // The first collection stored for a repository name wins. Later calls still rebuild the full
    // list but then return the stored instance.
    IFieldInfos fieldInfosTemp = (IFieldInfos)find(key);

    if (fieldInfosTemp == null) {
      register(key, fieldInfos);

      return fieldInfos;

    } // if (fieldInfosTemp == null)

    return fieldInfosTemp;
  }

/**
 * Creates a new instance of Class for the given class name <code>className</code>.
 *
 * @param   className   the fully qualified name of the desired class.
 * @return              the new <code>Class</code> for the given
 *                      class name.
 * @exception  NoClassDefFoundError
 *               if the class cannot be located by the specified class
 *               loader.
 */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

    static Class repositoryFieldInfosFactoryClass;
    static Class iFieldInfosClass;
    static Class iRepositoryClass;
}
