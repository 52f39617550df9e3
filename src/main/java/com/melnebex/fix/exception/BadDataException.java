/*
 * Checked FixException subtype that adds no state of its own; each constructor passes its
 * arguments unchanged to the matching FixException constructor.
 */
package com.melnebex.fix.exception;

public class BadDataException extends FixException {

  private static final long serialVersionUID = 5286824813694375267L;

  public BadDataException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public BadDataException(int code, String msg) {
    super(code, msg);
  }
  
  public BadDataException(String msg) {
    super(msg);
  }

}
