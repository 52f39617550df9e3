/*
 * Writer thread that pushes 1000 fresh FIX messages through sharedAdapter2.onMessageFromFix,
 * failing with "Writer 2" on any throwable.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;

import junit.framework.Assert;

class TechnologyAdapterBaseTestCase$2 extends Thread {
	private final TechnologyAdapterBaseTestCase testCase;

	TechnologyAdapterBaseTestCase$2(TechnologyAdapterBaseTestCase tabtc)
	{
		testCase = tabtc;
	}
	public void run()
	{
		try
		{
			for (int i = 0; i < 1000; i++)
			{
				Message fixMessageFromWriter2 = new Message();
				MessageEvent evt = new MessageEvent(this, fixMessageFromWriter2);
				Object apWriter2TransformedMessage = new Object();
				// Each iteration first sets the shared transformer's output to a new object, so
				// the adapter writes that object.
				testCase.sharedTransformer2.setTransformedMessage(apWriter2TransformedMessage);
				testCase.sharedAdapter2.onMessageFromFix(evt, fixMessageFromWriter2);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Assert.fail("Writer 2");
		}
	}
}
