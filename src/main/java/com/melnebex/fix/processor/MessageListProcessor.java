/*
 * Runs a worker thread that takes the batches queued by send and fires each entry, in order, as a
 * FIX Message through one source. A failure on one entry is wrapped and reported to the exception
 * listener with a routing hint for the source's side. The rest of the batch is still sent.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.exception.FixException;
import com.melnebex.fix.message.Message;
import com.melnebex.util.collection.FIFOQueue;
import com.melnebex.util.data.NameValue;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.ExceptionMessage;
import com.melnebex.util.messaging.MessageEvent;

public class MessageListProcessor
	extends Thread
{
	public static final int MAX_QUEUE_SIZE = 100;

	/**
	 * Checked only at the top of each loop pass, so after stopIt the batch already taken from the
	 * queue still finishes.
	 */
	private volatile boolean running = true;
	private IFIXSource source;
	private IExceptionListener listener;
	private ILogger logger = LoggerManager.getLogger(MessageListProcessor.class);
	private FIFOQueue q = new FIFOQueue();

	public MessageListProcessor(IFIXSource source, IExceptionListener listener)
	{
		this.source = source;
		this.listener = listener;
	}

	public void send(NameValue[][] messageList)
	{
		q.put(messageList);
	}

	public void run()
	{
		try
		{
			while (running)
			{
				NameValue[][] messageList = (NameValue[][]) q.get();
				if (messageList != null)
				{
					for (int i = 0; i < messageList.length; i++)
					{
						try
						{
							Message messageValue = new Message(messageList[i]);
							source.fireMessage(messageValue);
						}
						catch (Exception e)
						{
							try
							{
								Exception ex = e;
								// An existing FixException passes through unchanged; any other
								// exception is wrapped with code 2 and the failing name-value
								// array.
								if (!(ex instanceof FixException))
								{
									ex =
										new FixException(
											2,
											"Send of message in message list failed",
											messageList[i],
											e);
								}
								FIXRoutingHint frh =
									new FIXRoutingHint(source.isBuySide());
								ExceptionMessage em =
									new ExceptionMessage(ex, frh);
								MessageEvent me = new MessageEvent(source, em);
								listener.onException(me, ex);
							}
							catch (Exception e2)
							{
								logger.error("MessageListProcessor.run", e2);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Anything that escapes the per-entry handling ends the thread, for example a queued
			// object that is not a NameValue[][].
			logger.error("MessageListProcessor.run", e);
		}
		logger.info("MessageListProcessor exitting");
	}

	public void stopIt()
	{
		running = false;
	}
}
