package com.melnebex.util.eventdemux;

import com.melnebex.util.data.BadDataException;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ISelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends <code>EventDemuxingPolicyBase</code>. Event listeners are
 * prioritized by load. Listeners with the lowest load are considered
 * to be the highest priority. Listeners whose QoS level exceeds the
 * QoS level of the sending port are excluded from the list of received
 * event candidates. Of the remaining candidates, the highest priority
 * listener is selected.  
 * 
 * The <code>getCandidateListeners</code> method returns listeners which
 * satisfy:
 * <ol>
 *     <li>None of the returned ports must be inactive</li>
 *     <li><code>getQos(port) <= qos</code> if <code>qos != -1</code></li>
 * </ol> 
 *
 */
public class QosLoadBalancingPolicy extends EventDemuxingPolicyBase implements 
	IEventLifecycleHandler {
	
	private final ILogger logger = LoggerManager.getLogger(QosLoadBalancingPolicy.class);
	/**
	 * Maps each listener to its count of completed deliveries, recorded by onPostDelivery. A
	 * listener with no entry counts as load 0. Guarded by this object's lock.
	 */
	private final Map listenerLoadMap = new HashMap();
	private final Comparator listenerLoadComparator = createListenerComparator();

	protected Comparator createListenerComparator() {
		return new ListenerLoadComparator();
	}

	/** 
	 * Selects the lowest load listener from the
	 * list of candidate listeners. 
	 * @see com.melnebex.util.eventdemux.EventDemuxingPolicyBase#select
	 */
	protected List select(EventObject event, IEventDemuxPort port) {
		int qos = getQos(port);
		// A QoS of -1 turns the QoS filter off. Otherwise only listeners whose own port QoS is at
		// most this value are candidates. For example, a sender QoS of 2 admits listeners at 0, 1
		// and 2.
		List list = getCandidateListeners(event, qos);
        // Allow subclasses to customize
        list = doOverrideCandidateListeners(event, qos, list);
		// An empty list means no listener gets this event.
		if (list.size() == 0) {
			// no candidates selected - return immediately 
			return list;
		}
		
		// Collections.sort is stable, so among equal loads the candidate that comes first in
		// getListeners order wins. All loads start at 0, so the first event goes to the first
		// candidate.
		Collections.sort(list, listenerLoadComparator);
		// Exactly one listener is returned per event.
		List result = new ArrayList();
		result.add(list.get(0));
		return result;
	}

    protected List doOverrideCandidateListeners(EventObject event, int qos, List list) {
        return list;
    }

    /**
	 * Equivalent to <code>true</code>.
	 * @return <code>true</code>
	 */
	public boolean onPreDelivery(EventObject event, IEventDemuxPort port) {
		return true;
	}
	
	/**
	 * Increments the load for the listener associated to the
	 * specified port.
	 * @param event <code>EventObject</code> instance.
	 * @param port <code>IEventDemuxPort</code> containing the
	 * listener associated to the <code>IEventDemuxPort</code>.
	 */
	public void onPostDelivery(EventObject event, IEventDemuxPort port) {
		// Each delivery adds one to the listener's load, which steers the next select toward
		// less-used listeners.
		incrementLoad(port.getListener());
	}

	public void onDeliveryFailure(EventObject event, IEventDemuxPort port) {
	}
	
	private int getQos(IEventDemuxPort port) {
		// A missing qualityOfService attribute gives 0. A non-integer value is logged and also
		// gives 0.
		int qos = 0;
		try {
			qos = AttributeUtility.getIntAttribute(
				"qualityOfService", 
				port, 
				0);
		} catch (BadDataException e) {
			logger.error(new StringBuffer().
				append("Error decoding QoS level for port ").
				append(port.getName()).
				append(" integer value expected - defaulting to 0").toString());
		}
		return qos;
	}

	protected synchronized long getLoad(ICSEventListener listener) {
		Object value = listenerLoadMap.get(listener);
		return value == null ? 0 : ((Long) value).longValue();
	}

	private synchronized void incrementLoad(ICSEventListener listener) {
		Object value = listenerLoadMap.get(listener);
		if (value == null) {
			// first time called
			listenerLoadMap.put(listener, new Long(1));		
		} else {
			long load = ((Long) value).longValue();
			// At Long.MAX_VALUE the whole map is cleared instead of wrapping. This resets every
			// listener to load 0, not only this one.
			if (load < Long.MAX_VALUE) {
				load++;
				listenerLoadMap.put(listener, new Long(load));
			} else {
				// prevent overflow
				listenerLoadMap.clear();
			}
		}
	}
	
	public final List getCandidateListeners(EventObject event, int qos) {
		List candidates = new ArrayList();
		Iterator i = getListeners().iterator();

		while (i.hasNext()) {
			ISelectableListenerEntry entry = (ISelectableListenerEntry) i.next();
			ICSEventListener listener = (ICSEventListener) entry.getListener();
            // Each listener's port QoS is read again on every call, so an attribute change takes
            // effect on the next event.
            if (isPortActive(listener) && (qos == -1 ||
                getQos(EventDemuxPortBase.getPort(listener)) <= qos)) {
				boolean candidate = true;
				ISelector selector = entry.getSelector();
				if (selector != null) {
					candidate = selector.isSelected(event);
				}
				if (candidate) {
					candidates.add(listener);
				}
			}
		}

		return candidates;
	}
	
	/**
	 * Orders listeners by ascending load, lowest first. Equal loads compare as 0, so the stable
	 * sort keeps their relative order.
	 */
	protected class ListenerLoadComparator implements Comparator {
	    public int compare(Object o1, Object o2) {
	        long listener1Load = getLoad((ICSEventListener) o1);
	        long listener2Load = getLoad((ICSEventListener) o2);
	        if (listener1Load < listener2Load) {
	        	return -1;
	        } else if (listener1Load > listener2Load) {
	        	return 1;
	        }
	        return 0;
	    }
	}
}
