package com.melnebex.fix;

import com.melnebex.fix.message.Message;

/**
 * ISessionListener declares no methods, so implementing this means implementing just the four
 * methods below. The session is passed as Object.
 */
public interface ISessionCustomizer
  extends ISessionListener {

  /**
   * Implemented by the client application when special actions are required
   * to be performed after a logon message is received. This is when the session
   * has received a IN sequence number that is to low.
   * The client app can add the NextExpectedMsgSeqNum tag to the supplied response
   * so tag info will be used as the next IN sequence when the client replies
   * when receiving an OUT sequence number that is too low.
   * @param session
   * @param logon IN logon message.
   * @param logonResponse OUT logon message.
   */
  public void customizeLogonResponse(Object session, Message logon, Message logonResponse);

  /**
   * Checks if session should resend the supplied message due to the fact that
   * its sequence number is to low.
   * @param session
   * @param message the message that needs to be resent
   * @return true if the message should be resent
   */
  public boolean shouldResend(Object session, Message message);

  /**
   * Implemented by the client application to check for additional logon conditions
   * that would cause a logon failure to be returned on the session.
   * @param session
   * @param logon the logon message sent from the client
   * @return the failure reason, can be null for no failure.
   */
  public String logonAccepted(Object session, Message logon);

  public String partyAccepted(Object session, Message message);
}
