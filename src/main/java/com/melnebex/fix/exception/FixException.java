/*
 * Base checked exception for the package. It pairs a message with an integer code from the
 * constant table, an optional data object and an optional nested throwable. The shorter
 * constructors default the code to 0 and both data and nested to null. getMessage combines all
 * four into one string that starts with the code. A NameValue array is expanded element by
 * element, and data and nested are each appended only when present.
 */
package com.melnebex.fix.exception;

import com.melnebex.util.data.NameValue;

public class FixException extends Exception {

  /**
   * Use this number if no other code is known to be appropriate.
   */
  public final static int EX_ANY = 0;
  /**
   * Codes are grouped by hundreds: single digits are general, 100s bad data, 200s crypto, 300s
   * fatal protocol, 400s non-fatal protocol, 500s logon, 600s message, 700s routing and 800s
   * timeouts.
   */
  public final static int EX_SendFailure = 1;
  public final static int EX_SendFailureMessageList = 2;
  // Problem with the format or encoding of a value
  public final static int EX_BAD_DATA_BadDataType = 100;
  public final static int EX_BAD_DATA_BadEncodedLengthType = 101;
  public final static int EX_BAD_DATA_BadTag = 102;
  public final static int EX_BAD_DATA_CannotEncode = 103;
  public final static int EX_BAD_DATA_MissingConstructor = 104;
  public final static int EX_BAD_DATA_MissingFieldName = 105;
  public final static int EX_BAD_DATA_MissingDataType = 106;
  public final static int EX_BAD_DATA_NotEncoded = 107;
  public final static int EX_BAD_DATA_UnknownClass = 108;
  public final static int EX_BAD_DATA_UnknownEncoding = 109;
  public final static int EX_BAD_DATA_UnknownFixVersion = 110;
  public final static int EX_BAD_DATA_UnknownInstanceID = 111;
  // Problem signing or encrypting a message
  public final static int EX_CRYPTO_CannotCreateEngine = 200;
  public final static int EX_CRYPTO_EncryptionNotInstalled = 201;
  public final static int EX_CRYPTO_GeneralFailure = 202;
  public final static int EX_CRYPTO_MissingEngine = 203;
  public final static int EX_CRYPTO_MissingKeyRing = 204;
  public final static int EX_CRYPTO_MissingMasterKey = 205;
  public final static int EX_CRYPTO_SignatureFailedVerification = 206;
  public final static int EX_CRYPTO_UnknownEngine = 207;
  public final static int EX_CRYPTO_UnsupportedEncryption = 208;
  // We are terminating the session.
  public final static int EX_FATAL_PROTOCOL_ApplicationRejectedParty = 300;
  // Peer sent MsgSeqNum lower than expected
  public final static int EX_FATAL_PROTOCOL_MsgSeqNumTooLow = 301;
  public final static int EX_FATAL_PROTOCOL_ResetToLowerSeqNo = 302;
  public final static int EX_FATAL_PROTOCOL_SessionNotStarted = 303;
  public final static int EX_FATAL_PROTOCOL_SessionBlocked = 304;
  public final static int EX_FATAL_PROTOCOL_RequestForUnsentMessages = 305;
  public final static int EX_FATAL_PROTOCOL_ResendRequestRejected = 306;
  // We are rejecting this message
  public final static int EX_NON_FATAL_PROTOCOL_MessageException = 400;
  public final static int EX_NON_FATAL_PROTOCOL_MissingMessages = 401;
  public final static int EX_NON_FATAL_PROTOCOL_NotAllowedInStrictMode = 402;
  public final static int EX_NON_FATAL_PROTOCOL_Timeout = 403;
  // We are rejecting the logon
  public final static int EX_LOGON_GeneralFailure = 500;
  public final static int EX_LOGON_GeneralRejection = 501;
  public final static int EX_LOGON_RejectedEncryptionMethod = 502;
  public final static int EX_LOGON_RejectedSecuritySessionInfo = 503;
  // We are rejecting the message
  public final static int EX_MESSAGE_BadDataValue = 600;
  public final static int EX_MESSAGE_BadFormat = 601;
  public final static int EX_MESSAGE_DecryptionFailure = 602;
  public final static int EX_MESSAGE_GeneralFailure = 603;
  public final static int EX_MESSAGE_IncorrectChecksum = 604;
  public final static int EX_MESSAGE_IncorrectDigest = 605;
  public final static int EX_MESSAGE_IncorrectFieldLength = 606;
  public final static int EX_MESSAGE_IncorrectMessageLength = 607;
  public final static int EX_MESSAGE_MissingDataLengthField = 608;
  public final static int EX_MESSAGE_MissingDelimiter = 609;
  public final static int EX_MESSAGE_MissingEncryptionSessionInfo = 610;
  public final static int EX_MESSAGE_MissingExpectedField = 611;
  public final static int EX_MESSAGE_MissingMessageEncoding = 612;
  public final static int EX_MESSAGE_MissingRequiredField = 613;
  public final static int EX_MESSAGE_UnknownEncoding = 614;
  public final static int EX_MESSAGE_UnknownParty = 615;
  public final static int EX_MESSAGE_UnrecognizedEncryptionSessionInfo = 616;
  // Problem routing a message
  public final static int EX_ROUTING_NoListenerForConnectionPoint = 700;
  // We have timed out waiting for...
  public final static int EX_TIMED_OUT_WaitingInput = 800;
  public final static int EX_TIMED_OUT_WaitingTestReqHeartbeat = 801;
  public final static int EX_TIMED_OUT_WaitingMessageType = 802;

  /**
   * Every constructor overwrites this initial 0, which is EX_ANY.
   */
  private int code = 0;
  /**
   * May be null. It is the only field that can change after construction, through setData.
   */
  private Object data;
  /**
   * Held apart from Throwable's cause, so getCause returns null and standard stack traces omit it.
   * Read it through getNested.
   */
  private Throwable nested;

  private static final long serialVersionUID = 8638187452867288020L;

  public FixException(int code, String msg, Object data, Throwable nested) {
    super(msg);
    this.code = code;
    this.data = data;
    this.nested = nested;
  }
  
  public FixException(int code, String msg) {
    this(code, msg, (Object) null, null);
  }
  
  public FixException(String msg) {
    // Code 0 is EX_ANY, and data and nested stay null.
    this(0, msg);
  }
  
  public int getCode() {
    return this.code;
  }

  public Object getData() {
    return this.data;
  }

  public String getMessage() {

    // For example, code 604 with message "bad sum" starts the text as "604 bad sum". A null
    // message would give "604 null".
    StringBuffer sb = new StringBuffer(code + " " + super.getMessage());
    
    if(data != null) {
      StringBuffer dataBuf;
      // An array's own toString shows only its type and hash, so each element's toString is
      // appended instead, each followed by a space.
      if(data instanceof NameValue[]) {
        dataBuf = new StringBuffer();
        NameValue[] nvs = (NameValue[])data;
        for(int i = 0; i < nvs.length; ++i) {
          dataBuf.append(nvs[i].toString() + " ");
        }
      } else {
        dataBuf = new StringBuffer(data.toString());
      }
      // Data and the nested exception each go on a new tab-indented line after a "; " separator.
      sb.append("; associated data is: \n\t" + dataBuf);
    }
    
    if(nested != null) {
      sb.append("; nested exception is: \n\t" + nested.toString());
    }
    
    return sb.toString();
  }
  
  /**
   * The causally prior throwable, or null.
   */
  public Throwable getNested() {
    return nested;
  }

  /**
   * getMessage reads the field on every call, so a later setData changes the reported text.
   */
  public void setData(Object data) {
    this.data = data;
  }

}
