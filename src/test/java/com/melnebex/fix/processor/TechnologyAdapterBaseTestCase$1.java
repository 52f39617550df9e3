/*
 * Writer thread that pushes 1000 fresh FIX messages through sharedAdapter1.onMessageFromFix,
 * failing with "Writer 1" on any throwable.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

import junit.framework.Assert;

class TechnologyAdapterBaseTestCase$1 extends Thread {
	private final TechnologyAdapterBaseTestCase testCase;

	TechnologyAdapterBaseTestCase$1(TechnologyAdapterBaseTestCase tabtc)
	{
		testCase = tabtc;
	}
	public void run()
	{
		try
		{
			for (int i = 0; i < 1000; i++)
			{
				Message fixMessageFromWriter1 = new Message();
				MessageEvent evt = new MessageEvent(this, fixMessageFromWriter1);
				Object apWriter1TransformedMessage = new Object();
				// Each iteration first sets the shared transformer's output to a new object, so
				// the adapter writes that object.
				testCase.sharedTransformer1.setTransformedMessage(apWriter1TransformedMessage);
				testCase.sharedAdapter1.onMessageFromFix(evt, fixMessageFromWriter1);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Assert.fail("Writer 1");
		}
	}
}
