/*
 * Checked FixException subtype with no state of its own. Its constructors forward their arguments
 * unchanged, so the shorter ones give code 0 and null data.
 */
package com.melnebex.fix.exception;

public class LogonException extends FixException {

  private static final long serialVersionUID = 2429731622528454479L;

  public LogonException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public LogonException(int code, String msg) {
    super(code, msg);
  }
  
  public LogonException(String msg) {
    super(msg);
  }

}
