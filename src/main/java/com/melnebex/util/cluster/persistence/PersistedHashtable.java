/*
 * Keeps a distributed hashtable persisted to disk. getInstance looks for a table in the registry
 * first, then tries a file load, and finally creates a new table that it streams to disk at once.
 * The constructor and readObject each set a per-name logger and a new FilePersistenceMechanism.
 * streamToDisk hands the write to that mechanism. A main method fills a demo table with 10000
 * entries and prints its size.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Distributed hashtable that is persisted to disk.
 *
 */
public class PersistedHashtable
extends DistributedHashtable
implements ITransactionObject {

    protected PersistedHashtable(String name) {
        super(name);
        logger_ = LoggerManager.getLogger(PersistedHashtable.class.getName() + "_" + name);
        logger_.debug("PersistedHashtable(" + name + ")");
        
        persistenceMechanism_ = new FilePersistenceMechanism(this);
    }
    
    /**
     * Get the registered instance, load it from disk, or create and persist a new one.
     * @param name instance name
     * @return the persisted hashtable
     */
    public static IPersistedObject getInstance(String name) {
        LoggerManager.getLogger(PersistedHashtable.class).debug("getInstance(" + name + ")");
        PersistedHashtable rval = (PersistedHashtable)ObjectRegistry.getInstance().get(name);
        if (rval == null) {
            rval = (PersistedHashtable)FilePersistenceMechanism.loadInstance(name);
        }

        if (rval == null) {
            rval = new PersistedHashtable(name);
            // A newly created table is written straight away, before any entry is added.
            rval.streamToDisk();
        }

        return rval;
    }

    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Fields must be read before the logger is built, since its name uses name_.
        s.defaultReadObject();
        logger_ = LoggerManager.getLogger(PersistedHashtable.class.getName() + "_" + this.name_);
        logger_.debug("readObject()");
    
        persistenceMechanism_ = new FilePersistenceMechanism(this);
    }

    public void streamToDisk() {
        logger_.debug("streamToDisk()");
        ((FilePersistenceMechanism)persistenceMechanism_).streamObjectToDisk();
    }

    public static void main(String[] args) {
        LoggerManager.setupBasicConfiguration();
        LoggerManager.setLevel(Level.INFO);
        PersistedHashtable ph = (PersistedHashtable)PersistedHashtable.getInstance("demo");
        
        for (int t=0; t<10000; t++) {
            // Keys carry the loop index and the current time, so they stay distinct within a run
            // and differ from keys written in earlier runs.
            ph.put("key [" + t + "] " + System.currentTimeMillis(), "value");
        }
        
        System.out.println("Hash size " + ph.size());

    }
}
