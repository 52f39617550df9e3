/*
 * Builds a Resend Request that carries its begin sequence number in tag 7 and its end sequence
 * number in tag 16.
 */
package com.melnebex.fix.message;

/**
 * This class represents the Resend Request message (35=2).
 */
public class ResendMessage extends Message {

    public ResendMessage() {
        super("2");
    }

    public ResendMessage(int beginSeqNo, int endSeqNo) {
        super("2");
        this.setField("7", beginSeqNo);
        this.setField("16", endSeqNo);
    }

    /**
     * Passes 0 as the end number, so tag 16 carries 0.
     */
    public ResendMessage(int beginSeqNo) {
        this(beginSeqNo, 0);
    }
}
