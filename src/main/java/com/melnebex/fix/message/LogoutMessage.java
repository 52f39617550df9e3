package com.melnebex.fix.message;

/**
  Logout message (MsgType "5"). An optional text describing the
  reason for logging out is stored in tag 58.
*/
public class LogoutMessage extends Message
{
	public LogoutMessage()
	{
		this (null);
	}

	public LogoutMessage(String textDesc)
	{
		super ("5");

		// A null text leaves tag 58 absent rather than set to an empty value.
		if (textDesc != null) {
			setField("58", textDesc);
		}
	}	
}
