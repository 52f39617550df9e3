/*
 * Carries a session manager's blocked flag under the SESSION_MANAGER_BLOCKED_STATUS type; the flag
 * is fixed at construction.
 */
package com.melnebex.fix.event;

import com.melnebex.util.notification.CSEventObject;

public class BlockedStatusEvent extends CSEventObject
{
    private boolean blocked;

    private static final long serialVersionUID = -4812730709836354291L;

    public BlockedStatusEvent(Object source, boolean blocked)
    {
        super(source, ICameronFixEvent.SESSION_MANAGER_BLOCKED_STATUS);
        this.blocked = blocked;
    }

    public boolean isBlocked()
    {
        return blocked;
    }
}
