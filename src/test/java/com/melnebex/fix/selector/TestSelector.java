package com.melnebex.fix.selector;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.ISelector;

/**
 * Selector that allows for testing of secondary selector support
 *
 */
class TestSelector implements ISelector {

    private String _target="";

    public TestSelector(String assumeFor56){
        super();
        _target= assumeFor56;
    }
    /**
     * Returns true if the given object is selected.
     */
    public boolean isSelected (Object object) {
        // This selects only when tag 56 equals the target; a missing tag gives false. Events that
        // are not a MessageEvent carrying a Message throw ClassCastException.
        boolean tval = false;
        // Assume object is a messageEvent and compare its tag 56 value
        String oriVal56 = ((Message) ((MessageEvent) object).getMessage()).getValue(56);
        tval = _target.equals(oriVal56);
        return tval;
    }

}
