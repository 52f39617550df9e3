/*
 * ProtocolException subtype with no state of its own. Each constructor forwards code, message,
 * data and cause unchanged through ProtocolException to FixException.
 */
package com.melnebex.fix.exception;

public class NonFatalProtocolException extends ProtocolException {

  private static final long serialVersionUID = 694102575947489051L;

  public NonFatalProtocolException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }

  public NonFatalProtocolException(int code, String msg) {
    super(code, msg);
  }
  
  public NonFatalProtocolException(String msg) {
    super(msg);
  }
}
