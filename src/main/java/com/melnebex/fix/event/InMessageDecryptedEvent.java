/*
 * Message event whose type is always SESSION_IN_MESSAGE_DECRYPTED, carrying the decrypted message.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.message.Message;

public class InMessageDecryptedEvent extends FixMessageEvent
{
	private static final long serialVersionUID = -2098088892897191842L;

	public InMessageDecryptedEvent(Object source, Message message)
	{
		super(source, ICameronFixEvent.SESSION_IN_MESSAGE_DECRYPTED, message);
	}
}
