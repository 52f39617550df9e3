package com.melnebex.fix.message;

/**
 * This class represents the Sequence Reset message (35=4).
 */
public class SequenceResetMessage extends Message {

    public SequenceResetMessage() {
        super("4");
    }

    /**
     * Only NewSeqNo (36) is set, and GapFillFlag (123) is not set here.
     */
    public SequenceResetMessage(int newSeqNo) {
        super("4");
        this.setField("36", newSeqNo);
    }
}
