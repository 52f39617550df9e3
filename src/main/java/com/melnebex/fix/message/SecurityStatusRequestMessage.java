/*
 * Builds a message of type "e". The full constructor sets the request id, symbol and subscription
 * request type in tags 324, 55 and 263.
 */
package com.melnebex.fix.message;

public class SecurityStatusRequestMessage
    extends Message
{
  public SecurityStatusRequestMessage() {
    super("e");
  }

  public SecurityStatusRequestMessage(String requestId, String symbol, String subscriptionRequestType) {

    super("e");
    this.setField("324", requestId);
    this.setField("55", symbol);
    this.setField("263", subscriptionRequestType);
  }
}
