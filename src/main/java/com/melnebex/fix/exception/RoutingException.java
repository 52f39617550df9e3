/*
 * Checked FixException subtype adding no state. It declares no serialVersionUID, so serialization
 * uses a computed one.
 */
package com.melnebex.fix.exception;

public class RoutingException extends FixException {

  public RoutingException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public RoutingException(int code, String msg) {
    super(code, msg);
  }
  
  public RoutingException(String msg) {
    super(msg);
  }

}
