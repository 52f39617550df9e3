package com.melnebex.fix.util.persistence;

import java.io.IOException;
import java.util.List;

/**
 ******************************************************************************************************************************
 * An interface for object capable of persisting additional data beyond what is required by a GenericFix object
 ******************************************************************************************************************************
 */

public interface IExtendedPersister extends IPersister
{
    /**
     * Keys for configuration properties that implementations read.
     */
    public static final String BASE_LOG_FILE = "baselogfile";
    public static final String CACHE = "cache";
    public static final String SYNCH_AFTER_WRITE = "synchAfterWrite";
    public static final String HA_SMART_SYNCH_AFTER_WRITE = "haSmartSynchAfterWrite";
    public static final String PERSIST_INPUT_MESSAGES = "persistInputMessages";
    
    // index definitions from setAttribute/getAttribute
    public static final int LAST_RESET_TIME = 0;  
    /**
     * Attribute indexes form a dense range starting at 0; a new index must be added after the last
     * one and MAX_DEFINED_INDEX moved to it.
     */
    public static final int LAST_LOGGED_ON_STATUS_EVENT = 1;  
    public static final int BLOCKED_STATUS = 2;    
    /**
     * Inclusive upper bound: setAttribute is documented to throw IndexOutOfBoundsException above
     * this value or below 0.
     */
    public static final int MAX_DEFINED_INDEX = BLOCKED_STATUS;
    
   /**
     ********************************************************************************************************
     * This is a method to get a value that can be persisted, given a index
     *
     * @param index int The index used to identify an attribute to be persisted
     *
     *@return the Object that is persisted.
     ********************************************************************************************************
     */    
    public Object getAttribute(int index);

    /**
     ********************************************************************************************************
     * This sets an attribute with a specified index.
     * 
     * @param index int The index used to identify an attribute to be persisted
     * @param toPersist the Object that is to be persisted
     *
     * @throws java.lang.IndexOutOfBoundsException Thrown if the index specified is out of the defined bounds 
     *                         (less than 0 or greater than MAX_DEFINED_INDEX)
     * @throws java.io.IOException Thrown if an exception occurs in persisting the data
     ********************************************************************************************************
     */    
    public void setAttribute(int index, Object toPersist) throws java.lang.IndexOutOfBoundsException, java.io.IOException;
    
   /**
     ********************************************************************************************************
     * This is a method to get a list of all of the outgoing messages
     *
     * @return the list of outgoing messages stored by the persister
     ********************************************************************************************************
     */    
    public List getOutMessageList();
}
