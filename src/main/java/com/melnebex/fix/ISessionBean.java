/*
 * Read-only view of one FIX session for display. Nearly all state, even sequence numbers, comes
 * back as strings, and recent messages as string arrays. ApplicationBean.getSessionBean hands out
 * implementations and caches one per connection point when a session manager is found.
 */
package com.melnebex.fix;

/**
 * SessionBean is a Javabean that wraps a Session class
 */
public interface ISessionBean {

  public String getBlocked();

  public String getConnection();

  public String getConnectionPoint();

  public String getFixVersion();

  public String getInMsgSeqNum();

  public String getLastResetTime();

  public String getLoggedOn();

  /**
   * Only the two message-rate getters return int; every other scalar getter here returns String.
   */
  public int getInMessagesPerSecond();

  public String[] getInMessages(int numMessages);

  public int getOutMessagesPerSecond();

  public String[] getOutMessages(int numMessages);

  public String getOutMsgSeqNum();

  public String getScheduled();

  public String getSenderCompID();

  public String getSenderSubID();

  public String getSenderLocationID();

  public String getTargetCompID();

  public String getTargetSubID();

  public String getTargetLocationID();

  public String getTerminationStatus();
}
