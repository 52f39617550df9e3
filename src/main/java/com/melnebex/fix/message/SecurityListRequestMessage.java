/*
 * Builds a message of type "x", with the request id in tag 320 and the type in tag 559.
 */
package com.melnebex.fix.message;

public class SecurityListRequestMessage extends Message
{
  public SecurityListRequestMessage() {
    super("x");
  }

  public SecurityListRequestMessage(String requestId, int respType) {
    this();
    this.setField("320", requestId);
    this.setField("559", respType);
  }
}
