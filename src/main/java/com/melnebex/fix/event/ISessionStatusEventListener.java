/*
 * Marker type joining the general event listener and session listener interfaces.
 */
package com.melnebex.fix.event;

import com.melnebex.fix.ISessionListener;
import com.melnebex.util.notification.ICSEventListener;

public interface ISessionStatusEventListener extends ICSEventListener, ISessionListener
{
}
