/*
 * Holds one shared factory, created when the class loads, that builds configured instances through
 * the base factory using the message processor registry.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.configuration.ConfigClassInstanceFactory;

public class ConfigMessageProcessorFactory extends ConfigClassInstanceFactory
{
	private static ConfigMessageProcessorFactory m_instance = new ConfigMessageProcessorFactory();

	private ConfigMessageProcessorFactory()
	{
		super(MessageProcessorRegistry.getInstance());
	}

	public static ConfigMessageProcessorFactory getInstance()
	{
		return m_instance;
	}
}
