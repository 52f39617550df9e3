package com.melnebex.fix;

import com.melnebex.fix.message.Message;

/**
 * This class provides base implementation of the FIX Session Listener.
 * You are free to subclass it and selectively override its methods.
 * This class should be considered semi-private. It is not intended as 
 * part of any exposed API, but instead as a convenience. 
 * Changes due to development should be expected. 
 */ 
public class SessionListenerBase implements ISessionListener {

    /**
     * @see ISessionListener#customizeLogonResponse(Message, Message)
     */
    public void customizeLogonResponse(Message inMsg, Message outMsg) {
    }

    /**
     * @see ISessionListener#logonAccepted(Message)
     */
    public String logonAccepted(Message inMsg) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * @see ISessionListener#partyAccepted(Message)
     */
    public String partyAccepted(Message inMsg) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * @see ISessionListener#resendStatus(boolean, int, int)
     */
    public void resendStatus(boolean inResend, int beginSeqNo, int endSeqNo) {
    }

    /**
     * @see ISessionListener#shouldResend(Message)
     */
    public boolean shouldResend(Message outMsg) {
        // By default every outbound message offered is resent; override this to skip some.
        return true;
    }

    /**
     * @see ISessionListener#updateInMsgSeqNum(int)
     */
    public void updateInMsgSeqNum(int msgSeqNum) {
    }

    /**
     * @see ISessionListener#updateOutMsgSeqNum(int)
     */
    public void updateOutMsgSeqNum(int msgSeqNum) {
    }

}
