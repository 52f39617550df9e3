package com.melnebex.fix.message;

/**
  Logon message (MsgType "A"). Tags 108 and 98 are set to 0 by default.
*/
public class LogonMessage extends Message
{
	/**
	 * Callers wanting other values for tags 108 or 98 must set them after construction.
	 */
	public LogonMessage()
	{
		super ("A");

		// Add defaults
		setField ("108", 0);
		setField ("98", 0);
	}
}
