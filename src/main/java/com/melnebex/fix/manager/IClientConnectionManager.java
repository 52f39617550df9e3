/*
 * Defines the settings and lifecycle of a client connection manager component: retry timing,
 * logging of attempts, sequence reset on logon, the logon attempt limit and the session manager it
 * serves.
 */
package com.melnebex.fix.manager;

import com.melnebex.util.component.IComponent;

public interface IClientConnectionManager extends IComponent {

    public boolean isConnectionScheduled();

    public long getCheckInterval();

    public void setCheckInterval(long checkInterval);

    public boolean isLogAllConnectionAttempts();

    public void setLogAllConnectionAttempts(boolean logAllConnectionAttempts);

    public long getReconnectDelay();

    public void setReconnectDelay(long reconnectDelay);

    public boolean isResetOnLogon();

    public void setResetOnLogon(boolean resetOnLogon);

	public ISessionManager getSessionManager();

	public void setSessionManager(ISessionManager sessionManager) throws Exception;

	/**
	 * Called with the reason a session ended; implementations decide from it whether to reconnect.
	 */
	public void onSessionManagerExit(Object reason);

	public void setMaxLogonAttempts(int maxLogonAttempts);

	public void setStopReconnectOnSeqNumTooLow( boolean b );

}
