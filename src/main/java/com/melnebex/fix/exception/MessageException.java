/*
 * FixException that can also carry the sequence number, type and tag of the message at fault. Only
 * the seven-argument constructor sets these three fields.
 */
package com.melnebex.fix.exception;

public class MessageException extends FixException {
  
  /**
   * Stored as the caller passed it. It is null unless the full constructor was used.
   */
  private String msgSeqNum;
  private String msgType;
  /**
   * Stays 0 unless the full constructor supplies a tag.
   */
  private int tagID = 0;

  private static final long serialVersionUID = 6649823092650052191L;

  public MessageException(int code, String msg, Object data, Throwable nested, String msgSeqNum, String msgType, int tagID) {
    super(code, msg, data, nested);
    this.msgSeqNum = msgSeqNum;
    this.msgType = msgType;
    this.tagID = tagID;
  }
  
  /**
   * Leaves msgSeqNum and msgType null and tagID at 0, as do the shorter constructors.
   */
  public MessageException(int code, String msg, Object data, Throwable nested) {
    super(code, msg, data, nested);
  }
  
  public MessageException(int code, String msg) {
    super(code, msg);
  }
  
  public MessageException(String msg) {
    super(msg);
  }

  public String getMsgSeqNum() {
    return msgSeqNum;
  }

  public String getMsgType() {
    return msgType;
  }

  public int getTagID() {
    return tagID;
  }

}
