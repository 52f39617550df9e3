/*
 * Unchecked exception that logs itself, and any nested throwable, as soon as it is constructed.
 * The nested throwable is kept in the public detail field and appended to the message.
 */
package com.melnebex.fix.exception;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

public class BugException extends RuntimeException {
  
  private final static ILogger logger;
  static {
    LoggerManager lm = LoggerManager.getInstance();
    logger = lm.getLogger(BugException.class);
  }

  private static final long serialVersionUID = -6767967584724893626L;
  public Throwable detail;
  /**
   * Constructs a exception with a nested exception.
   * 
   * @param message
   * @param nestedDetail
   */
  public BugException(String message, Throwable nestedDetail) {
    // The nested throwable is not passed to RuntimeException, so getCause returns null and the
    // standard "Caused by" trace leaves it out.
    super(message);
    detail = nestedDetail;
    
    // Every constructor chains to this one, so every instance is logged. Because detail is already
    // set, the logged message includes the nested text.
    logger.error(null, this);

    if (detail != null) {
      logger.error("Nested trace");
      logger.error(null, detail);
    }

  }

  public BugException(String message) {
    this(message, null);
  }

  public BugException(Throwable nestedDetail) {
    // With an empty message, getMessage returns just "; nested exception is: " followed by the
    // nested throwable.
    this("", nestedDetail);
  }

  public String getMessage() {
    if(detail == null) return super.getMessage();
    else return super.getMessage() + "; nested exception is: \n\t" +detail.toString();
    
  }
}
