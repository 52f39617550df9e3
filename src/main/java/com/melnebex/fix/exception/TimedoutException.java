package com.melnebex.fix.exception;

/**
 * Checked FixException subtype with no state of its own. Its constructors forward unchanged, so
 * the shorter ones give code 0 and null data.
 */
public class TimedoutException extends FixException {

  private static final long serialVersionUID = 3505679423808767882L;

  public TimedoutException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public TimedoutException(int code, String msg) {
    super(code, msg);
  }

  public TimedoutException(String msg) {
    super(msg);
  }

}
