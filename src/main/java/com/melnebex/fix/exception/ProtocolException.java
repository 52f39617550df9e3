/*
 * Abstract FixException subtype, so it cannot be instantiated itself. FatalProtocolException and
 * NonFatalProtocolException extend it, and its constructors simply forward to FixException.
 */
package com.melnebex.fix.exception;

public abstract class ProtocolException extends FixException {

  private static final long serialVersionUID = 4980270352757825040L;

  public ProtocolException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }

  public ProtocolException(int code, String msg) {
    super(code, msg);
  }
  
  public ProtocolException(String msg) {
    super(msg);
  }

}
