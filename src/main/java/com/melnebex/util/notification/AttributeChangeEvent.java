package com.melnebex.util.notification;

/**
 * Event telling listeners that an attribute changed. It has type 1000, the
 * type AttributeChangeAdapter dispatches to attributeChanged. A null
 * attribute name means the attributes were replaced as a whole.
 */
public class AttributeChangeEvent extends CSEventObject
{
    private String attributeName;
    private Object oldValue;
    private Object newValue;

    public AttributeChangeEvent(Object source, String attributeName, Object oldValue, Object newValue)
    {
        super(source, 1000);
        this.attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }
}
