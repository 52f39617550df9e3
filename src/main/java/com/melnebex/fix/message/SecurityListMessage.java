/*
 * Builds a message of type "y". The full constructor runs the type-only constructor first, then
 * fills tags 320, 322 and 560.
 */
package com.melnebex.fix.message;

public class SecurityListMessage extends Message
{
  public SecurityListMessage() {
    super("y");
  }

  public SecurityListMessage(String requestId, String responseId, int respType) {
    this();
    this.setField("320", requestId);
    this.setField("322", responseId);
    this.setField("560", respType);
  }
}
