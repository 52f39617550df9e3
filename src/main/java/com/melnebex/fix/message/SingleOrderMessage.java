/*
 * Builds a message of type "D". The full constructor sets order type, side, symbol, client order
 * id and handling instructions, then stamps tag 60 with a time.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class SingleOrderMessage extends Message {
  public SingleOrderMessage() {
    super("D");
  }

  public SingleOrderMessage(String ordertype, String side, String symbol,
       String clientOrderID, String handlingInstructions) {
    super("D");
    this.setField("40", ordertype);
    this.setField("54", side);
    this.setField("55", symbol);
    this.setField("11", clientOrderID);
    this.setField("21",
                  handlingInstructions);
    // The time is taken when the constructor runs, not when the message is sent.
    this.setField("60", new Date(), false);
  }
}
