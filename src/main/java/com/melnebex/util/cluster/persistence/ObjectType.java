/*
 * Serializable description of a registered object as its name plus an int type code, so
 * ObjectRegistry can announce the object to other nodes and rebuild it there. The constructor maps
 * the object's exact runtime class to a code. create turns the code back into an instance by
 * calling that class's getInstance with the stored name. getType renders the code as a class name
 * for display. Class lookups are resolved once and kept in static fields.
 */
package com.melnebex.util.cluster.persistence;

import java.io.Serializable;

public class ObjectType
  implements Serializable {
  public String name_;
  public int type_;
  /**
   * Codes are compared only by equality, and no constant uses 48134.
   */
  public static final int CACHED_ARRAY = 48129;
  public static final int DISTRIBUTED_ARRAY_LIST = 48130;
  public static final int DISTRIBUTED_FIFO_QUEUE = 48131;
  public static final int DISTRIBUTED_HASHTABLE = 48132;
  public static final int PERSISTED_ARRAY_LIST = 48133;
  public static final int PERSISTED_HASHTABLE = 48135;
  
  public ObjectType(IPersistedObject obj) {
      name_ = obj.getName();
      // Matching is by exact class, so a subclass of a listed type is not matched and reaches the
      // RuntimeException below.
      if (obj.getClass() == (cachedArrayClass == null ? (cachedArrayClass = classForName("com.melnebex.util.cluster.persistence.CachedArray")) : cachedArrayClass)) {
	  type_ = CACHED_ARRAY;
      } else if (obj.getClass() == (persistedHashtableClass == null ? (persistedHashtableClass = classForName("com.melnebex.util.cluster.persistence.PersistedHashtable")) : persistedHashtableClass)) {
	  type_ = PERSISTED_HASHTABLE;
      } else if (obj.getClass() == (persistedArrayListClass == null ? (persistedArrayListClass = classForName("com.melnebex.util.cluster.persistence.PersistedArrayList")) : persistedArrayListClass)) {
	  type_ = PERSISTED_ARRAY_LIST;
      } else if (obj.getClass() == (distributedArrayListClass == null ? (distributedArrayListClass = classForName("com.melnebex.util.cluster.persistence.DistributedArrayList")) : distributedArrayListClass)) {
	  type_ = DISTRIBUTED_ARRAY_LIST;
      } else if (obj.getClass() == (distributedFifoQueueClass == null ? (distributedFifoQueueClass = classForName("com.melnebex.util.cluster.persistence.DistributedFIFOQueue")) : distributedFifoQueueClass)) {
	  type_ = DISTRIBUTED_FIFO_QUEUE;
      } else if (obj.getClass() == (distributedHashtableClass == null ? (distributedHashtableClass = classForName("com.melnebex.util.cluster.persistence.DistributedHashtable")) : distributedHashtableClass)) {
	  type_ = DISTRIBUTED_HASHTABLE;
      } else {
	  throw new RuntimeException("Unknown Object Type " + obj.getName() + " " + obj.getClass());
      }
  }

  public IPersistedObject create() {
      IPersistedObject obj = null;
      // A code that matches no case leaves obj null, and create returns null.
      switch (type_) {
	  case CACHED_ARRAY: {
	      obj = CachedArray.getInstance(name_);
	      break;
	  }

	  case DISTRIBUTED_ARRAY_LIST: {
	      obj = DistributedArrayList.getInstance(name_);
	      break;
	  }

	  case DISTRIBUTED_FIFO_QUEUE: {
	      obj = DistributedFIFOQueue.getInstance(name_);
	      break;
	  }

	  case DISTRIBUTED_HASHTABLE: {
	      obj = DistributedHashtable.getInstance(name_);
	      break;
	  }
	  
	  case PERSISTED_ARRAY_LIST: {
	      obj = PersistedArrayList.getInstance(name_);
	      break;
	  }
	  
	  case PERSISTED_HASHTABLE: {
	      obj = PersistedHashtable.getInstance(name_);
	      break;
	  }
      }
      return obj;
  }

  /**
   * Called by ObjectRegistry.remove after the entry is taken out of the table; only an exact
   * CachedArray is closed.
   */
  public static void destroy(IPersistedObject obj) {
    if (obj.getClass() == (cachedArrayClass == null ? (cachedArrayClass = classForName("com.melnebex.util.cluster.persistence.CachedArray")) : cachedArrayClass)) {
      CachedArray ca = (CachedArray)obj;
      ca.close();
    }
  }

  public String getType() {
    switch(type_){
    case CACHED_ARRAY:return "CachedArray";
    case DISTRIBUTED_ARRAY_LIST:return "DistributedArrayList";
    case DISTRIBUTED_FIFO_QUEUE:return "DistributedFIFOQueue";
    case DISTRIBUTED_HASHTABLE:return "DistributedHashtable";
    case PERSISTED_ARRAY_LIST:return "PersistedArrayList";
    case PERSISTED_HASHTABLE:return "PersistedHashtable";
    }
    return "Unknown";
  }

  /**
   * Null until first used; the check-then-assign in callers is not synchronized, so two threads
   * may each resolve it, and both get the same Class.
   */
  static Class cachedArrayClass;

  static Class persistedHashtableClass;

  static Class persistedArrayListClass;

  static Class distributedArrayListClass;

  static Class distributedFifoQueueClass;

  static Class distributedHashtableClass;

  /**
   * Turns a missing class into NoClassDefFoundError, an Error, so callers such as the constructor
   * need no checked-exception handling.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
