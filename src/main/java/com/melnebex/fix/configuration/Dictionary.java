/*
 * Holds one dictionary's name, description, field infos, field group infos and message infos, and
 * exposes them through getters. The constructor rejects missing or empty fields and messages but
 * accepts null or empty field groups. At debug level it logs the size of each collection.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldGroupInfos;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

public class Dictionary implements IDictionary {

  private String name;

  private String description;

  private IFieldInfos fields;

  private IMessageInfos messageInfos;

  private IFieldGroupInfos fieldGroupInfos;

  static Class class$com$melnebex$fix$configuration$Dictionary;

  /**
   * The Class for the logger is resolved through class$ and cached in the field above while the
   * class is being initialized.
   */
  private static ILogger logger = LoggerManager.getLogger(class$com$melnebex$fix$configuration$Dictionary == null
      ? (class$com$melnebex$fix$configuration$Dictionary = class$("com.melnebex.fix.configuration.Dictionary"))
      : class$com$melnebex$fix$configuration$Dictionary);

  public Dictionary(String name, String description, IFieldInfos fields, IFieldGroupInfos fieldGroupInfos, IMessageInfos messageInfos) {

    if (logger.isDebugEnabled()) {

      // Sizes are computed null-safely because this logging runs before validation, so null
      // collections log as 0 instead of throwing.
      logger.debug("<init>("
          + name
          + ", "
          + description
          + ", ["
          + (fields == null ? 0 : fields.size())
          + "], ["
          + (fieldGroupInfos == null ? 0 : fieldGroupInfos.size())
          + "], ["
          + (messageInfos == null ? 0 : messageInfos.size())
          + "])");

    }

    this.name = name;

    this.description = description;

    this.fields = fields;

    this.fieldGroupInfos = fieldGroupInfos;

    this.messageInfos = messageInfos;

    // Field groups are not checked, so getFieldGroupInfos may return null and callers must allow
    // for that.
    if (this.fields == null || this.fields.size() == 0) {

      throw new IllegalArgumentException("Some fields must be defined.");

    }

    if (this.messageInfos == null || this.messageInfos.size() == 0) {

      throw new IllegalArgumentException("Some messages must be defined.");

    }

  }

  /**
   * Gets the name of the dictionary.
   */
  public String getName() {

    return name;

  }

  /**
   * Gets the description
   */
  public String getDescription() {

    return description;

  }

  /**
   *  Gets the fieldInfos
   */
  public IFieldInfos getFieldInfos() {

    return fields;

  }

  /**
   *  Gets the messageInfos
   */
  public IMessageInfos getMessageInfos() {

    return messageInfos;

  }

  public IFieldGroupInfos getFieldGroupInfos() {

    return this.fieldGroupInfos;

  }

  /**
   * For name "D1" and description "test" this yields "D1 (test)", and with a null description just
   * "D1"; a null name makes the StringBuffer constructor throw NullPointerException.
   */
  public String toString() {

    StringBuffer buf = new StringBuffer(this.name);

    if (this.description != null) {

      buf.append(" (" + this.description + ")");

    }

    return buf.toString();

  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError so that it can be used inside the
   * logger's static initializer.
   */
  static Class class$(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
