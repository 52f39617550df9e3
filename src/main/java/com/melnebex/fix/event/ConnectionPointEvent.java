/*
 * Event of a caller-chosen type carrying the connection point it concerns;
 * DeletedConnectionPointEvent fixes the type to the deletion code.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.util.notification.CSEventObject;

public class ConnectionPointEvent extends CSEventObject 
{
    private IConnectionPoint connectionPoint;
    private static final long serialVersionUID = -1220232644169307617L;
    
    public ConnectionPointEvent(Object source, int type, IConnectionPoint connectionPoint)
    {
        super(source, type);
        this.connectionPoint = connectionPoint;
    }
    
    public IConnectionPoint getConnectionPoint()
    {
        return connectionPoint;
    }
}
