package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.collection.DynamicArray;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.misc.IndexData;
import com.melnebex.util.text.table.TableSet;
import com.melnebex.util.thread.QueueThread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

/** Represents a java.util.ArrayList in a distributed fashion.<br>
 */
public class DistributedArrayList extends DistributedArrayListStub implements IPersistedObject {
    /** Implement the list as a DynamicArray */
    private DynamicArray list_;

    /** total number of transactions getting done */
    private int transactionCount_;

    /** queue thread of this list */
    protected QueueThread queue_;

    /** Constructor, registers the list with the ObjectRegistry.<br>
     * It is only used internally so it sould not be called
     */
    protected DistributedArrayList(String name) {
        super(name);
        logger_ = LoggerManager.getLogger(DistributedArrayList.class.getName() + "_" + name);
        list_ = new DynamicArray();
        persistenceMechanism_ = new DistributedPersistenceMechanism(this);

        ObjectRegistry.getInstance().put(this);
    }

    /** Used for deserialization
     */
    private synchronized void readObject(ObjectInputStream in)
        throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        logger_ = LoggerManager.getLogger(DistributedArrayList.class.getName() + "_" + name_);
        logger_.debug("readObject()");
        persistenceMechanism_ = new DistributedPersistenceMechanism(this);
    }

    /** Transaction Process handler to be implemented by the Object
     * which is being persisted.<br>
     * It applies the Transaction to the list and stores the result in its event.<br>
     * @param trans The transaction element to be persisted.
     */
    public void process(Transaction trans) throws Exception {
        Event event = (Event)trans.data_;
        Object result = null;
        switch (trans.type_) {
            case 44033: // set
                IndexData iData = (IndexData)event.data_;
                list_.ensureCapacity(iData.index_);
                result = list_.set(iData.index_, iData.data_);
                transactionCount_++;
                break;

            case 44034: // add
                result = new Boolean(list_.add(event.data_));
                transactionCount_++;
                break;

            case 44035: // insert at index
                iData = (IndexData)event.data_;
                list_.ensureCapacity(iData.index_);
                list_.add(iData.index_, iData.data_);
                transactionCount_++;
                break;

            case 44036: // remove
                iData = (IndexData)event.data_;
                result = list_.remove(iData.index_);
                transactionCount_++;
                break;

            case 44037: // add all
                result = new Boolean(list_.addAll((Collection)event.data_));
                transactionCount_++;
                break;

            case 44038: // insert all at index
                iData = (IndexData)event.data_;
                result = new Boolean(list_.addAll(iData.index_, (Collection)iData.data_));
                transactionCount_++;
                break;

            case 44039: // clear
                list_.clear();
                transactionCount_++;
                break;

            case 44040: // trim to size
                list_.trimToSize();
                break;

            case 44041: // ensure capacity
                list_.ensureCapacity(((Integer)event.data_).intValue());
                break;

            case 44048: // size
                result = new Integer(list_.size());
                break;

            case 44049: // is empty
                result = new Boolean(list_.isEmpty());
                break;

            case 44050: // contains
                result = new Boolean(list_.contains(event.data_));
                break;

            case 44051: // index of
                result = new Integer(list_.indexOf(event.data_));
                break;

            case 44052: // last index of
                result = new Integer(list_.lastIndexOf(event.data_));
                break;

            case 44054: // to array
                result = list_.toArray();
                break;

            case 44056: // get
                result = list_.get(((Integer)event.data_).intValue());
                break;

            case 44057: // transaction count
                result = new Integer(transactionCount_);
                break;

            default:
                throw new Exception("Unknown Transaction type" + trans.type_);
        }

        // set the status in the event and send it back
        event.setResult(result);
    }

    /** As the name suggests will clear and destroy any persistence this object
     * is using.
     */
    public void destroy() {
        list_ = null;
        persistenceMechanism_.destroy();
        ObjectRegistry.getInstance().remove(name_);
    }

    /** Unloads the list and its persistence and removes it from the registry.
     */
    public void unload() {
        list_ = null;
        persistenceMechanism_.unload();
        ObjectRegistry.getInstance().remove(name_);
    }

    /**
     * Lookup an already existing peristing object with the given name,
     * or create a new one if none is registered
     * @param name The unique name of the object to attempt to lookup
     */
    public static IPersistedObject getInstance(String name) {
        DistributedArrayList rval = (DistributedArrayList)ObjectRegistry.getInstance().get(name);
        if (rval == null) {
            rval = new DistributedArrayList(name);
        }
        return rval;
    }

    /** Get the unique name of the persisted object
     * @return String
     */
    public String getName() {
        return name_;
    }

    /** Trims the capacity of this <tt>DynamicArray</tt> instance to be the
     *  list's current size.  An application can use this operation to minimize
     *  the storage of an <tt>ArrayList</tt> instance.
     */
    public void trimToSize() {
        list_.trimToSize();
    }

    /** Increases the capacity of this <tt>DynamicArray</tt> instance, if
     *  necessary, to ensure  that it can hold at least the number of elements
     * specified by the minimum
     *  capacity argument.
     *
     *  @param   minCapacity   the desired minimum capacity.
     */
    public void ensureCapacity(int minCapacity) {
        list_.ensureCapacity(minCapacity);
    }

    /** Returns the number of elements in this list.
     */
    public int size() {
        return list_.size();
    }

    /** Tests if this list has no elements.
     *
     * @return  <tt>true</tt> if this list has no elements;
     *          <tt>false</tt> otherwise.
     */
    public boolean isEmpty() {
        return list_.isEmpty();
    }

    /** Returns <tt>true</tt> if this list contains the specified element.
     *  More formally, returns <tt>true</tt> if and only if this list contains
     * at least one element <tt>e</tt> such that
     * <tt>(o==null ? e==null : o.equals(e))</tt>.
     *
     * @param elem element whose presence in this List is to be tested.
     * @return  <code>true</code> if the List contains the specified element.
     */
    public boolean contains(Object elem) {
        return list_.contains(elem);
    }

    /** Searches for the first occurence of the given argument, testing
     * for equality using the <tt>equals</tt> method.
     *
     * @param   elem   an object.
     * @return  the index of the first occurrence of the argument in this
     *          list; returns <tt>-1</tt> if the object is not found.
     * @see     java.lang.Object#equals(java.lang.Object)
     */
    public int indexOf(Object elem) {
        return list_.indexOf(elem);
    }

    /** Returns the index in this list of the last occurrence of the
     * specified element, or -1 if the list does not contain this element.
     * More formally, returns the highest index <tt>i</tt> such that
     * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
     * or -1 if there is no such index.
     *
     * @param elem element to search for.
     * @return  the index in this list of the last occurrence of the
     *          specified element, or -1 if the list does not contain this
     *          element.
     */
    public int lastIndexOf(Object elem) {
        return list_.lastIndexOf(elem);
    }

    /** Returns an array containing all of the elements in this collection.
     *
     * @return Object[] an array containing all of the elements in this collection.
     */
    public Object[] toArray() {
        return list_.toArray();
    }

    /** Returns an array containing all of the elements in this collection
     * a new array is created.
     *
     * @param array Object[] Input array to be used, if enough space exists
     * @return Object[] an array containing all of the elements in this collection.
     */
    public Object[] toArray(Object[] array) {
        return list_.toArray(array);
    }

    /** gets the given object at the given index
     *
     * @param index The index to find the object at
     * @return The Object found at the given location
     */
    public Object get(int index) {
        return list_.get(index);
    }

    /** this syncs the local list to the data saved in the given node
     * @param node Inode The Node to sync up
     */
    public void syncNode(final INode node) {
        DistributedArrayListStub stubArray = new DistributedArrayListStub(node, name_);
        int remoteTransactionCount = stubArray.getTransactionCount();
        int localTransactionCount = transactionCount_;
        if (localTransactionCount < remoteTransactionCount) {
            logger_.debug("syncNode() Transaction Count differ local=" + localTransactionCount + " remove=" + remoteTransactionCount + " starting sync");
            Object[] obj = stubArray.toArray();
            list_.clear();

            for (int t = 0; t < obj.length; t++) {
                if (obj[t] != null) {
                    list_.add(t, obj[t]);
                }
            }

            transactionCount_ = remoteTransactionCount;
        }
    }

    /** Returns the hash code value for this object.*/
    public int hashCode() {
        return list_.hashCode();
    }

    /** This will print the contents of the list nicely */
    public void dump(TableSet results) {
        String[] header = new String[]{"Index", "Data"};
        results.header(header);
        for (int t = 0; t < list_.size(); t++) {
            Object obj = list_.get(t);
            if (obj != null) {
                results.add("" + t, true, obj.toString());
            }
        }
    }
}
