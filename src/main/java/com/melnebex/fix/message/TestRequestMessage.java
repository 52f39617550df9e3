/*
 * Builds a type "1" message whose tag 112 holds the creation time.
 */
package com.melnebex.fix.message;

import java.util.Date;

public class TestRequestMessage extends Message
{
	public TestRequestMessage()
	{
		// MsgType = 1
		super("1");
		setDateField ("112", new Date(), false);
	}
}
