/*
 * Builds a message of type "c", optionally setting tag 320 to the request id and tag 321 to the
 * integer request type.
 */
package com.melnebex.fix.message;

public class SecurityDefinitionRequestMessage extends Message
{
  public SecurityDefinitionRequestMessage() {
    super("c");
  }

  public SecurityDefinitionRequestMessage(String securityReqId,
                                          int securityReqType) {
    super("c");
    this.setField("320", securityReqId);
    this.setField("321", securityReqType);
  }
}
