/*
 * Builds a message of type "8"; the full constructor stores each argument under its own tag,
 * passing strings and ints to the matching setField overloads. lastPx is the one value turned into
 * text with Float.toString before it is stored, so its text follows Java float formatting rather
 * than the integer path.
 */
package com.melnebex.fix.message;

public class ExecutionMessage extends Message
{
  public ExecutionMessage()
  {
    super("8");
  }

  public ExecutionMessage(String orderID, String execID, String execTransType, String execType, String ordStatus, String symbol, String side, int orderQty, int lastQty, float lastPx, int leavesQty, int cumQty)
  {
    super("8");
    setField("37", orderID);
    setField("17", execID);
    setField("20", execTransType);
    setField("150", execType);
    setField("39", ordStatus);
    setField("55", symbol);
    setField("54", side);
    setField("38", orderQty);
    setField("32", lastQty);
    setField("151", leavesQty);
    setField("14", cumQty);
    setField("31", Float.toString(lastPx));
  }
}
