/*
 * Builds a quote message with type code S, optionally setting a quote ID and a symbol.
 */
package com.melnebex.fix.message;

public class QuoteMessage extends Message {


  public QuoteMessage() {
    super("S");
  }

  public QuoteMessage(String quoteId, String symbol) {
    super("S");
    this.setField("117", quoteId);
    this.setField("55", symbol);
    
  }

}
