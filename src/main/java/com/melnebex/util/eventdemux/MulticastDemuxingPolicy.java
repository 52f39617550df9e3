package com.melnebex.util.eventdemux;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * MulticastDemuxingPolicy is a policy which delivers the all events to all registered listeners.
 * It uses the following port attributes:
 * <ol>
 *     <li>isActive - port must not be inactive</li>
 * </ol>
 * It uses the following listener entry attributes:
 * <ol>
 *     <li>selector - Object passed to listener unless the selector.isSelected method
 * returns FALSE. If no selector is specified, then it is assumed
 * the Object is selected for delivery.</li>
 * </ol>
 * @see com.melnebex.util.eventdemux.EventDemuxingPolicyBase
 */
public class MulticastDemuxingPolicy extends EventDemuxingPolicyBase {
	private List selectedListeners = new ArrayList();

	/**
	 * The same list instance is cleared and refilled on every call. A returned list is only valid
	 * until the next select, so callers must not hold it across calls.
	 */
	protected List select(EventObject event, IEventDemuxPort port) {
		selectedListeners.clear();
		getActiveAndSelectedListeners(event, selectedListeners);
		return selectedListeners;
	}
}
