/*
 * Carries a session manager's active, outside-schedule and under-construction flags under the
 * SESSION_MANAGER_ACTIVE_STATUS type.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

public class ActiveStatusEvent extends CSEventObject
{
    private boolean active;
    /**
     * Boxed, so it may be null and isOutsideSchedule returns it unchanged; callers unboxing it
     * must allow for null.
     */
    private Boolean outsideSchedule;
    private boolean underConstruction;

    private static final long serialVersionUID = -7949936480717612240L;

    public ActiveStatusEvent(Object source, boolean active, Boolean outsideSchedule, boolean underConstruction)
    {
        super(source, ICameronFixEvent.SESSION_MANAGER_ACTIVE_STATUS);
        this.active            = active;
        this.outsideSchedule   = outsideSchedule;
        this.underConstruction = underConstruction;
    }

    public boolean isActive()
    {
        return active;
    }

    public Boolean isOutsideSchedule()
    {
        return outsideSchedule;
    }

    public boolean isUnderConstruction()
    {
        return underConstruction;
    }
}
