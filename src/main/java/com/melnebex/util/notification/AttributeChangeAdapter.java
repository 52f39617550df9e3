/*
 * Listener base class whose subclasses override attributeChanged; events of any other type are
 * ignored.
 */
package com.melnebex.util.notification;

/*
 * Forwards attribute change events (type 1000) to attributeChanged.
 */
public class AttributeChangeAdapter
    implements ICSEventListener
{

    public AttributeChangeAdapter() {
    }

    public void onEvent(CSEventObject evt) throws Exception {
        // The cast assumes every type-1000 event is an AttributeChangeEvent.
        if(evt.getType() == 1000)
            attributeChanged((AttributeChangeEvent)evt);
    }

    public void attributeChanged(AttributeChangeEvent evt) {}

}
