/*
 * Builds a message of type "i"; the one-argument form stores the request ID in tag 117.
 */
package com.melnebex.fix.message;

public class MassQuoteMessage extends Message
{
  public MassQuoteMessage()
  {
    super ("i");
  }

  public MassQuoteMessage(String quoteReqID)
  {
    super ("i");

    // Add defaults
    setField("117", quoteReqID);
    setField("296", 0);
  }
}
