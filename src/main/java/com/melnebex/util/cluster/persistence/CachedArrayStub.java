package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.misc.IndexData;
import com.melnebex.util.notification.DefaultNotifySupport;

import java.io.Serializable;

/** This class is used to send commands to a client,Stub object,
 * which commands it to mimic the server.<br>
 * It is the front end interface for all of the commands.<br>
 * It relies on the persistence mechanism to communicate with
 * the server to persist the data.<br>
 */
public class CachedArrayStub extends DefaultNotifySupport implements IArray, Serializable {
    /** logger used by this class */
    transient protected ILogger logger_ = LoggerManager.getLogger(DistributedPersistenceMechanism.class);

	/** The persistance mechanism being used to talk to the server */
    transient protected IPersistenceMechanism persistenceMechanism_;

    /** name of the array used */
    protected String name_;

    /** constructor for the client stub.<br>
     */
    protected CachedArrayStub(INode node,String name) {
        super();
        logger_ = LoggerManager.getLogger(CachedArrayStub.class.getName() + ".STUB_" + name);
        logger_.debug("CachedArray(" + name + ")");
        persistenceMechanism_ = new NodeStubMechanism(node,name);
        name_ = name;
    }

    /** contructor used if a new Object needs to be created
     */
    protected CachedArrayStub() {
        super();
    }

    /** constructor for the client stub, does not create a persistence mechanism
     */
    protected CachedArrayStub(String name) {
        super();

        name_ = name;
    }

    /** This is fully distributed clears any data from the array
     */
    public void clear() {
        DistributedTransaction trans = new DistributedTransaction(name_,3003,new Transaction(44548));
        persistenceMechanism_.persist(trans);
    }

    /** This is fully distributed removes any entries for which
     * the selector returns true.
     * @param selector Remove any entries for which the given selector returns true.
     */
    public void compact(ISerializableSelector selector) {

    	// construct the transaction
        Event event = new Event(44560,selector);
        DistributedTransaction trans = new DistributedTransaction(name_,3003,new Transaction(44560,event));

        // persist the transaction
        persistenceMechanism_.persist(trans);
    }

	/** This replaces the given index and place with copy
	 * @param index The index entry to replace
	 * @param element The element to go into the array
	 */
	public void set(int index,Object element) {
        Event event = new Event(44545,new IndexData(index,element));
        DistributedTransaction trans = new DistributedTransaction(name_,3003,new Transaction(44545,event));
        persistenceMechanism_.persist(trans);
	}

	/** This replaces the given index and place with copy
	 * @param index The index entry to replace
	 * @param element The element to go into the array
	 */
	public void set(int index,String element) {
        Event event = new Event(44546,new IndexData(index,element));
        DistributedTransaction trans = new DistributedTransaction(name_,3003,new Transaction(44546,event));
        persistenceMechanism_.persist(trans);
	}

	/** Removes the entry at the given index
	 * @param index The index entry to remove
	 * @return The removed object
	 */
	public Object remove(int index) {
        Event event = new Event(44547,new IndexData(index,null));
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44547,event));
        persistenceMechanism_.persist(trans);
        return event.getResult();
	}

    /** Get the object from the given index in the array
     * @param index The index into the array to retrieve the object from
     * @return The de-serialized object
     */
    public Object get(int index) {
        int[] items = new int[]{index};
        Event event = new Event(44550,items);
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44550,event));
        persistenceMechanism_.persist(trans);
        // The answer holds the cached item, which wraps the stored element.
        CachedItem[] found = (CachedItem[])event.getResult();
        return (found[0] == null) ? null : found[0].get();
    }

    /** This is fully distributed size of the array
     */
    public int size() {
        Event event = new Event(44551);
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44551,event));
        persistenceMechanism_.persist(trans);
        Integer size = (Integer)event.getResult();
        return size.intValue();
    }

    /** Get the entries for the given range
     * @param start The begining
     * @param end the end
     * @return The arrays of arrays of entries
     */
    protected int[][] getIndexEntries(int start,int end) {
        int[] range = new int[]{start,end};
        Event event = new Event(44549,range);
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44549,event));
        persistenceMechanism_.persist(trans);
        return (int[][])event.getResult();
    }

    /** Get the items for the given entries
     * @param entries The entries to get
     * @return The items for the given entries
     */
    protected CachedItem[] getItems(int[] entries) {
        Event event = new Event(44550,entries);
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44550,event));
        persistenceMechanism_.persist(trans);
        return (CachedItem[])event.getResult();
    }

    /** Version number of the current data
     */
    protected int version() {
        Event event = new Event(44552);
        DistributedTransaction trans = new DistributedTransaction(name_,3001,new Transaction(44552,event));
        persistenceMechanism_.persist(trans);
        return ((Integer)event.getResult()).intValue();
    }
}
