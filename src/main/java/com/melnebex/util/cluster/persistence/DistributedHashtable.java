/*
 * Holds a named Hashtable on its owning node and applies hashtable transactions to it, registering
 * itself in ObjectRegistry when built by name. Writes inherited from DistributedHashtableStub go
 * through persistenceMechanism_, which wraps this object, and process executes each operation code
 * and writes the reply into the Event. Map reads go straight to hashtable_. transactionCount_
 * counts applied writes, and syncNode uses it to pull the full contents from a node whose count is
 * higher.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.text.table.TableSet;
import com.melnebex.util.thread.QueueThread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class DistributedHashtable extends DistributedHashtableStub implements IPersistedObject, Map {

	private Hashtable hashtable_;
	/**
	 * Incremented only by put, remove, putAll and clear in process, and raised to the remote count
	 * by syncNode; read-only codes never change it.
	 */
	private int transactionCount_;
	
	protected QueueThread queue_;
	
	DistributedHashtable() {
	}
	
	/**
	 * Backs the object registry itself under a fixed name; unlike the named constructor it does
	 * not call ObjectRegistry.put.
	 */
	DistributedHashtable(ObjectRegistry registry) {

		name_ = "ObjectRegistryHashtable";
		logger_ = LoggerManager.getLogger(
				(distributedHashtableClass == null
				? (distributedHashtableClass = loadClass("com.melnebex.util.cluster.persistence.DistributedHashtable"))
				: distributedHashtableClass).getName()+
				"_"+name_);
		
		hashtable_ = new Hashtable();
		persistenceMechanism_ = new DistributedPersistenceMechanism(this);
	}
	
	protected DistributedHashtable(String name) {

		name_ = name;
		logger_ = LoggerManager.getLogger(
				(distributedHashtableClass == null
				? (distributedHashtableClass = loadClass("com.melnebex.util.cluster.persistence.DistributedHashtable"))
				: distributedHashtableClass).getName()+
				"_"+name);
		
		hashtable_ = new Hashtable();
		persistenceMechanism_ = new DistributedPersistenceMechanism(this);
		logger_.debug("DistributedHashtable("+name+")"+" "+getClass().getName());
		ObjectRegistry.getInstance().put(this);
	}

	/**
	 * Default deserialization leaves the transient logger and mechanism null, so both are rebuilt
	 * here before the object is used again.
	 */
	private synchronized void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException {

		stream.defaultReadObject();
		logger_ = LoggerManager.getLogger(
				(distributedHashtableClass == null
				? (distributedHashtableClass = loadClass("com.melnebex.util.cluster.persistence.DistributedHashtable"))
				: distributedHashtableClass).getName()+
				"_"+name_);

		logger_.debug("readObject()");
		persistenceMechanism_ = new DistributedPersistenceMechanism(this);
	}

	/**
	 * Codes come from DistributedHashtableStub; result starts as null and is stored in the Event
	 * after every known code, so putAll and clear reply with null. An unknown code throws before
	 * any reply is stored.
	 */
	public void process(Transaction trans)
	throws Exception {

		Event evt = (Event)trans.data_;
		Object result = null;

		switch (trans.type_) {
		case 44289:
			HashEntry insert = (HashEntry)evt.data_;
			// Hashtable.put returns the previous value, or null for a new key, and that becomes
			// the caller's reply.
			result = hashtable_.put(insert.key_, insert.value_);
			transactionCount_++;
			break;
		case 44290:
			result = hashtable_.remove(evt.data_);
			transactionCount_++;
			break;
		case 44291:
			hashtable_.putAll((Map)evt.data_);
			transactionCount_++;
			break;
		case 44292:
			hashtable_.clear();
			transactionCount_++;
			break;
		case 44293:
			result = new Integer(hashtable_.size());
			break;
		case 44294:
			result = new Boolean(hashtable_.isEmpty());
			break;
		case 44295:
			result = hashtable_.keys();
			break;
		case 44296:
			result = hashtable_.elements();
			break;
		case 44297:
			result = new Boolean(hashtable_.contains(evt.data_));
			break;
		case 44304:
			result = new Boolean(hashtable_.containsValue(evt.data_));
			break;
		case 44305:
			result = new Boolean(hashtable_.containsKey(evt.data_));
			break;
		case 44306:
			result = (Object)hashtable_.get(evt.data_);
			break;
		case 44308:
			result = hashtable_.keySet();
			break;
		case 44309:
			result = hashtable_.entrySet();
			break;
		case 44310:

			// Build a N x 2 dimension array. [0] is the key [1] is the value.
			Object [] keys = hashtable_.keySet().toArray();
			Object [][] syncData = new Object[keys.length][2];
			// With keys a→1 and b→2 the result is {{a,1},{b,2}}, in keySet iteration order.
			for (int t=0; t<keys.length; t++) {

				syncData[t][0] = keys[t];
				syncData[t][1] = hashtable_.get(keys[t]);
			}
			result = syncData;
			break;
		case 44312:
			result = new Integer(transactionCount_);
			break;
		default:
			throw new Exception("Unknown Transaction type"+trans.type_);
		}
		evt.setResult(result);
	}

	/**
	 * Drops the local table, lets the mechanism tear down, then removes the name from the
	 * registry; unload differs only in calling unload on the mechanism.
	 */
	public void destroy() {

    	hashtable_ = null;
    	persistenceMechanism_.destroy();
		ObjectRegistry.getInstance().remove(name_);
	}

	public void unload() {
		
    	hashtable_ = null;
    	persistenceMechanism_.unload();
		ObjectRegistry.getInstance().remove(name_);
	}

	/**
	 * The named constructor registers the new object, so repeated calls with one name return the
	 * same instance.
	 */
	public static IPersistedObject getInstance(String name) {

		DistributedHashtable rval = (DistributedHashtable)ObjectRegistry.getInstance().get(name);
		if (rval == null) {

			rval = new DistributedHashtable(name);
		}
		return rval;
	}

	/**
	 * Reads like this bypass process and the mechanism and answer from the local table directly.
	 */
	public int size() {

		return hashtable_.size();
	}

	public boolean isEmpty() {

		return hashtable_.isEmpty();
	}

	public Enumeration keys() {

		return hashtable_.keys();
	}

	public Enumeration elements() {

		return hashtable_.elements();
	}

	public boolean contains(Object value) {

		return hashtable_.contains(value);
	}

	public boolean containsValue(Object value) {

		return hashtable_.containsValue(value);
	}

	public boolean containsKey(Object key) {

		return hashtable_.containsKey(key);
	}

	public Object get(Object key) {

		return hashtable_.get(key);
	}

    public String toString() {
    	
    	return "DistributedHashtable["+hashtable_.toString()+"]";
    }

	public Set keySet() {

		return hashtable_.keySet();
	}

	public Set entrySet() {

		return hashtable_.entrySet();
	}

	public Collection values() {

		return hashtable_.values();
	}

	/**
	 * Equality and hash code delegate to the wrapped table, so this object compares equal to a Map
	 * with the same entries.
	 */
	public boolean equals(Object o) {

		return hashtable_.equals(o);
	}

	public int hashCode() {

		return hashtable_.hashCode();
	}

	//
	// Compare the local transaction count with the remote node's.
	// If the local copy is behind, copy the remote entries to catch up.
	//
	public void syncNode(INode node) {

		// A stub bound to the remote node supplies both its transaction count and, when needed,
		// its full contents.
		DistributedHashtableStub stubHash = new DistributedHashtableStub(node, name_);
		int remoteTransactionCount = stubHash.getTransactionCount();
		
		int localTransactionCount = transactionCount_;
		// Example: local 5 and remote 8 copies every remote pair and sets the count to 8, while
		// equal or higher local counts do nothing. Remote values overwrite local ones, and local
		// keys missing remotely are kept.
		if (localTransactionCount < remoteTransactionCount) {
			
			logger_.debug("syncNode() Transaction Count differ local="+localTransactionCount+
					" remove="+remoteTransactionCount+" starting sync");
			Object [][] syncData = stubHash.getSyncData();
			for (int t=0; t<syncData.length; t++) {
				
				hashtable_.put(syncData[t][0], syncData[t][1]);
			}
			transactionCount_ = remoteTransactionCount;
		}
	}

	/**
	 * Writes one Key/Value row per entry, with keys taken from a snapshot array; a key whose
	 * lookup returns null is skipped.
	 */
	public void dump(TableSet results) {

		String [] header = {"Key", "Value"};
		results.header(header);
		
		Object [] keys = hashtable_.keySet().toArray();
		for (int t=0; t<keys.length; t++) {

			Object obj = hashtable_.get(keys[t]);
			if (obj != null) {

				results.add(keys[t].toString(), true, obj.toString());
			}
		}
	}

	static Class loadClass(String className) {

        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
	} 

	static Class distributedHashtableClass;
}
