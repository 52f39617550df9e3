/*
 * Acts as a client-side proxy for a named FIFO queue held on another node. Each call wraps an
 * Event in a Transaction and a DistributedTransaction addressed by name_ and hands it to
 * persistenceMechanism_. Most calls then read the reply back from the same Event. put only sends
 * the transaction, and get(timeout) bounds its read by the timeout. getSyncData and putSyncData
 * move the whole queue contents as one array.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;

import java.io.Serializable;

public class DistributedFIFOQueueStub implements IFIFOQueue, Serializable {

	protected transient ILogger logger_ = LoggerManager.getLogger(
			(distributedPersistenceMechanismClass == null
			? (distributedPersistenceMechanismClass = loadClass("com.melnebex.util.cluster.persistence.DistributedPersistenceMechanism"))
			: distributedPersistenceMechanismClass));

	protected transient IPersistenceMechanism persistenceMechanism_;
	/**
	 * Routing key for every transaction; the executor-side object is registered under the same
	 * name.
	 */
	protected String name_;

	/**
	 * Talks to one node through a NodeStubMechanism; the logger name is the class name plus STUB_
	 * and the queue name.
	 */
	protected DistributedFIFOQueueStub(INode node, String name) {

		logger_ =  LoggerManager.getLogger((distributedFIFOQueueStubClass == null
				? (distributedFIFOQueueStubClass = loadClass("com.melnebex.util.cluster.persistence.DistributedFIFOQueueStub"))
				: distributedFIFOQueueStubClass).getName()+
				"STUB_"+name);

		logger_.debug("DistributedFIFOQueue("+name+")");
		persistenceMechanism_ = new NodeStubMechanism(node, name);
		name_ = name;
	}

	protected DistributedFIFOQueueStub() {
	}

	protected DistributedFIFOQueueStub(String name) {

		name_ = name;
	}

	public String getName() {

		return name_;
	}

	/**
	 * Reads the reply from the Event after persist returns; every operation sent through here uses
	 * kind 3001.
	 */
	protected Object getResult(int type, Object data) {

		Event event = new Event(type, data);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3001, new Transaction(type, event));
		persistenceMechanism_.persist(trans);
		return event.getResult();
	}

	public synchronized void clear() {

		getResult(43777, null);
	}

	public Object get()
	throws InterruptedException {

		return getResult(43778, null);
	}

	/**
	 * Same request as get() but sent with kind 3002, with the timeout handed to Event.getResult so
	 * the wait for the reply is bounded.
	 */
	public Object get(long timeout)
	throws InterruptedException {

		Event event = new Event(43778);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3002, new Transaction(43778, event));
		persistenceMechanism_.persist(trans);
		return event.getResult(timeout);
	}

	/**
	 * Uses kind 3003 and never reads the Event's result, so the method returns once persist
	 * returns.
	 */
	public synchronized void put(Object obj) {

		Event event = new Event(43779, obj);
		DistributedTransaction trans = new DistributedTransaction(name_,
				3003, new Transaction(43779, event));
		persistenceMechanism_.persist(trans);
	}

	public Object peek() {

		return getResult(43780, null);
	}

	/**
	 * Returns the queue contents in toArray order, the form that putSyncData sends back to rebuild
	 * a queue.
	 */
	protected Object [] getSyncData() {

		return (Object [])getResult(43781, null);
	}

	protected void putSyncData(Object [] obj) {

		getResult(43782, obj);
	}

	static Class loadClass(String className) {

        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
	} 

	static Class distributedPersistenceMechanismClass;
	static Class distributedFIFOQueueStubClass;
}
