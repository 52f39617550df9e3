package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ISelector;

import java.io.Serializable;

/**
 * Event selector to allow listeners of session based events
 * to filter incoming event types
 */
public class SessionListenerSelector
	implements ISelector, Serializable {
	
	// one enablement flag per event type
	private boolean[] selectedEventTypes = new boolean[29]; 
	
	/**
	 * All 29 types (0 to 28) start enabled, so a new selector passes every in-range CSEventObject.
	 */
	public SessionListenerSelector() {
		for (int i = 0; i < this.selectedEventTypes.length; i++) {
			this.selectedEventTypes[i] = true;
		}
	}
	
	/**
	 * @param eventType type of event being checked
	 * @return true if the event type is selected 
	 */
	public boolean isEventEnabled(int eventType) {
		boolean selected = false;

		// Types that are negative or 29 and above always report disabled.
		if ((eventType >= 0) && (eventType < this.selectedEventTypes.length)) { 
			selected = this.selectedEventTypes[eventType];
		}
		
		return selected;
	}

	/**
	 * @param eventType type of event being set for enablement
	 * @param enable indicates whether this event type is enabled (true) or not (false)
	 * @return true if the event type was previously enabled, false if previously
	 *         disabled.
	 */
	public boolean setEventEnabled(int eventType, boolean enable) {
		boolean previouslyEnabled = false;
		
		// Out-of-range types are ignored and return false, the same result as a previously
		// disabled type, so callers cannot tell the two apart.
		if ((eventType >= 0) && (eventType < this.selectedEventTypes.length)) { 
			previouslyEnabled = this.selectedEventTypes[eventType];
			this.selectedEventTypes[eventType] = enable;
		}

		return previouslyEnabled;
	}
	
	/**
	 * @param eventObj Event Object being checked 
	 * @return true if the event type contained within the event object is selected,
	 *         false if not
	 */
	public boolean isSelected(Object eventObj) {
		boolean isSelected = false;
		
		// Null and non-CSEventObject inputs are never selected.
		if (eventObj instanceof CSEventObject) {
			CSEventObject csEventObj = (CSEventObject) eventObj;
			isSelected = isEventEnabled(csEventObj.getType());
		}

		return isSelected;
	}
}
