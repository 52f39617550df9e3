/*
 * Stores a component's status values in a key-to-value table and notifies listeners of each
 * change. setStatus reads the old value, stores the new one or removes the key when the new value
 * is null, and then fires an AttributeChangeEvent. The event source is the parent component, or
 * this object when there is none. getStatusEntries copies the table into NameValue pairs.
 */
package com.melnebex.util.component;

import com.melnebex.util.data.NameValue;
import com.melnebex.util.notification.AttributeChangeEvent;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DefaultComponentStatus implements IComponentStatus {
	private IComponent parent;
	/**
	 * A Hashtable rejects null keys and values, so a null key throws NullPointerException here.
	 */
	private Map status = new Hashtable();
	private DefaultNotifySupport notifySupport = new DefaultNotifySupport();

	public DefaultComponentStatus(IComponent parent) {
		super();
		// The parent may be null, as the no-argument constructor passes; events then name this
		// status object as their source.
		this.parent = parent;
	}

	public DefaultComponentStatus() {
		this(null);
	}

	public void addAttributeChangeListener(ICSEventListener l, boolean useWeak) {
		notifySupport.addListener(l, useWeak);
	}

	public boolean removeAttributeChangeListener(ICSEventListener l) {
		return notifySupport.removeListener(l);
	}

	public Object getStatus(String key) {
		return status.get(key);
	}

	public void setStatus(String key, Object newValue) {
		// First extract the old value (also validating the key)
		Object oldValue = status.get(key);
		// Perform the set
		if (newValue == null) {
			// Removing instead of storing null avoids the Hashtable NullPointerException, and the
			// event below still reports newValue as null.
			status.remove(key);
		} else {
			status.put(key, newValue);
		}
		// Broadcast any notifications
		Object source = (parent == null) ? this : parent;
		notifySupport.fireNotify(new AttributeChangeEvent(source, key, oldValue, newValue));
	}

	public Collection getStatusEntries() {
		// A new list is built on each call, so callers can change it without touching the table;
		// entry order follows Hashtable iteration and is not fixed.
		Collection entries = new ArrayList();
		for (Iterator i = status.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			entries.add(new NameValue((String)entry.getKey(), entry.getValue()));
		}
		return entries;
	}

}
