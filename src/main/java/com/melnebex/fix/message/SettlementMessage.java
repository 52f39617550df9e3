/*
 * Builds a message of type "T". The full constructor copies the instruction id, transaction type,
 * reference id, source and account into tags 162, 163, 160, 165 and 79, and the transact time into
 * date tag 60.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class SettlementMessage extends Message
{
  public SettlementMessage() {
    super("T");
  }

  public SettlementMessage(String settlInstId, String settlTransType,
      String settlRefId, String settlInstrSource, String account,
      Date transactTime) {
    super("T");
    this.setField("162", settlInstId);
    this.setField("163", settlTransType);
    this.setField("160", settlRefId);
    this.setField("165", settlInstrSource);
    this.setField("79", account);
    this.setDateField("60", transactTime, false);
  }
}
