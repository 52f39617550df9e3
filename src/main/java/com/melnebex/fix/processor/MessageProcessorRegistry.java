/*
 * Holds the single registry instance, which is created in the static initializer. Like the
 * factory, it looks up message processing templates by class and a default value through the
 * inherited find.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.collection.ClassInstanceRegistry;

public class MessageProcessorRegistry extends ClassInstanceRegistry
{
	private static MessageProcessorRegistry instance;
	
	private MessageProcessorRegistry()
	{
		super();
	}
	
	public static MessageProcessorRegistry getInstance()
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
		instance = new MessageProcessorRegistry();
	}
}
