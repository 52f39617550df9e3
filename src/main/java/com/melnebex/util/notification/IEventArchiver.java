package com.melnebex.util.notification;

import java.util.List;
import java.util.Set;

/**
 * Archives an event list.
 */
public interface IEventArchiver {
	
	/**
	 * @return a set of events types that should be archived.
	 */
	public Set getArchivableEventTypes();
	
	/**
	 * Clears the archived events.
	 */
	public void clearEvents();
	
	/**
	 * @return the list of archived events
	 */
	public List getEvents();
	
	/**
	 * Set the events of the given type that should be
	 * archived.
	 */
	public void setArchivableEventTypes(Set types);
	
}
