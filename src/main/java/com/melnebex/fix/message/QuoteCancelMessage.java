/*
 * Builds a quote cancel with type code Z from a quote ID and an integer cancel type.
 */
package com.melnebex.fix.message;

public class QuoteCancelMessage extends Message {


  public QuoteCancelMessage() {
    super ("Z");
  }

  public QuoteCancelMessage(String quoteId, int quoteCancelType) {
    super ("Z");
    this.setField("117", quoteId);
    this.setField("298", quoteCancelType);
    // Whatever arguments are passed, tag 295 is always set to 0.
    this.setField("295", 0);
  }
}
