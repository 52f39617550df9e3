package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.ISelector;

/**
 * Simple selector which can have it's delivery status toggled
 * between selected or not.
 * @see com.melnebex.util.notification.ISelector.
 *
 */
public class Selector implements ISelector {
    /**
     * Starts false, so a new Selector rejects every event until setIsSelected(true) is called.
     */
    private boolean isSelected;

    /**
     * The event itself is ignored; only the flag decides.
     */
    public boolean isSelected(Object event) {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
