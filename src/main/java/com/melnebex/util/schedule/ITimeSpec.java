package com.melnebex.util.schedule;

import java.util.Date;
import java.util.TimeZone;

/**
 * ITimeSpec specifies a time at which a scheduled task is to be run (or has been
 * run). The ITimeSpec is registered with an IScheduledTask
 * so that it will be run at the specified times. An ITimeSpec that used defaults
 * for month, day of week, year, etc., will be run based on the next available
 * matching date and time values.
 * 
 */
public interface ITimeSpec {

    /**
     * Returns whether this ITimeSpec describes a recurrent schedule, as
     * opposed to a one-time execution.
     * @return the repeat flag
     */
    public boolean isRepetitive();

    /**
     * Returns whether the next scheduled time should be calculated.
     * @return the next enabled flag
     */
    public boolean isNextEnabled();

    /**
     * Sets whether the next scheduled time should be calculated.
     * @param nextEnabled the flag indicating if the next scheduled time should be calculated
     */
    public void setNextEnabled( boolean nextEnabled );

    /**
     * Specifies an instance of the IScheduledTask that uses
     * this ITimeSpec.
     * @param task the task using this ITimeSpec or null 
     */
    public void setListener( IScheduledTask task );
    
    /**
     * The time zone for this ITimeSpec
     * @return the time zone for this ITimeSpec
     */
    public TimeZone getTimeZone();

    /**
     * @return the year or -1 if not scheduled
     */
    public int getYear();

    /**
     * @return the month or -1 if not scheduled
     */
    public int getMonth();

    /**
     * @return the day of month or -1 if not scheduled
     */
    public int getDayOfMonth();

    /**
     * @return the hour of the day or -1 if not scheduled
     */
    public int getHour();

    /**
     * @return the minute of the hour or -1 if not scheduled
     */
    public int getMinute();
    
    /**
     * @return the day of the week or -1 if not scheduled. The constants 
     *   in java.util.Calendar may be used.
     */
    public int getDayOfWeek();

    /**
     * Compares the date using the constraints (or lack of constraints) for this time spec.
     * It compares the specified date with the date parts specified
     * by this time spec. For example, if a time spec has hour 20 and minute 5, Monday through Friday,
     * then all such dates with that time (8:05PM) will match, regardless of year.
     * 
     * @param date the date to compare
     * @return true if the time matches, false if not
     */
    public boolean isMatch( Date date );

    /**
     * Returns the next time to run, or -1 if no time applies.
     * @return milliseconds since January 1, 1970, GMT
     */
    public long getNextScheduledTime();

}
