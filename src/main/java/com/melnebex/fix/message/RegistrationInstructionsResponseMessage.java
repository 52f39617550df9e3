/*
 * Builds a message of type "p". Tags 513, 514 and 506 are always set; tag 508 is set only when the
 * reference id is non-null.
 */
package com.melnebex.fix.message;

public class RegistrationInstructionsResponseMessage extends Message
{
  public RegistrationInstructionsResponseMessage() {
    super("p");
  }

  public RegistrationInstructionsResponseMessage(String regId, String regTransType,
      String regRefId, String regStatus) {
    this();
    this.setField("513", regId);
    this.setField("514", regTransType);
    if (regRefId != null)
      this.setField("508", regRefId);
    this.setField("506", regStatus);
  }
}
