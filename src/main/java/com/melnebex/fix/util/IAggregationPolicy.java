package com.melnebex.fix.util;

import com.melnebex.fix.message.ISmartMessageFactory;
import com.melnebex.fix.message.Message;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.dataactive.IHasAttributes;

import java.util.List;

public interface IAggregationPolicy extends IComponent {

  /**
   * Add a message (a 'spare part') to the policy.  It is up to the individual
   * policy to determine what to do with the passed in message at this time (we could
   * wait until aggregate() is called).
   *
   * @param msg  The Message to possibly add.
   * @param txSmf The factory to use for Messages.
   */
  public void add(Message msg, ISmartMessageFactory txSmf);

  /**
   * Create messages from the aggregation of different messages or an add-on to a previous aggregated message.
   *
   * @param aggregatedMsgs  A possibly null list in which we put the prepared messages to be sent.
   *                        If null is passed in or no message can be created, this List stays empty.
   * @param txSmf The factory to use for Messages.
   * @return Zero when no aggregated message is returned, or > 0 when at least one aggregated message has been returned.
   */
  public long aggregate(List aggregatedMsgs, ISmartMessageFactory txSmf);

  /**
   * Cause any pending aggregated messages to be output.
   *
   * @param aggregatedMsgs  A possibly null list in which we put the prepared messages to be sent.
   *                        If null is passed in or no message can be created, this List stays empty.
   * @param txSmf The factory to use for Messages.
   */
  public void flush(List aggregatedMsgs, ISmartMessageFactory txSmf);

  /**
   * Disaggregate the passed in Message (a message with aggregate parts) into a List of disaggregated entities.
   *
   * @param wholeMsg        The wholeMsg to disaggregate (if it is an aggregate).
   * @param rxSmf           The factory to use for message construction.
   * @param disaggregatedMsgs    A List in which we put disaggregated entities, of course only if wholeMsg is an aggregate.
   * @return true When the wholeMsg was disaggregated into pieces and placed on the disaggregatedMsgs.
   */
  public boolean disaggregate(Message wholeMsg, ISmartMessageFactory rxSmf, List disaggregatedMsgs);

  public void setPolicyAttributes(IHasAttributes attribs) throws Exception;
}
