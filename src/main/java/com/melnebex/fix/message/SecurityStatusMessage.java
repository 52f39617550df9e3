/*
 * Builds a message of type "f", optionally carrying the symbol in tag 55.
 */
package com.melnebex.fix.message;

public class SecurityStatusMessage extends Message
{
  public SecurityStatusMessage() {
    super("f");
  }

  public SecurityStatusMessage(String symbol) {
    super("f");
    this.setField("55", symbol);
  }
}
