package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.thread.ManagedThreadHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is to be used where local and remote objects need to be registered under a name.
 *
 */
public class ObjectRegistry
    extends ManagedThreadHelper{
    private Hashtable objectTable_;
    private IClusterServer server_;
    private RegisteredFIFOQueue queue_;

    /**
     * The class is looked up by name and cached in objectRegistryClass. Field initializers run
     * before the constructor body, so logger_ is already set when the constructor logs.
     */
    protected transient ILogger logger_ = LoggerManager.getLogger(ObjectRegistry.objectRegistryClass == null ? (ObjectRegistry.objectRegistryClass = classForName("com.melnebex.util.cluster.persistence.ObjectRegistry")) : ObjectRegistry.objectRegistryClass);

    public static final int OBJECT_LIST = 48129;
    public static final int GET_OBJECT = 48130;

    public static final String QUEUE_NAME = "ObjectRegistryQueue";
    protected static final String HASHTABLE_NAME = "ObjectRegistryHashtable";
    /**
     * Holds the single instance created on first use by getInstance.
     */
    private static ObjectRegistry lifeLine_ = null;

    /**
     * Creates the registry, registers its queue and command line processor and starts the thread.
     */

    private ObjectRegistry() {
	super("ObjectRegistry");
	logger_.debug("ObjectRegistry()");
	objectTable_ = new Hashtable();
	// The registry's own queue is stored in the table like any other object, which is why
	// objectList filters out RegisteredFIFOQueue.
	queue_ = new RegisteredFIFOQueue(this);
	put(queue_);
	new ObjectRegistryCommandLineProcessor(this);
	// Daemon, so this thread does not keep the VM running. start comes last, after all fields are
	// set.
	setDaemon(true);
	start();
    }

    /**
     * This method is to be used to ensure that there is only one ObjectRegistry per VM.
     *
     * @return the instance for this VM
     */

    public static final synchronized ObjectRegistry getInstance() {
	if (lifeLine_ == null) {
	    lifeLine_ = new ObjectRegistry();
	}
	return lifeLine_;
    }
    
    /**
     *
     * Retrieve an object
     * @param key the name of the object
     * @return the object
     *
     */

    public IPersistedObject get(String key) {
	return (IPersistedObject)objectTable_.get(key);
    }
    
    /**
     *
     * Put an object
     * @param toi the object to add
     *
     */

    public void put(IPersistedObject toi) {
	logger_.debug("put(" + toi.getClass().getName() + ")");
	// An object with a name already present replaces the earlier one.
	objectTable_.put(toi.getName(), toi);
	DistributedTransaction []waitList = null;
        server_ = ClusterHandle.getInstance();
	// Only the primary node announces the change. It then waits on the transactions returned by
	// distribute before put returns.
	if (server_ != null && server_.isPrimary()) {
	    // announce the new object to the other nodes
	    DistributedTransaction dt = new DistributedTransaction(3004, new Transaction(43779, new Event(1006, new ObjectType(toi))));
	    waitList = server_.distribute(dt);
	}
	if (waitList != null) {
	    server_.waitForNodes(waitList);
	}
    }

    /**
     *
     * Remove an object from the registry
     * @param objectName the name of the object to remove
     *
     */

    public void remove(String objectName) {
	logger_.debug("remove(" + objectName + ")");
	// The local entry is removed and destroyed before the removal is announced to other nodes.
	IPersistedObject obj = (IPersistedObject)objectTable_.remove(objectName);
	if (obj != null) {
	    ObjectType.destroy(obj);
	}
	DistributedTransaction []waitList = null;
        server_ = ClusterHandle.getInstance();
	if (server_ != null && server_.isPrimary()) {
	    // announce the removal to the other nodes
	    DistributedTransaction dt = new DistributedTransaction(null, 3004, new Transaction(43779, new Event(1007, objectName)));
	    waitList = server_.distribute(dt);
	}
	if (waitList != null) {
	    server_.waitForNodes(waitList);
	}
    }

    /**
     *
     * Retrieve the list of object types
     * @return an ObjectType[] of the objects
     *
     */

    public ObjectType[] objectList() {
	logger_.debug("objectList()");
	Object []keys = objectTable_.keySet().toArray();
	ArrayList results = new ArrayList();
	for (int t = 0; t < keys.length; t++) {
	    IPersistedObject obj = get((String)keys[t]);
	    // The registry's own queue is left out of the listing.
	    if (!(obj instanceof RegisteredFIFOQueue)) {
		results.add(new ObjectType(obj));
	    }

	}
	ObjectType []rval = new ObjectType[results.size()];
	for (int t = 0; t < results.size(); t++) {
	    rval[t] = (ObjectType)results.get(t);
	}
	return rval;
    }
    
    /**
     *
     * @return a string represenation of the object
     *
     */

    public String toString() {
	ObjectType []list = objectList();
	String rval = "ObjectRegistry[";
	for (int t = 0; t < list.length; t++) {
	    rval += list[t].name_ + ", ";
	}
	rval += "]=" + objectTable_.size();
	return rval;
    }
    
    /**
     *
     * Put an event
     * @param event the event
     *
     */

    public void putEvent(com.melnebex.util.misc.Event event) {
	queue_.put(event);
    }
    
    /**
     *
     * Process some events
     * @param threadId the id of the thread
     * @exception Exception if there is an error
     *
     */

    public void process(int threadId)
	throws Exception {
	// The cast is outside the try, so an event that is not a RemoteEvent propagates out of process
	// instead of disconnecting a node.
	RemoteEvent event = (RemoteEvent)queue_.get();
        try {
	    switch (event.type_) {
		case OBJECT_LIST: {
		    event.setResult(objectList());
		    break;
		}

		default: {
		    // Any type other than OBJECT_LIST, GET_OBJECT included, reaches the catch and
		    // disconnects the sending node.
		    throw new Exception("Unknown Event type " + event.type_);
		}

            } // switch ..
        } catch (Exception e) {
	    if (event != null) {
		event.getNode().disconnect("Exception:" + e);
	    }
        }
    }

    static Class objectRegistryClass;

    static Class classForName(String className) {
          try {
                return Class.forName(className);
          } catch(java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
          }
    }
}
