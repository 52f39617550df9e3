/*
 * Wraps a distributed array list with file-backed persistence. getInstance returns the registry's
 * list for a name, otherwise one loaded through FilePersistenceMechanism, otherwise a new list
 * that is written to disk at once. The constructor and readObject each attach a fresh
 * FilePersistenceMechanism and a logger named after the class plus the instance name, so a
 * deserialized list can stream itself again.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Persisted ArrayList.
 *
 */
public class PersistedArrayList
extends DistributedArrayList
implements ITransactionObject {

    protected PersistedArrayList(String name) {
        super(name);
        logger_ = LoggerManager.getLogger(PersistedArrayList.class.getName() + "_" + name);

        persistenceMechanism_ = new FilePersistenceMechanism(this);
    }
    
    /**
     * Get the registered instance, load it from disk, or create and persist a new one.
     * @param name instance name
     * @return the persisted list
     */
    public static IPersistedObject getInstance(String name) {
        PersistedArrayList rval = (PersistedArrayList)ObjectRegistry.getInstance().get(name);
        if (rval == null) {
            rval = (PersistedArrayList)FilePersistenceMechanism.loadInstance(name);
        }

        if (rval == null) {
            rval = new PersistedArrayList(name);
            rval.streamToDisk();
        }

        return rval;
    }

    public void streamToDisk() {
        ((FilePersistenceMechanism)persistenceMechanism_).streamObjectToDisk();
    }

    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Fields are restored first, because the logger name built on the next line reads name_.
        s.defaultReadObject();
        logger_ = LoggerManager.getLogger(PersistedArrayList.class.getName() + "_" + this.name_);
        logger_.debug("readObject()");
    
        persistenceMechanism_ = new FilePersistenceMechanism(this);
    }
}
