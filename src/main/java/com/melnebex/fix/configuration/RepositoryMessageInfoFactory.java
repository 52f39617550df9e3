package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.FieldIterator;
import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldGroupInfos;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.fix.repository.IMsgType;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Repository based message information factory.
 *
 */
public class RepositoryMessageInfoFactory extends AbstractClassInstanceFactory {

  public static final String FIELD_GROUP_HEADER    = "StandardHeader";
  public static final String FIELD_GROUP_TRAILER   = "StandardTrailer";
  /**
   * Only a category exactly equal to "Session" sets the flag passed to MessageInfo.
   */
  public static final String CATEGORY_SESSION = "Session";

  private static boolean debugging = System.getProperty("debug") != null;
  /**
   * Debug output needs both the logger's debug level and a "debug" system property of any value.
   */
  private ILogger logger = LoggerManager.getLogger(repositoryMessageInfoFactoryClass == null ? repositoryMessageInfoFactoryClass = loadClass("com.melnebex.fix.configuration.RepositoryMessageInfoFactory") : repositoryMessageInfoFactoryClass);
  private IFieldGroupInfos fieldGroupInfos;
  private DescriptionCompressor descriptionCompressor = new DescriptionCompressor();


  /** Constructor.
   *
   * @param repository
   * @throws Exception
   */
  public RepositoryMessageInfoFactory(IRepository repository) throws Exception {
    super(iMessageInfoClass == null ? iMessageInfoClass = loadClass("com.melnebex.fix.dictionary.IMessageInfo") : iMessageInfoClass);
    if (logger.isDebugEnabled()) logger.debug("<init>() called");

    // The repository's field groups are built once here, and every create call looks up its groups
    // in this collection.
    fieldGroupInfos = (IFieldGroupInfos)new RepositoryFieldGroupInfosFactory().create(repository);
  }


  /** Based on the field groups of a message (header, body, and trailer)
   *  return a list of required fields.
   *
   * @param fieldGroups
   * @return List of required fields.
   */
  private List getRequiredFieldsList(List fieldGroups) {
    int fieldGroupCount = fieldGroups.size();

    if (logger.isDebugEnabled() && debugging) logger.debug("field group count: " + fieldGroupCount);

    List requiredFields = new Vector();

    for (int i = 0; i < fieldGroupCount; i++) {
      IFieldGroupInfo fieldGroup = (IFieldGroupInfo)fieldGroups.get(i);
      String fieldGroupName = fieldGroup.getName();

      // Header and trailer are skipped by name, so only body fields end up in the required list.
      if (FIELD_GROUP_HEADER.equals(fieldGroupName) || FIELD_GROUP_TRAILER.equals(fieldGroupName)) {
        continue;
      }

      List fields = fieldGroup.getMessageFields();
      Iterator iterator = new FieldIterator(fields);

      while (iterator.hasNext()) {
        IMessageFieldInfo field = (IMessageFieldInfo)iterator.next();

        if (logger.isDebugEnabled() && debugging) logger.debug("processing message field: " + field);

        // Only the exact string "true" marks a field required. Other spellings, or null, do not.
        if ("true".equals(field.getRequired())) {
          requiredFields.add(field.getData().getReference());
        }
      }
    }

    return requiredFields;
  }

  /** Return list of field groups for a message.
   *
   * @param message
   * @return List of field groups.
   */
  private List getFieldGroups(IMsgType message) {
    String name = descriptionCompressor.getCompressedString(message.getMessageName());
    IFieldGroupInfo fieldGroupHeaderInfo = fieldGroupInfos.getFieldGroupByName(FIELD_GROUP_HEADER);
    // The body group is found by the compressed message name followed by "Body".
    IFieldGroupInfo fieldGroupBodyInfo = fieldGroupInfos.getFieldGroupByName(name + "Body");
    IFieldGroupInfo fieldGroupTrailerInfo = fieldGroupInfos.getFieldGroupByName(FIELD_GROUP_TRAILER);

    List fieldGroups = new Vector();

    // The list is always in the order header, body, trailer.
    fieldGroups.add(fieldGroupHeaderInfo);
    fieldGroups.add(fieldGroupBodyInfo);
    fieldGroups.add(fieldGroupTrailerInfo);

    return fieldGroups;
  }

  /** Return message information for a message.
   *
   * @param message
   * @return IMessageInfo for message.
   * @throws Exception
   */
  private IMessageInfo getMessageInfo(IMsgType message) throws Exception {
    List fieldGroups = getFieldGroups(message);
    List requiredFieldsList = getRequiredFieldsList(fieldGroups);
    String[] requiredFields = new String[requiredFieldsList.size()];
    requiredFieldsList.toArray(requiredFields);
    String category = message.getCategory();
    // For example, section "A", category "B" and component type "C" give "A B C". A null part
    // appears as "null".
    String fixSpecification = message.getSection() + " " + category + " " + message.getComponentType();
    String name = descriptionCompressor.getCompressedString(message.getMessageName());
    MessageInfo protocolMessageInfo = new MessageInfo(message.getMsgType(), name, requiredFields, fieldGroups, fixSpecification, !CATEGORY_SESSION.equals(category), null);

    return protocolMessageInfo;
  }

  /* (non-Javadoc)
   * @see com.melnebex.util.collection.IClassInstanceFactory#create(java.lang.Object)
   */
  public Object create(Object source) throws Exception {
    if (logger.isDebugEnabled() && debugging) logger.debug("create(" + source + ") called");

    // make sure it is the right data type
    if (!(source instanceof IMsgType)) {
      throw new Exception("Expected a: " + (iMsgTypeClass == null ? iMsgTypeClass = loadClass("com.melnebex.fix.repository.IMsgType") : iMsgTypeClass).getName() + " found a: " + source.getClass().getName());
    }

    IMsgType message = (IMsgType)source;
    IMessageInfo protocolMessageInfo = getMessageInfo(message);
    // Keyed by message type, and the first registration wins. A second IMsgType with the same type
    // gets the earlier MessageInfo back.
    String key = protocolMessageInfo.getMsgType();
    IMessageInfo protocolMessageInfoTemp = (IMessageInfo)find(key);

    if (protocolMessageInfoTemp == null) {
      register(key, protocolMessageInfo);

      return protocolMessageInfo;

    } // if (protocolMessageInfoTemp == null)

    return protocolMessageInfoTemp;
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

    static Class repositoryMessageInfoFactoryClass;
    static Class iMessageInfoClass;
    static Class iMsgTypeClass;
}
