package com.melnebex.util.schedule;

import com.melnebex.util.task.ITask;

import java.util.List;

/**
 * IScheduledTask is a scheduled task that is to be run (or has been
 * run) at a specific time. The IScheduledTask is registered with an IScheduler
 * so that it will be run at one or more times. An IScheduledTask cannot be registered
 * with more than one IScheduler at a time. It does not need to be registered
 * with an IScheduler when created. When the IScheduler signals an IScheduledTask,
 * the IScheduledTask.onScheduledTime method is called.
 * 
 */
public interface IScheduledTask {

    /**
     * Called when the given ITimeSpec matches the time now.
     * @param timeSpec the ITimeSpec that matched
     */
    public void onScheduledTime(ITimeSpec timeSpec);

    /**
     * Called when added to an IScheduler.
     * @throws Exception if the schedule cannot be created
     */
    public void schedule()
        throws Exception;

    /**
     * Called when removed from an IScheduler.
     */
    public void unSchedule();

    /**
     * Returns the next ITimeSpec object associated with this task. The IScheduler
     * will sort and schedule each ITimeSpec and call onScheduledTime() when
     * the schedule comes on.
     * @return the next time to run 
     */
    public ITimeSpec getNextEvent();

    /**
     * Returns a List of ITimeSpec objects representing the next events
     * @return a List of ITimeSpec objects representing the next events
     */
    public List getNextEvents();
    
    /**
     * Clones the IScheduledTask.
     * @return the cloned IScheduledTask
     * @throws CloneNotSupportedException if the task cannot be cloned
     */
    public Object clone() throws CloneNotSupportedException;

    /**
     * Returns the ITask that may be cloned for execution
     * @return the ITask
     */
    public ITask getTask();
    
    /**
     * Returns the ISchedule used to define this execution
     * @return the ISchedule used to define this execution
     */
    public ISchedule getSchedule();
    
}
