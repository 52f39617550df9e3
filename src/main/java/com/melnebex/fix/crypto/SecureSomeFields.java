/*
 * Marks as secure only the fields whose tags were given through setTags. setTags must be called
 * before secureFields, which reads the length of the stored array; each tag is then looked up in
 * the message and every field found for it is flagged.
 */
package com.melnebex.fix.crypto;

import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Arrays;

/**
 * Field securing code for message fields. Securing some fields to be specified.
 *
 */
public class SecureSomeFields 
{
  private String[] encryptedFieldTags_;
  static Class secureSomeFieldsClass;
  private static ILogger logger_ =
    LoggerManager.getLogger(secureSomeFieldsClass != null ? secureSomeFieldsClass  : (secureSomeFieldsClass = loadClass("com.melnebex.fix.crypto.SecureSomeFields")));

  /**
   * Keeps the caller's array itself, so later changes to its elements are seen by secureFields.
   */
  public void setTags(String[] tags)
  {
    if (logger_.isDebugEnabled())
      logger_.debug("setTags(" + Arrays.asList(tags) + ") called");
    encryptedFieldTags_ = tags;
  }
  
  public void secureFields(Message message)
  {
    if (logger_.isDebugEnabled()) 
      logger_.debug("secureFields(" + message.toString(false) + ") called");
    int next = encryptedFieldTags_.length;
    for (int i = 0; i < next; i++)
    {
      secureField(encryptedFieldTags_[i], message);
    }  
  }
  
  /**
   * A null result from getFields and null entries in it are both skipped; every non-null field
   * with the tag is marked, so a repeated tag secures all its occurrences.
   */
  private void secureField(String fieldTag, Message message)
  {
    if (logger_.isDebugEnabled()) 
      logger_.debug("secureField(" + fieldTag + ", " + message.toString(false) + ") called");
    Field[] fields = message.getFields(fieldTag);
    if (fields != null)
    {
      for (Field field : fields)
      {
        if (field != null)
        {
           if (logger_.isDebugEnabled())
             logger_.debug("securing field: " + fieldTag);
          field.setSecure(true);
        }
      }
    }
  }
  
  /**
   * Turns a missing class into NoClassDefFoundError, raised while the logger is set up.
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
