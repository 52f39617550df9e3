package com.melnebex.util.schedule;

import java.util.Collection;

/**
 * ISchedulingFactory is the interface for the factory for creating IScheduler
 * objects. The factory maintains the configured IScheduledTask objects, and 
 * as needed, creates an IScheduler and schedules all of the available IScheduledTask
 * objects.
 * 
 */
public interface ISchedulingFactory {

    /**
     * Returns a Collection of known tasks. This is a Collection of IScheduledTask objects.
     * @return the Collection of known tasks. 
     */
    Collection getKnownTasks();

    /**
     * Returns a Collection of "new", unscheduled tasks. This Collection is a
     * collection of the Object prototype used to create the IScheduledTask.
     * @return the Collection of new tasks. 
     */
    Collection getNewTasks();
    
    /**
     * Returns the scheduler active for this factory.
     * @return the scheduler active for this factory
     */
    IScheduler getScheduler();

    /**
     * Creates the scheduled tasks given a source and returns
     * the IScheduledTaskList object. The configuration is cumulative. Each configuration
     * adds to the configuration present in the factory. If a conflict occurs (e.g., a
     * task has been scheduled and then the configuration changes its parameters) then the
     * most recently added configuration takes precedence. The method returns the active list
     * of all of the configured schedules.
     * @param source java.net.URL, java.io.File, or byte[]
     * @return a List of IScheduledTask objects 
     * @throws Exception if the source is invalid, cannot be parsed, or cannot be instantiated
     */
    IScheduledTaskList createScheduledTasks( Object source )
    	throws Exception;

    /**
     * Clears all the known tasks and configurations
     */
    public void clear();

}
