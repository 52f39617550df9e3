/*
 * Session life-cycle event whose type is always DELETED_SESSION, carrying the session object.
 */
package com.melnebex.fix.event;

public class DeletedSessionEvent extends SessionLifeCycleEvent
{
	static final long serialVersionUID = -2159733688177478956L;

	public DeletedSessionEvent(Object source, Object session)
	{
		super(source, ICameronFixEvent.DELETED_SESSION, session);
	}
}
