package com.melnebex.fix;

import com.melnebex.fix.message.IMessageFactory;

/**
 * Checks that the connection and session are still good.
 * If there has been msg passed between the two parties,
 * Heartbeat simply goes to sleep.  If there hasn't the Heartbeat
 * object sends a heartbeat message to the counter party so as
 * the notify that everything is still good.
 */
public class Heartbeat implements Runnable {

  private boolean running = true;

  private Session session;
  private IMessageFactory messageFactory;

  private boolean wakeUpFlag = false;

  /**
    * Construct a heartbeat that will run looking for inactivity.
    */
  public Heartbeat(Session session) {
    super();
    this.session = session;
    setMessageFactory(session.getMessageFactory());
  }
  /**
    * Look for inactivity over the session HeartBeatInterval.
    * If so then send out a HeartBeatMessage.
    */
  public void run() {
    // Any exception other than an interrupt, for example a send failure, is reported and the
    // loop carries on.
    try {
    while (running) {
      try {
        // Interval is in seconds. An interval of 30 gives 30000 ms. An interval of 0 sleeps 1000
        // ms and never sends, since the check below requires a non-zero period.
        long heartbeatPeriod = session.getHeartbeatInterval() * 1000L;
        // Never sleep for less than 1 second
        long sleepPeriod = heartbeatPeriod < 1000L ? 1000L : heartbeatPeriod;
        // If we timed out and heartbeats are enabled...
        boolean status = timedWait(sleepPeriod);
        // True from timedWait means wakeUp reported traffic during the wait, so no heartbeat is
        // needed. MsgType "0" is the FIX Heartbeat.
        if (!status && heartbeatPeriod != 0) {
          session.send(messageFactory.createMessage("0"));
        }
      }
      catch (InterruptedException e) {}
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    }
    catch (Exception ex) {}
  }
  /**
    * Set the MessageFactory used in creating Heartbeats.
    * This is called automatically when the heartbeat is constructed,
    * and only needs to be set again in special cases.
    */
  void setMessageFactory(IMessageFactory factory) {
    this.messageFactory = factory;
  }

  /**
    * Stop this thread.
    */
  public void stop() {
    // The wake-up lets the loop see running == false at once instead of after a full interval.
    running = false;
    wakeUp();
  }
  /**
    * Wake up this thread as there was other traffic.
    */
  public synchronized void wakeUp() {
    wakeUpFlag = true;
    notifyAll();
  }

  /**
   * Waits for this thread to be notified or a time out.
   * @return true if notified, false if a time out
   */
  private synchronized boolean timedWait(long timeout)
      throws InterruptedException {
    // The flag is cleared before each wait, so only a wakeUp that happens during this wait counts
    // as traffic.
    wakeUpFlag = false;
    wait(timeout);
    return wakeUpFlag;
  }
}
