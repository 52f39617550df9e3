package com.melnebex.util.schedule;

import java.util.List;

/**
 * The IScheduledTaskList is an interface containing a collection of IScheduledTask objects
 * that are to be started at specific times. It contains all the methods of the java
 * List as well as the Object.clone(),
 * and also defines that objects on the List are of the IScheduledTask (instead of just Object).
 * 
 */
public interface IScheduledTaskList extends List {

    /**
     * Clones the IScheduledTaskList. All the objects contained in the list also have a clone method
     * invoked.
     * @return a cloned list
     * @throws CloneNotSupportedException if any of the objects contained in the List cannot be cloned
     */
    public Object clone()
        throws CloneNotSupportedException;
    
}
