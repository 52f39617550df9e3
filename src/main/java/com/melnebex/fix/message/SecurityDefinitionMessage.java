/*
 * Builds a message of type "d", optionally filling tag 320 with the request id and tag 322 with
 * the response id.
 */
package com.melnebex.fix.message;

public class SecurityDefinitionMessage extends Message
{
  public SecurityDefinitionMessage() {
    super("d");
  }

  public SecurityDefinitionMessage(String securityReqId,
                                   String securityResponseId) {
    super("d");
    this.setField("320", securityReqId);
    this.setField("322", securityResponseId);
  }
}
