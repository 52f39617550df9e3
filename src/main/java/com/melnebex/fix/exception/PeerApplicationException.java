package com.melnebex.fix.exception;

/**
 * Signals that a peer application has done something that requires the FIX
 * session with that peer to be terminated.
 */
public class PeerApplicationException extends RuntimeException {

  /**
   * Unchecked, so it can be thrown from methods that declare no checked exceptions.
   */
  public PeerApplicationException() {
    super();
  }

  public PeerApplicationException(String message) {
    super(message);
  }

  public PeerApplicationException(Throwable cause) {
    super(cause);
  }

  public PeerApplicationException(String message, Throwable cause) {
    super(message, cause);
  }

}
