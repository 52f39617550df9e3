package com.melnebex.fix.message;

import com.melnebex.fix.processor.IMessageProcessorEventTransformer;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;

import java.util.Hashtable;
import java.util.List;

/**
 * This ITransformer does no actual transforming operations.  Its
 * designed to be used when clients just want to pass Message objects
 * and dont want any transformation. Do not use in multi-session
 * engines.
 *
 */
public class SingleSessionRawTransformer implements ITransformer, IMessageProcessorEventTransformer
{
	private static ILogger logger_ = LoggerManager.getLogger(SingleSessionRawTransformer.class);

	/**
	 * Every Message conversion goes to this RawTransformer. The connection, exception and reset
	 * methods below build their own String results instead.
	 */
	private ITransformer transformer_;

	public SingleSessionRawTransformer()
	{
		if (logger_.isDebugEnabled())
		{
			logger_.debug("<init>() called");
		}
		transformer_ = new RawTransformer();
	}

	/** 
	 * Method toMessage.
	 * 
	 * @throws IllegalArgumentException 
	 * @param obj Object
	 * @return Message
	 */
	public Message toMessage(Object obj) throws IllegalArgumentException
	{
		// The isDebugEnabled guard keeps the string concatenation from running when debug logging
		// is off.
		if (logger_.isDebugEnabled())
		{
			logger_.debug("toMessage(" + obj + ") called");
		}
		return transformer_.toMessage(obj);
	}

	/** 
	 * Method toObject.
	 * 
	 * @throws IllegalArgumentException 
	 * @param msg Message
	 * @return Object
	 */
	public Object toObject(Message msg) throws IllegalArgumentException
	{
		if (logger_.isDebugEnabled())
		{
			logger_.debug("toObject(" + msg + ") called");
		}
		return transformer_.toObject(msg);
	}


	/** 
	 * Method toMessageList.
	 * @param obj Object
	 * @return List
	 * @throws UnsupportedOperationException 
	 */
	public List toMessageList(Object obj) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Method toMessageList() not yet implemented.");
	}

	/** 
	 * Method toObject.
	 * @param msgs Message[]
	 * @return Object
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException 
	 */
	public Object toObject(Message[] msgs) throws IllegalArgumentException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Method toObject() not yet implemented.");
	}

	/**
	 * Method toObjectList.
	 * @param msgs Message[]
	 * @return List
	 * @throws UnsupportedOperationException
	 */
	public List toObjectList(Message[] msgs) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Method toObjectList() not yet implemented.");
	}

	/** 
	 * Method setAttributes.
	 * @param attrs Attributes
	 */
	public void setAttributes(Hashtable attrs)
	{
		// do nothing
	}

	/**
	 * Return a String indicating that we are Connected or Disconnected.
	 */
	public Object toConnectionStatusMessage(MessageEvent evnt, boolean connected)
	{
		if (logger_.isDebugEnabled())
		{
			logger_.debug("toConnectionStatusMessage(" + evnt + ", " + connected + ") called");
		}
		// The result is a String, not a Message. evnt is only logged and never changes the result.
		return connected ? "Connected" : "Disconnected";
	}

	/**
	 * Return a String build from the Java Exception.
	 */
	public Object toExceptionMessage(MessageEvent evnt, Exception e)
	{
		if (logger_.isDebugEnabled())
		{
			logger_.debug("toExceptionMessage(" + evnt + ", " + e + ") called");
		}
		// The result is just the exception's toString, so a null e throws NullPointerException
		// here. evnt is only logged.
		return e.toString();
	}

	/**
	 * Return an empty String.
	 */
	public Object toResetMessage(MessageEvent evnt)
	{
		if (logger_.isDebugEnabled())
		{
			logger_.debug("toResetMessage(" + evnt + ") called");
		}
		// The empty String is the whole reset result. evnt is only logged.
		return "";
	}
}
