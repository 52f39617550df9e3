/*
 * A single factory, created when the class loads, that binds the inherited class instance factory
 * to the message processor registry singleton.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.xml.ClassInstanceFactory;

public class XmlMessageProcessorFactory extends ClassInstanceFactory
{
	private static XmlMessageProcessorFactory	instance	= new XmlMessageProcessorFactory();

	private XmlMessageProcessorFactory()
	{
		super(MessageProcessorRegistry.getInstance());
	}

	public static XmlMessageProcessorFactory getInstance()
	{
		return instance;
	}
}
