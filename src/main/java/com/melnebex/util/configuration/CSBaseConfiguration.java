package com.melnebex.util.configuration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This class extends the commons configuration implementation by caching the
 * current size of the configuration, making a call to size() cheaper.
 * In addition, a method is added to clear the properties and sub nodes of
 * the configuration.
 */
public class CSBaseConfiguration extends HierarchicalConfiguration {

    /**
     * -1 means the size is not known yet. It is recomputed on the next size() call.
     */
    private transient int cachedSize = -1;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cachedSize = -1;
    }
    
	/**
	 * This method clears the cached size when a value is added to the
	 * configuration.
	 * @param key
	 * @param value
	 */
	protected void addPropertyDirect(String key, Object value) {
		super.addPropertyDirect(key, value);
		// The cache is reset after the change so the next size() counts again.
		cachedSize = -1;
	}

    /**
     * Clears the list of sub nodes of this configuration. This is an
     * internally used method.
     *
     * @param node the node whose sub nodes are to be removed
     */
    protected void clearNode(Node node)
    {
    	super.clearNode(node);
		cachedSize = -1;
    }

    /**
     * This method clears the cached size when a value is removed from the
     * configuration.
     * @param c
     */
    protected void removeNode(HierarchicalConfiguration.Node c) {
    	super.removeNode(c);
		cachedSize = -1;
    }

    /**
     * This method removes all the properties and child configuration of this
     * configuration.
     */
	public void clearProperties() {
		Iterator iter = getKeys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			iter.remove();
			if (containsKey(key)) {
				this.clearProperty(key);
			} 
		}
	}
	
	// Compute the size of the configuration.
	private void computeSize() {
		// Counts keys, not values, so a key holding two values counts once. For example, "oliver"
		// plus a two-valued "females" gives 2.
		Iterator i = getKeys();
		cachedSize = 0;
		while (i.hasNext()) {
			i.next();
	        cachedSize++;
        }
	}

	/**
	 * This method returns the number of key value pairs and child
	 * configurations contained in this object.  The first time it is
	 * called the size is calculated and remembered.  Subsequent calls
	 * return the cached value.
	 */
	public int size() {
		// Only addPropertyDirect, clearNode and removeNode reset the cache, so any other change
		// that skips them leaves a stale size.
		if (cachedSize < 0) {
			computeSize();
		}
		return cachedSize;
	}

	protected HierarchicalConfiguration.Node createNode(String name) {
		// Every node is a DeepCloneNode, so cloning a configuration also copies any nested
		// CSBaseConfiguration values instead of sharing them.
		return new DeepCloneNode(this, name);
	}

	/**
	 * A node whose clone also clones a configuration held as the node's
	 * value, so that child configurations are copied deeply.
	 */
	static class DeepCloneNode extends HierarchicalConfiguration.Node {
	    private final CSBaseConfiguration outer;

		public DeepCloneNode(CSBaseConfiguration out) {
			outer = out;
		}

		public DeepCloneNode(CSBaseConfiguration out, String name) {
			super(name);
			outer = out;
		}

		public DeepCloneNode(CSBaseConfiguration out, String name, Object value) {
			super(name, value);
			outer = out;
		}

		public Object clone() {
		 	DeepCloneNode answer = (DeepCloneNode)super.clone();
			Object value = answer.getValue();
			// Only nested configurations are copied again. Other values stay as super.clone() left
			// them.
			if (value instanceof CSBaseConfiguration) {
				answer.setValue(((CSBaseConfiguration)value).clone());
			}
			return answer;
		}
	}
}
