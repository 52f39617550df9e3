package com.melnebex.util.misc;

import java.io.Serializable;

/**
 * <P>Description: a request of a given type carrying some data, whose
 * result is handed back through setResult. getResult blocks until the
 * result has been set.<BR></P>
 *
 */
public class Event
    implements Serializable
{

    /**
     * Event type.
     */
    public int type_;

    /**
     * Event data.
     */
    public Object data_;

    /**
     * Result of the event, valid once resultSet_ is true.
     */
    protected Object result_;

    /**
     * True once a result has been set, even if that result is null.
     */
    protected boolean resultSet_;

    public Event(int type) {
        type_ = type;
    }

    public Event(int type, Object data) {
        type_ = type;
        data_ = data;
    }

    /**
     * Set the result and wake up any thread waiting in getResult.
     */
    public synchronized void setResult(Object result) {
        result_ = result;
        resultSet_ = true;
        notifyAll();
    }

    /**
     * Get the result, waiting until it has been set.
     * @return the result
     */
    public synchronized Object getResult() {
        while (!resultSet_) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return result_;
            }
        }
        return result_;
    }

    /**
     * Get the result, waiting at most timeoutMillis for it to be set. A
     * timeout of 0 waits until it is set, as Object.wait(0) does.
     * @param timeoutMillis the time to wait in milliseconds
     * @return the result, null if none was set before the time ran out
     */
    public synchronized Object getResult(long timeoutMillis) {
        if (timeoutMillis == 0) {
            return getResult();
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!resultSet_) {
            long remaining = end - System.currentTimeMillis();
            if (remaining <= 0) {
                return null;
            }
            try {
                wait(remaining);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return result_;
            }
        }
        return result_;
    }

}
