package com.melnebex.util.messaging;

import com.melnebex.util.notification.ICSEventListener;

/**
 * Receives MessageEvents from a message source.
 */
public interface IMessageListener extends ICSEventListener
{
}
