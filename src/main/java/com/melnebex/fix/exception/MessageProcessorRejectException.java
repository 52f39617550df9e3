package com.melnebex.fix.exception;

import com.melnebex.fix.message.Message;

/**
 * Thrown by a message processor that wants to reject a message; carries the
 * reject message to send back.
 */
public class MessageProcessorRejectException extends Exception {

  /**
   * May be null; toString() then reports "no reject message".
   */
  private Message rejectMessage;

  private static final long serialVersionUID = 899598884924304775L;

  public MessageProcessorRejectException(Message rejectMessage) {
    // No message text is set, so getMessage() returns null and the detail appears only through
    // toString().
    super();
    this.rejectMessage = rejectMessage;
  }

  public Message getRejectMessage() {
    return rejectMessage;
  }

  public String toString() {
    String detail = (rejectMessage == null ? "no reject message" : rejectMessage.toString(2));
    return super.toString() + ": " + detail;
  }

}
