/*
 * Pairs a message processor with its list of selectors; both fields are public and hold the
 * references passed in.
 */
package com.melnebex.fix.processor;

import java.util.List;

public class MessageProcessorListEntry
{
	public IFIXMessageProcessor processor;
	public List selectors;

	public MessageProcessorListEntry(IFIXMessageProcessor processor, List selectors)
	{
		this.processor = processor;
		this.selectors = selectors;
	}
}
