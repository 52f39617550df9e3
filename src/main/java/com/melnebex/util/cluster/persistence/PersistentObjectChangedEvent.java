package com.melnebex.util.cluster.persistence;

import com.melnebex.util.misc.Event;
import com.melnebex.util.notification.CSEventObject;

/**
 * Persistent object valueChanged event.
 */
public class PersistentObjectChangedEvent extends CSEventObject
{
	private Event event;
	/**
	 * Constructor.
	 * @param source source object for event.
	 * @param type event type.
     * @param e event
	 */
	public PersistentObjectChangedEvent(Object source, int type, Event e)
    {
		super(source, type);
        event = e;
	}
    
    /**
     * @return the wrapped event
     */
    public Event getEvent()
    {
        return event;
    }
}
