package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ISelector;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Delivers the all events to one registered listener at a time. The order in
 * which the listeners are selected is the order in which they are registered.
 * The last listener registered is the last listener to be selected. After that
 * it restarts with the first registered listener and so on.
 * <p>
 * This policy uses the following port attributes:
 * <ol>
 *   <li>isActive - port must not be inactive (optional)</li>
 * </ol>
 * <p>
 * This policy uses the following entry attributes:
 * <li>selector - Object passed to listener unless the selector.isSelected method
 * returns FALSE. If no selector is specified, then it is assumed
 * the Object is selected for delivery.
 */
public class RoundRobinDemuxingPolicy extends EventDemuxingPolicyBase {
	private List selectedListeners = new ArrayList();
	/**
	 * Index of the next registered entry to try. It persists across calls, so selection resumes
	 * after the last entry tried and wraps to 0 at the end.
	 */
	private int idx;

	protected List select(EventObject event, IEventDemuxPort port) {
		// The shared result list is cleared on every call, so it is only valid until the next
		// select.
		selectedListeners.clear();
		List listeners = getListeners();
		int size = listeners.size();
		// stop if we have a listener selected or if we tried all of them
		for ( int i = 0; i < size && selectedListeners.size() == 0; i++) {
			// Each call tries at most size entries and advances idx past every entry tried,
			// including inactive or unselected ones. Example: 3 listeners, idx 1, listener 1
			// inactive: listener 2 is chosen and idx becomes 0.
			ISelectableListenerEntry entry = (ISelectableListenerEntry) listeners.get(idx);
			idx++;
			if (idx == size) {
				idx = 0;
			}
			
			ICSEventListener listener = (ICSEventListener) entry.getListener();
			if (isPortActive(listener)) {
				boolean candidate = true;
				ISelector selector = entry.getSelector();
				if (selector != null) {
					candidate = selector.isSelected(event);
				}
				
				if (candidate) {
					selectedListeners.add(listener);
				}
			}
		}

		return selectedListeners;
	}
}
