/*
 * Builds a quote acknowledgement with type code b, optionally carrying an integer status in tag
 * 297.
 */
package com.melnebex.fix.message;

public class QuoteAcknowledgementMessage extends Message {

  public QuoteAcknowledgementMessage() {
    super("b");
  }

  public QuoteAcknowledgementMessage(int quoteAckStatus) {
    super("b");
    this.setField("297", quoteAckStatus);
  }
  

}
