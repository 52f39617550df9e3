/*
 * Marks every field of a message as secure apart from a fixed set of ten tags built in the
 * constructor. The excluded tags are held as strings and compared with each field's string tag,
 * and fields with an excluded tag are left untouched rather than set to false.
 */
package com.melnebex.fix.crypto;

import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFields;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;

/**
 * Field securing code for message fields. Securing all possible fields excluding certain required
 * fields.
 *
 */
public class SecureAllPossibleFields
{
  /**
   * Tags are stored as strings because they are matched against Field.getTag() with equals.
   */
  private ArrayList alwaysUnencryptedFieldTags_;
  static Class secureAllPossibleFieldsClass;
  /**
   * The logger is created during class initialization, using loadClass to obtain this class.
   */
  private static ILogger logger_ =
    LoggerManager.getLogger(secureAllPossibleFieldsClass != null ? secureAllPossibleFieldsClass  : (secureAllPossibleFieldsClass = loadClass("com.melnebex.fix.crypto.SecureAllPossibleFields")));

  public SecureAllPossibleFields()
  {
    if (logger_.isDebugEnabled())
      logger_.debug("<init>() called");
    alwaysUnencryptedFieldTags_ = new ArrayList();
    alwaysUnencryptedFieldTags_.add(String.valueOf(8));
    alwaysUnencryptedFieldTags_.add(String.valueOf(9));
    alwaysUnencryptedFieldTags_.add(String.valueOf(10));
    alwaysUnencryptedFieldTags_.add(String.valueOf(35));
    alwaysUnencryptedFieldTags_.add(String.valueOf(49));
    alwaysUnencryptedFieldTags_.add(String.valueOf(56));
    alwaysUnencryptedFieldTags_.add(String.valueOf(90));
    alwaysUnencryptedFieldTags_.add(String.valueOf(91));
    alwaysUnencryptedFieldTags_.add(String.valueOf(93));
    alwaysUnencryptedFieldTags_.add(String.valueOf(89));
  }

  /**
   * Visits the fields by index from 0 up to the count read before the loop.
   */
  public void secureFields(Message message)
  {
    if (logger_.isDebugEnabled())
      logger_.debug("secureFields(" + message.toString(false) + ") called");
    MessageFields messageFields = message.getFieldObjects();
    int next = messageFields.getFieldCount();
    for (int cntr = 0; cntr < next; cntr++)
    {
      Field field = messageFields.getFieldAtIndex(cntr);
      String fieldTag = field.getTag();
      // Matching is exact string equality, so a tag written "08" would not match the excluded "8"
      // and would be secured.
      if (!alwaysUnencryptedFieldTags_.contains(fieldTag))
      {
        if (logger_.isDebugEnabled())
          logger_.debug("securing field: " + fieldTag);
        field.setSecure(true);
      }
    }

  }

  /**
   * Turns a missing class into NoClassDefFoundError, which here surfaces while the class is
   * initialized.
   */
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException error)
    {
      throw new NoClassDefFoundError(error.getMessage());
    }
  }

}
