package com.melnebex.util.notification;

import java.rmi.Remote;

/**
 * A remotable version of ICSEventListener.
 */
public interface ICSRemoteEventListener 
						extends ICSEventListener, Remote {

}
