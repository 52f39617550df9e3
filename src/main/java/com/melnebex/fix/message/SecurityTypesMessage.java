/*
 * Builds a message of type "w". The full constructor puts the request id, response id and type in
 * tags 320, 322 and 323.
 */
package com.melnebex.fix.message;

public class SecurityTypesMessage extends Message
{
  public SecurityTypesMessage() {
    super("w");
  }

  public SecurityTypesMessage(String requestId, String responseId, int respType) {
    this();
    this.setField("320", requestId);
    this.setField("322", responseId);
    this.setField("323", respType);
  }
}
