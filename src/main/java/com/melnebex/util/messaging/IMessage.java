package com.melnebex.util.messaging;

import java.util.List;

/**
 * A message that travels between message sources and listeners.
 */
public interface IMessage
{
	/**
	 * @return the list that records where the message has been
	 */
	public List getHistory();

	/**
	 * @return the hint that tells the selectors where to route the message
	 */
	public Object getRoutingHint();

	public void setRoutingHint(Object routingHint);
}
