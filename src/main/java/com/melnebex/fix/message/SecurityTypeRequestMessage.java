/*
 * Builds a message of type "v", optionally with the request id in tag 320.
 */
package com.melnebex.fix.message;

public class SecurityTypeRequestMessage extends Message
{
  public SecurityTypeRequestMessage() {
    super("v");
  }

  public SecurityTypeRequestMessage(String requestId) {
    this();
    this.setField("320", requestId);
  }
}
