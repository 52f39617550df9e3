package com.melnebex.fix.exception;

/**
 * A simple flag used to signal an end of message stream.
 */

public class EndOfMessageStreamException extends Exception {

  /**
   * Carries no message or cause; only the type itself signals the end of the stream.
   */
  private static final long serialVersionUID = -9211609248896088810L;

}
