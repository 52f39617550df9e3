/*
 * Acts as a client-side proxy for a named hashtable held on another node. Each Map-style call
 * packs its argument into an Event tagged with an operation code and sends it to
 * persistenceMechanism_ inside a DistributedTransaction addressed by name_. It then returns the
 * reply read back from that same Event. put and remove are built inline with transaction kind
 * 3003, and other calls go through getResult with kind 3001. getSyncData and getTransactionCount
 * serve DistributedHashtable.syncNode.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

public class DistributedHashtableStub implements IHashtable, Serializable {

	protected transient ILogger logger_ = LoggerManager.getLogger(
			(distributedPersistenceMechanismClass == null
			? (distributedPersistenceMechanismClass = loadClass("com.melnebex.util.cluster.persistence.DistributedPersistenceMechanism"))
			: distributedPersistenceMechanismClass));

	protected transient IPersistenceMechanism persistenceMechanism_;
	protected String name_;

	/**
	 * Talks to one node through a NodeStubMechanism; the logger name is the class name plus STUB_
	 * and the table name.
	 */
	protected DistributedHashtableStub(INode node, String name) {

		logger_ =  LoggerManager.getLogger((distributedHashtableStubClass == null
				? (distributedHashtableStubClass = loadClass("com.melnebex.util.cluster.persistence.DistributedHashtableStub"))
				: distributedHashtableStubClass).getName()+
				"STUB_"+name);

		logger_.debug("DistributedHashtable("+name+")");
		persistenceMechanism_ = new NodeStubMechanism(node, name);
		name_ = name;
	}

	protected DistributedHashtableStub() {
	}

	protected DistributedHashtableStub(String name) {

		name_ = name;
	}

	public String getName() {

		return name_;
	}

	/**
	 * Sends key and value together as one HashEntry; the reply is the previous value that the
	 * executor stores, or null for a new key.
	 */
	public Object put(Object key, Object value) {

		Event event = new Event(44289, new HashEntry(key, value));
		DistributedTransaction trans = new DistributedTransaction(name_,
				3003, new Transaction(44289, event));
		persistenceMechanism_.persist(trans);
		return event.getResult();
	}

	public Object remove(Object key) {

		Event event = new Event(44290, key);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3003, new Transaction(44290, event));
		persistenceMechanism_.persist(trans);
		return event.getResult();
	}

	public void putAll(Map t) {

		getResult(44291, t);
	}

	public void clear() {

		getResult(44292, null);
	}

	/**
	 * Reads the reply only after persist returns, because the executor fills the same Event the
	 * request travelled in.
	 */
	protected Object getResult(int type, Object data) {

		Event event = new Event(type, data);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3001, new Transaction(type, event));
		persistenceMechanism_.persist(trans);
		return event.getResult();
	}

	public int size() {

		// The reply must be a non-null Integer; other types fail in the cast or unboxing, and the
		// Boolean readers below behave the same way.
		return ((Integer)getResult(44293, null)).intValue();
	}

	public boolean isEmpty() {

		return ((Boolean)getResult(44294, null)).booleanValue();
	}

	public Enumeration keys() {

		return (Enumeration)getResult(44295, null);
	}

	public Enumeration elements() {

		return (Enumeration)getResult(44296, null);
	}

	public boolean contains(Object value) {

		return ((Boolean)getResult(44297, value)).booleanValue();
	}

	public boolean containsValue(Object value) {

		return ((Boolean)getResult(44304, value)).booleanValue();
	}

	public boolean containsKey(Object key) {

		return ((Boolean)getResult(44305, key)).booleanValue();
	}

	public Object get(Object key) {

		return (Object)getResult(44306, key);
	}

	public Set keySet() {

		return (Set)getResult(44308, null);
	}

	public Set entrySet() {

		return (Set)getResult(44309, null);
	}

	/**
	 * Returns one key/value pair per row, index 0 the key and index 1 the value, as built by the
	 * executor.
	 */
	protected Object [][] getSyncData() {

		return (Object [][])getResult(44310, null);
	}

	/**
	 * Counts only writes applied on the target node; syncNode copies entries only when this number
	 * exceeds its own.
	 */
	public int getTransactionCount() {

		return ((Integer)getResult(44312, null)).intValue();
	}

	/**
	 * Lets field initializers load classes without handling the checked exception, which becomes a
	 * NoClassDefFoundError.
	 */
	static Class loadClass(String className) {

        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
	} 

	static Class distributedPersistenceMechanismClass;
	static Class distributedHashtableStubClass;
}
