/*
 * Supplies a single factory, built in the static initializer on top of the registry singleton. It
 * looks up message processing templates by class and a default value through the inherited find.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.xml.ClassInstanceFactory;

public class MessageProcessorFactory extends ClassInstanceFactory
{
	private static MessageProcessorFactory instance;
	
	private MessageProcessorFactory()
	{
		super(MessageProcessorRegistry.getInstance());
	}
	
	public static MessageProcessorFactory getInstance()
	{
		return instance;
	}
	
	public MessageProcessingTemplate findMessageProcessingTemplate(
			String defaultValue)
	{
		return (MessageProcessingTemplate) find(
				MessageProcessingTemplate.class,
				defaultValue);
	}

	static
	{
		instance = new MessageProcessorFactory();
	}
}
