package com.melnebex.util.schedule;

import java.util.List;
import java.util.TimeZone;

/**
 * ISchedule maintains a schedule created from other schedules, inclusions,
 * and exclusions. The schedule and inclusions/exclusions should be added only
 * once and in a tree structure, otherwise the same inclusion/exclusion may
 * be counted more than once.
 * 
 */
public interface ISchedule {

    /**
     * Returns the list of inclusions. When adding a schedule to an existing
     * schedule, any inclusions and exclusions from that schedule are added.
     * @return the list of inclusions
     */
    public List getInclusions();

    /**
     * Returns the list of exclusions. When adding a schedule to an existing
     * schedule, any inclusions and exclusions from that schedule are added.
     * @return the list of exclusions
     */
    public List getExclusions();
    
    /**
     * Returns the unique name of this schedule.
     * @return the unique name of this schedule
     */
    public String getName();

    /**
     * Returns the list of schedules maintained by this schedule.
     * @return the list of schedules maintained by this schedule
     */
    public List getSchedules();

    /**
     * Adds another schedule to this one. The schedule is added in relation
     * to the existing and future inclusions/exclusions. All inclusions and exclusions
     * for the specified schedule are added and are then manipulated in relation to
     * inclusions and exclusions that follows the addSchedule call.
     * @param schedule the schedule to add
     */
    public void addSchedule(ISchedule schedule);

    /**
     * Adds an inclusion to the day timings maintained in this schedule
     * @param timing the ITimeSpec object to add
     */
    public void addInclusion(ITimeSpec timing);

    /**
     * Removes an inclusion from the day timings maintained in this schedule
     * @param timing the ITimeSpec object to remove
     */
    public void removeInclusion(ITimeSpec timing);
    
    /**
     * Adds an exclusion to the day timings maintained in this schedule. When added,
     * the exclusion is applied to existing inclusions/exclusions.
     * @param timing the timing to exclude
     */
    public void addExclusion(ITimeSpec timing);

    /**
     * Removes an exclusion from the day timings maintained in this schedule
     * @param timing the ITimeSpec object to remove
     */
    public void removeExclusion(ITimeSpec timing);

    /**
     * Returns the time zone for this schedule
     * @return the time zone for this schedule
     */
    public TimeZone getTimeZone();
}
