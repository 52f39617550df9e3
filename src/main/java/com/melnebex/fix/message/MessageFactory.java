/*
 * Creates fields, messages and empty field lists through one shared instance returned by
 * getInstance. Each create method builds a new object on every call and keeps nothing between
 * calls, so callers own what they get back.
 */
package com.melnebex.fix.message;

import com.melnebex.util.data.NameValue;

public class MessageFactory implements IMessageFactory
{
	/**
	 * Null until getInstance first runs, then holds the shared instance.
	 */
	private static MessageFactory instance = null;

	/**
	* Protected constructor for singleton class
	 */
	protected MessageFactory()
	{
	}

	/**
	 * @see IMessageFactory#createField(String, String)
	 */
	public Field createField(String tagValue, String fieldValue)
	{
		Field field;
		field = new Field (tagValue, fieldValue);

		return field;
	}

	/**
	 * @see IMessageFactory#createMessage(String)
	 */
	public Message createMessage(String msgType)
	{
		Message msg;
		msg = new Message(msgType);

		return msg;
	}

	/**
	 * @see IMessageFactory#createMessage(NameValue[])
	 */
	public Message createMessage(NameValue[] nvArray)
	{
		Message msg;
		msg = new Message(nvArray);

		return msg;
	}

	/**
	 * @see IMessageFactory#createMessageFields()
	 */
	public MessageFields createMessageFields()
	{
		// Starts with room for 20 fields, from the MessageFields no-argument constructor.
		MessageFields msgFields = new MessageFields();

		return msgFields;
	}

	/**
	 * Creates/returns the MessageFactory singleton
	 * @return MessageFactory
	 */
	public static MessageFactory getInstance()
	{
		// Created on the first call and reused afterwards, so every later call returns the same
		// object.
		if (instance == null)
			instance = new MessageFactory();

		return instance;
	}

}
