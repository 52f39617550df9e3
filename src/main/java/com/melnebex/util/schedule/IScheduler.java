package com.melnebex.util.schedule;

import com.melnebex.util.task.ITask;

import java.util.Collection;

/**
 * IScheduler schedules IScheduledTask objects, signaling them
 * at the appropriate times.
 * 
 */
public interface IScheduler {

    /**
     * Schedule will cause the ITimeSpec to execute when the time is exactly
     * the value specified. An Exception is thrown if the time is in the past.
     * @param timeSpec the ITimeSpec to set on
     * @throws Exception if the time is in the past
     */
    public void schedule(ITimeSpec timeSpec) throws Exception;

    
    /**
     * Removes the given ITimeSpec from the schedule.
     * @param timeSpec the ITimeSpec to remove
     * @return true if the ITimeSpec was scheduled
     */
    public boolean unSchedule(ITimeSpec timeSpec);

    /**
     * @param task the ITask to look up
     * @return the IScheduledTask for the given ITask
     */
    public IScheduledTask getScheduledTask(ITask task);

    /**
     * @return the scheduled tasks
     */
    public Collection getScheduledTasks();

    /**
     * Returns the next scheduled time for the given ITimeSpec, or -1 if no
     * scheduled time exists.
     * 
     * @param timeSpec the ITimeSpec to evaluate
     * @return the next "start" milliseconds since 1/1/1970 GMT, or -1 if none
     */
    public long getNextScheduledTime( ITimeSpec timeSpec );

    /**
     * Adds the specified IScheduledTask
     * @param task the IScheduledTask to add
     * @throws Exception if there is an exception thrown
     */
    public void addScheduledTask( IScheduledTask task )
    	throws Exception;

    /**
     * Removes the specified IScheduledTask
     * @param task the IScheduledTask to remove
     */
    public void removeScheduledTask( IScheduledTask task );

    /**
     * Removes all the known schedule times
     */
    public void removeAll();

    /**
     * Sets the schedulerActive flag. When set, thread signaling is
     * allowed.
     * @param schedulerActive the boolean indicating whether the
     *  scheduler should poll for activity or not
     */
    public void setSchedulerActive( boolean schedulerActive );

    /**
     * @return the boolean indicating whether the
     *  scheduler should poll for activity or not
     */
    public boolean isSchedulerActive();

    /**
     * Returns the resolution of the scheduler in milliseconds.
     * @return the resolution of the scheduler in milliseconds
     */
    public long getResolution();
}
