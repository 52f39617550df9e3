/*
 * Builds a message of type "o". Tags 513 and 514 are always set from the arguments; tag 508 is set
 * only when a reference id is given.
 */
package com.melnebex.fix.message;

public class RegistrationInstructionsMessage
    extends Message
{
  public RegistrationInstructionsMessage() {
    super("o");
  }

  public RegistrationInstructionsMessage(String regId, String regTransType,
      String regRefId) {

    this();
    this.setField("513", regId);
    this.setField("514", regTransType);
    if (regRefId != null) {
      this.setField("508", regRefId);
    }
  }
}
