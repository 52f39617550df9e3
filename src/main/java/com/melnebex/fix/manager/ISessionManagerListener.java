package com.melnebex.fix.manager;

import com.melnebex.fix.event.ISessionStatusEventListener;

/**
 * This interface provides mechanism for object components
 * to be notified of Session Manager logged status changes which
 * incude logon and logoff events 
 */
public interface ISessionManagerListener extends ISessionStatusEventListener
{
}
