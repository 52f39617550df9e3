/*
 * Builds a message of type "C"; the full constructor sets thread id, type, subject and body, and
 * always writes 1 into field 33.
 */
package com.melnebex.fix.message;

public class EmailMessage extends Message
{
  public EmailMessage()
  {
    super("C");
  }

  public EmailMessage(String emailThreadID, String emailType, String subject, String body)
  {
    super("C");
    setField("164", emailThreadID);
    setField("94", emailType);
    setField("147", subject);
    setField("33", 1);
    setField("58", body);
  }
}
