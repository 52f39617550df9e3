/*
 * Declares a message source shared by several FIX sources: messages are fired through it, and FIX
 * sources can be registered against connection points, removed and listed.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Message;

public interface ISharedFixSource
{
	public void fireMessage(Message message)
		throws MessageException, Exception;

	public void register(IConnectionPoint cp, IFIXSource source);

	public void unregister(IFIXSource source);

	public IFIXSource[] getRegisteredSources();
}
