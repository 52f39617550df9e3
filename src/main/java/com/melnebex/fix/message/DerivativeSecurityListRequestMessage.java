/*
 * Builds a message of type "z"; the second constructor also sets field 320 from the request id and
 * field 559 from the integer type.
 */
package com.melnebex.fix.message;

public class DerivativeSecurityListRequestMessage extends Message
{
  public DerivativeSecurityListRequestMessage()
  {
    super("z");
  }

  public DerivativeSecurityListRequestMessage(String securityReqID, int securityListRequestType)
  {
    this();
    setField("320", securityReqID);
    setField("559", securityListRequestType);
  }
}
