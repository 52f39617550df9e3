package com.melnebex.fix.processor;

import com.melnebex.util.messaging.MessageBase;

/**
 * <p>
 * Provides an action base class that will result in a FIX reset.
 * </p>
 * 
 */
public class ResetMessage extends MessageBase
{
	// Does nothing - relies on class functionality.
}
