/*
 * Holds a named FIFO queue on the owning node and applies queue transactions to a local FIFOQueue.
 * The constructor registers the object in ObjectRegistry and attaches a
 * DistributedPersistenceMechanism to itself, and getInstance returns the registered object for a
 * name or creates it. process executes the operation codes that DistributedFIFOQueueStub sends and
 * writes any reply into the transaction's Event. get, get(timeout) and peek read queue_ directly.
 * put and clear are inherited from the stub, so they travel through the mechanism.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.collection.FIFOQueue;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.text.table.TableSet;
import com.melnebex.util.thread.QueueThread;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DistributedFIFOQueue extends DistributedFIFOQueueStub implements IPersistedObject {

	private FIFOQueue queue_;
	/**
	 * Declared but not touched by any method here.
	 */
	protected QueueThread queueThread_;

	private DistributedFIFOQueue() {

		throw new UnsupportedOperationException("This should never be called");
	}

	protected DistributedFIFOQueue(String name) {

		super(name);
		logger_ = LoggerManager.getLogger(
				(distributedFIFOQueueClass == null
				? (distributedFIFOQueueClass = loadClass("com.melnebex.util.cluster.persistence.DistributedFIFOQueue"))
				: distributedFIFOQueueClass).getName()+
				"_"+name);

		logger_.debug("DistributedFIFOQueue("+name+")");
		name_ = name;
		queue_ = new FIFOQueue();
		persistenceMechanism_ = new DistributedPersistenceMechanism(this);
		ObjectRegistry.getInstance().put(this);
	}

	/**
	 * Rebuilds the transient logger and persistence mechanism after default deserialization; the
	 * stream does not restore them, so without this step persistenceMechanism_ would be null.
	 */
	private synchronized void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException {

		stream.defaultReadObject();
		logger_ = LoggerManager.getLogger(
				(distributedFIFOQueueClass == null
				? (distributedFIFOQueueClass = loadClass("com.melnebex.util.cluster.persistence.DistributedFIFOQueue"))
				: distributedFIFOQueueClass).getName()+
				"_"+name_);

		logger_.debug("readObject()");
		persistenceMechanism_ = new DistributedPersistenceMechanism(this);
	}

	public String getName() {

		return name_;
	}

	/**
	 * Codes match those sent by the stub: for example, 43778 removes the head with queue_.get()
	 * and stores it as the reply. 43782 clears the queue and refills it from the array in index
	 * order. 43779 and 43782 set no result. An unknown code throws with the code appended to the
	 * message.
	 */
	public void process(Transaction trans)
	throws Exception {

		Event evt = (Event)trans.data_;

		switch (trans.type_) {
		case 43777:
			queue_.clear();
			evt.setResult(null);
			break;
		case 43778:
			evt.setResult(queue_.get());
			break;
		case 43779:
			queue_.put(evt.data_);
			break;
		case 43780:
			evt.setResult(queue_.peek());
			break;
		case 43781:
			evt.setResult(queue_.toArray());
			break;
		case 43782:
			Object [] data = (Object [])evt.data_;
			queue_.clear();
			for (int t=0; t<data.length; t++) {

				queue_.put(data[t]);
			}
			break;
		default:
			throw new Exception("Unknown Transaction type"+trans.type_);
		}
	}

	/**
	 * destroy and unload differ only in which mechanism call they make; both drop the local queue
	 * and remove the name from ObjectRegistry.
	 */
	public void destroy() {

		queue_ = null;
		persistenceMechanism_.destroy();
		ObjectRegistry.getInstance().remove(name_);
	}

	public void unload() {

		queue_ = null;
		persistenceMechanism_.unload();
		ObjectRegistry.getInstance().remove(name_);
	}

	/**
	 * A new object puts itself into the registry in its constructor, so a later call with the same
	 * name returns that same object.
	 */
	public static IPersistedObject getInstance(String name) {

		DistributedFIFOQueue rval = (DistributedFIFOQueue)ObjectRegistry.getInstance().get(name);
		if (rval == null) {

			rval = new DistributedFIFOQueue(name);
		}
		return rval;
	}

	public Object get()
	throws InterruptedException {

		return queue_.get();
	}

	public Object get(long timeout)
	throws InterruptedException {

		return queue_.get(timeout);
	}

	public Object peek() {

		return queue_.peek();
	}

	public void syncNode(INode node) {
	}

	/**
	 * Delegates to the queue's own hash code.
	 */
	public int hashCode() {

		return queue_.hashCode();
	}

	public void dump(TableSet results) {
	}

	static Class loadClass(String className) {

        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
	} 

	static Class distributedFIFOQueueClass;
}
