/*
 * Acts as a client-side proxy for list operations on a named object that lives on a cluster node,
 * and holds no list data of its own. Each list method packs its arguments into an Event tagged
 * with an operation code. That Event is wrapped in a Transaction and a DistributedTransaction
 * keyed by name_, then passed to persistenceMechanism_. The method returns whatever reply the
 * Event carries afterwards. Index-based calls send an IndexData pair, and reads cast the reply to
 * the boxed type they expect.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.collection.FIFOQueue;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.misc.IndexData;

import java.io.Serializable;

public class DistributedArrayListStub implements IArrayList, Serializable {

	protected String name_;

	/**
	 * Fallback logger, replaced by the node constructor; transient, so it is not written when the
	 * stub is serialized.
	 */
	protected transient ILogger logger_ = LoggerManager.getLogger(
			(distributedPersistenceMechanismClass == null
			? (distributedPersistenceMechanismClass = loadClass("com.melnebex.util.cluster.persistence.DistributedPersistenceMechanism"))
			: distributedPersistenceMechanismClass));	

	protected transient IPersistenceMechanism persistenceMechanism_;
	protected FIFOQueue processingQueue_;

	/**
	 * Binds the stub to one node through a NodeStubMechanism; for a list named jobs the logger
	 * name is the class name followed by STUB_jobs.
	 */
	protected DistributedArrayListStub(INode node, String name) {

		logger_ =  LoggerManager.getLogger((distributedArrayListStubClass == null
				? (distributedArrayListStubClass = loadClass("com.melnebex.util.cluster.persistence.DistributedArrayListStub"))
				: distributedArrayListStubClass).getName()+
				"STUB_"+name);

		logger_.debug("DistributedArrayList("+name+")");
		persistenceMechanism_ = new NodeStubMechanism(node, name);
		name_ = name;
	}

	protected DistributedArrayListStub() {

		throw new UnsupportedOperationException("This should never be called");
	}

	/**
	 * Sets only the name and leaves persistenceMechanism_ null, so a subclass must assign one
	 * before any list call reaches getResult.
	 */
	protected DistributedArrayListStub(String name) {

		name_ = name;
	}

	public String getName() {

		return name_;
	}

	/**
	 * Common round trip: the same Event object carries the request in and, once persist returns,
	 * the reply out, which is why it is read after persisting; every operation here uses kind
	 * 3001.
	 */
	protected Object getResult(int type, Object data) {

		Event event = new Event(type, data);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3001, new Transaction(type, event));
		persistenceMechanism_.persist(trans);
		return event.getResult();
	}

	public Object set(int index, Object element) {

		return getResult(44033, new IndexData(index, element));
	}

	public boolean add(Object o) {

		return ((Boolean)getResult(44034, o)).booleanValue();
	}

	public void add(int index, Object element) {

		getResult(44035, new IndexData(index, element));
	}

	public Object remove(int index) { 

		return getResult(44036, new IndexData(index, null));
	}

	public void clear() {

		getResult(44039, null);
	}

	public void trimToSize() {

		getResult(44040, null);
	}

	public void ensureCapacity(int minCapacity) {

		getResult(44041, new Integer(minCapacity));
	}

	public int size() {

		// The reply must be a non-null Integer; anything else fails in the cast or unboxing, and
		// the other boolean and int readers behave the same way.
		return ((Integer)getResult(44048, null)).intValue();
	}

	public boolean isEmpty() {

		return ((Boolean)getResult(44049, null)).booleanValue();
	}

	public boolean contains(Object elem) {

		return ((Boolean)getResult(44050, elem)).booleanValue();
	}

	public int indexOf(Object elem) {

		return ((Integer)getResult(44051, elem)).intValue();
	}

	public int lastIndexOf(Object elem) {

		return ((Integer)getResult(44052, elem)).intValue();
	}

	public Object [] toArray() {

		return (Object [])getResult(44054, null);
	}

	public Object get(int index) {

		return getResult(44056, new Integer(index));
	}

	public int getTransactionCount() {

		return ((Integer)getResult(44057, null)).intValue();
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so field initializers
	 * can call it without a try block.
	 */
	static Class loadClass(String className) {

        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
	} 

	/**
	 * Filled on first use by the ternaries above and reused afterwards.
	 */
	static Class distributedPersistenceMechanismClass;
	static Class distributedArrayListStubClass;
}
