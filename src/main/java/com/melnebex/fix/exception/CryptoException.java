/*
 * Checked FixException subtype. The (msg), (msg, nested), (nested) and (code, msg, nested)
 * constructors all route through the three-argument one, which copies the cause into the public
 * detail field and logs the exception and its nested trace. The four-argument and (code, msg)
 * constructors do neither.
 */
package com.melnebex.fix.exception;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

public class CryptoException extends FixException {
  
private final static ILogger logger;
static {
	logger = LoggerManager.getLogger(CryptoException.class);
}

  private static final long serialVersionUID = -5029273674034316747L;
  public Throwable detail;

  public CryptoException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }

  public CryptoException(int code, String msg) {
    super(code, msg);
  }
  
  public CryptoException(int code, String msg, Throwable nested) {
    this(code, msg, (Object) null, nested);

    // Only this path sets detail. The other constructors leave it null, although FixException
    // still holds the cause.
    this.detail = nested;
    
    // Logging comes after detail is set, so the logged trace includes the nested exception.
    logger.error(null, this);

    if (detail != null) {
      logger.error("Nested trace");
      logger.error(null, detail);
    }

  }

  public CryptoException(String msg, Throwable nested) {
    // Code 0 is FixException.EX_ANY.
    this(0, msg, nested);
  }

  public CryptoException(String msg) {
    this(msg, (Throwable) null);
  }

  public CryptoException(Throwable nested) {
    this("", nested);
  }


  public String getMessage() {
    Throwable nested = getNested();
    if(nested == null) return super.getMessage();
    else return super.getMessage() + "; nested exception is: \n\t" +nested.toString();
    
  }
}
