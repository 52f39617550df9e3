package com.melnebex.util.cluster.persistence;

import java.io.Serializable;

/**
 *Defines a simple key/value pair  shared over the cluster
 */
public class HashEntry implements Serializable{
    /**
     * Fields are public and mutable, and both may be null.
     */
    public Object key_;
    public Object value_;        
    public HashEntry(Object key,Object value){
        key_=key;
        value_=value;    
    }
}
