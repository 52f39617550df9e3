/*
 * ProtocolException subtype with no state of its own. Each constructor forwards code, message,
 * data and cause unchanged through ProtocolException to FixException.
 */
package com.melnebex.fix.exception;

public class FatalProtocolException extends ProtocolException {

  private static final long serialVersionUID = -1071361765203828263L;

  public FatalProtocolException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public FatalProtocolException(int code, String msg) {
    super(code, msg);
  }
  
  public FatalProtocolException(String msg) {
    super(msg);
  }
}
