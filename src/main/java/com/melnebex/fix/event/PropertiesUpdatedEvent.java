/*
 * Event holding a Properties object under a type the caller chooses; SessionStatusEventRouter
 * casts type 12 events to this class and passes getProperties to onUpdatedProperties.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

import java.util.Properties;

/**
 * simple properties updated event. 
 */
public class PropertiesUpdatedEvent extends CSEventObject {
	private Properties properties;
	
	private static final long serialVersionUID = -2881724445475427772L;

	public PropertiesUpdatedEvent(Object eventSource, int eventType, Properties props) {
		super(eventSource, eventType);
		this.properties = props;
	}
	
	public Properties getProperties() {
		return properties;
	}
}
