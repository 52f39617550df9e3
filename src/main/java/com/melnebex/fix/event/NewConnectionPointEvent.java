/*
 * Event for a new connection point, created with the fixed type 16 through ConnectionPointEvent.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;

public class NewConnectionPointEvent extends ConnectionPointEvent {

	private static final long serialVersionUID = 6334486868643693865L;

	public NewConnectionPointEvent(Object source, IConnectionPoint connPoint) {
		super(source, 16, connPoint);
	}
}
