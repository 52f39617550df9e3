package com.melnebex.util.messaging;

import java.util.List;

import com.melnebex.util.notification.ISelectableListenerEntry;

/**
 * A source of messages that hands them to its registered listeners.
 */
public interface IMessageSource
{
	public void addMessageListener(IMessageListener listener);

	public void removeMessageListener(IMessageListener listener);

	public void addMessageListenerEntry(ISelectableListenerEntry entry);

	public void removeMessageListenerEntry(ISelectableListenerEntry entry);

	public List getMessageListenerEntries();
}
