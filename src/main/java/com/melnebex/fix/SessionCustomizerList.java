/*
 * Passes each customizer callback to the registered customizers in list order, holding the list's
 * lock. Every customizer gets to customize the logon response. The acceptance checks return the
 * first non-null code and stop there, and resending needs every customizer to agree.
 */
package com.melnebex.fix;

import com.melnebex.fix.message.Message;

class SessionCustomizerList
	extends SessionListenerList
	implements ISessionCustomizer {
public synchronized void customizeLogonResponse(Object eventSource, Message logonRequest, Message logonResponse) {
	for (int i = 0; i < elementCount; ++i) {
		ISessionCustomizer l = (ISessionCustomizer)elementData[i];
		l.customizeLogonResponse(eventSource, logonRequest, logonResponse);		
	}
}
public synchronized String logonAccepted(Object eventSource, Message logonMessage) {
	String code = null;
	for (int i = 0; (code == null) && (i < elementCount); ++i) {
		ISessionCustomizer l = (ISessionCustomizer)elementData[i];
		code = l.logonAccepted(eventSource, logonMessage);
	}
	return code;
}
public synchronized String partyAccepted(Object eventSource, Message msg) {
	String code = null;
	for (int i = 0; (code == null) && (i < elementCount); ++i) {
		ISessionCustomizer l = (ISessionCustomizer)elementData[i];
		code = l.partyAccepted(eventSource, msg);
	}
	return code;
}
public synchronized boolean shouldResend(Object eventSource, Message message) {
	boolean resend = true;
	// Starts true, so an empty list resends; the first false ends the loop.
	for (int i = 0; resend && (i < elementCount); ++i) {
		ISessionCustomizer l = (ISessionCustomizer)elementData[i];
		resend = l.shouldResend(eventSource, message);
	}
	return resend;
}
}
