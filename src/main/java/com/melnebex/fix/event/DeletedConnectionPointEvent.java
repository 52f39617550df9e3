/*
 * Connection-point event whose type is always DELETED_CONNECTION_POINT, carrying the removed
 * connection point.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;

public class DeletedConnectionPointEvent extends ConnectionPointEvent
{
	private static final long serialVersionUID = -7107446989325193211L;

	public DeletedConnectionPointEvent(Object source, IConnectionPoint connectionPoint)
	{
		super(source, ICameronFixEvent.DELETED_CONNECTION_POINT, connectionPoint);
	}
}
