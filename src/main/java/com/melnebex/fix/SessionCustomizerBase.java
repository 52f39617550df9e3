package com.melnebex.fix;

import com.melnebex.fix.message.Message;

/**
 * Base class for session customizers that you only have to implement certain methods for.
 */
public class SessionCustomizerBase
	implements ISessionCustomizer {

/**
 * All hooks are no-ops, so a subclass overrides only the ones it needs.
 */
public void customizeLogonResponse(Object eventSource, Message logonRequest, Message logonResponse) {
}
/**
 * Returning null gives no code, so a SessionCustomizerList goes on to its next customizer.
 */
public String logonAccepted(Object eventSource, Message logonMessage) {
    return null;
}
public String partyAccepted(Object source, Message logonMessage) {
    return null;
}

/**
 * Returning true lets the resend go ahead unless another customizer in a list returns false.
 */
public boolean shouldResend(Object eventSource, Message message) {
	return true;
}
}
