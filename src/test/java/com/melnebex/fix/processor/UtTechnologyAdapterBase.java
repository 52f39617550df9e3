/*
 * Test adapter that collects fired messages so a test thread can wait for them and take them in
 * batches. fireMessage appends under the object's monitor and notifies, which wakes a thread
 * waiting in getAndClearMessages. Its reader task is the package's polled reader task with
 * unchanged behaviour.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.message.Message;
import com.melnebex.util.task.IControlledTask;

import java.util.ArrayList;
import java.util.List;

class UtTechnologyAdapterBase extends TechnologyAdapterBase
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private final List				messages	= new ArrayList();
	private final ISessionManager	manager;
	private Exception					fireException;

	public UtTechnologyAdapterBase( ISessionManager sessionManager )
	{
		this.manager = sessionManager;
	}

	public ISessionManager getSessionManager()
	{
		return manager;
	}

	public synchronized List getAndClearMessages( long maxWaitMillis, int minCount )
	{
		try
		{
			// Waits only once, so the first fired message ends the wait even when fewer than
			// minCount have arrived. A maxWaitMillis of 0 waits until notified, and an interrupt
			// just returns whatever is there.
			if ( messages.size() < minCount )
			{
				wait(maxWaitMillis);
			}
		}
		catch ( InterruptedException ie )
		{}
		List list = new ArrayList(messages);
		messages.clear();
		return list;
	}

	public void fireMessage( Message message ) throws Exception
	{
		// A set exception fails every fire until it is cleared, and the message is not stored.
		if ( fireException != null )
		{
			throw fireException;
		}

		synchronized ( this )
		{
			messages.add(message);
			notifyAll();
		}
	}

	public void setFireMessageException( Exception fireException )
	{
		this.fireException = fireException;
	}

	protected IControlledTask createPeerApplicationReaderTask()
	{
		return new UtPolledPeerReaderTask();
	}

	class UtPolledPeerReaderTask extends PolledPeerReaderTask
	{
		/** make sure junit notices to skip this utility */
		private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

		public boolean shouldContinue()
		{
			return super.shouldContinue();
		}
	}
}
