/*
 * Builds a message of type "AA"; the second constructor adds fields 320 and 322 from its strings
 * and field 560 from its integer argument.
 */
package com.melnebex.fix.message;

public class DerivativeSecurityListMessage extends Message
{
  public DerivativeSecurityListMessage()
  {
    super("AA");
  }

  public DerivativeSecurityListMessage(String tradeRequestId, String tradeReportId, int tradeRequestType)
  {
    // this() sets the message type before any field is added.
    this();
    setField("320", tradeRequestId);
    setField("322", tradeReportId);
    setField("560", tradeRequestType);
  }
}
