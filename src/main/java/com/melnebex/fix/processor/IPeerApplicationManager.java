/*
 * Combines a peer application writer and reader behind one interface. It holds the current writer,
 * reader and reader task, and switches each side in or out of service. It also registers FIX
 * sources against connection points and finds the source that owns a given message.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.message.Message;
import com.melnebex.util.task.IControlledTask;

public interface IPeerApplicationManager
	extends IPeerApplicationWriter, IPeerApplicationReader
{
	public IPeerApplicationWriter getWriter();

	public void setWriter(IPeerApplicationWriter writer);

	public IPeerApplicationReader getReader();

	public void setReader(IPeerApplicationReader reader);

	public IControlledTask getReaderTask();

	public void setReaderTask(IControlledTask task) throws Exception;

	public boolean setWriterInService(boolean value) throws Exception;

	public boolean isWriterInService();

	public boolean setReaderInService(boolean value) throws Exception;

	public boolean isReaderInService();

	public void register(IConnectionPoint cp, IFIXSource source);

	public void unregister(IFIXSource source);

	public IFIXSource getSource(Message message);
}
