package com.melnebex.util.notification;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;

public class CSEventObject extends EventObject implements Cloneable
{
    /**
     * This one formatter is shared by every instance and is used only by toString.
     */
    protected static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    /**
     * The Date is transient, so after deserialization it is rebuilt lazily from time.
     */
    private transient Date date= null;
    private long time;
    private int type;
    /**
     * This field keeps the source through serialization, because EventObject's own source field is
     * transient.
     */
    protected Object source;

    public CSEventObject(Object source, int type) {
        super(source);
        this.source = source;
        this.time = System.currentTimeMillis();
        this.type = type;
    }

    public Date getTime() {
        if (date == null)
            date= new Date(time);

        return date;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the a Object whose type dependes on the type
     * of the event.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Replaces the source of this event.
     */
    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * A copy of this event, so that a forwarded event can take another source without changing
     * this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The time of this event in the shared format, which is used under its lock.
     */
    protected String formatTime() {
        synchronized (timeFormat) {
            return timeFormat.format(getTime());
        }
    }

    public String toString() {
        return getClass().getName() + "[time="+formatTime() + ", type=" + type +
            ", source=" + source + "]";
    }

    /**
     * Dropping the source also sets it to null on this live object, not only in the written copy.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // A source that cannot be serialized is dropped
        if (!(source instanceof Serializable))
        {
            source= null;
        }
        s.defaultWriteObject();
    }
}
