/*
 * Provides a message processor that ignores every event it receives, along with the names for the
 * default identifier and the session parameter.
 */
package com.melnebex.fix.processor;

import com.melnebex.util.notification.CSEventObject;

public class MessageProcessingTemplate
	extends FIXMessageProcessorBase
{
	public static final String ID_DEFAULT = "default";
	public static final String SESSION_PARAMETER = "session";

	public MessageProcessingTemplate()
	{
		super();
	}

	public void onEvent(CSEventObject event)
	{
	}
}
