/*
 * Carries the exceptions raised while one event was fired through a demuxing policy, together with
 * that event, so the listener of the port it came from can see both.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;

import java.util.Vector;

public class AsynchronousExceptionEvent extends CSEventObject
{
  private final CSEventObject originatingEvent;
  
  private final Vector exceptions;
  
  public AsynchronousExceptionEvent(Object source, int type, CSEventObject originatingEvent, Vector exceptions)
  {
    super(source, type);
    this.originatingEvent = originatingEvent;
    this.exceptions = exceptions;
  }
  
  public CSEventObject getOriginatingEvent()
  {
    return originatingEvent;
  }
  
  public Vector getExceptions()
  {
    return exceptions;
  }
}
