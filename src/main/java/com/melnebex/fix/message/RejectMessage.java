package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;

/**
 * This class represents the Reject message (35=3).
 */
public class RejectMessage extends Message {

    public RejectMessage() {
        super("3");
    }

    public RejectMessage(int refSeqNum) {
        super("3");
        this.setField("45", refSeqNum);
    }

    /**
     * Sets the appropriate values in this RejectMessage based on the
     * MessageException that was caught. The values will be set to be appropriate
     * for the FIX protocol version that is passed in.
     */
    public RejectMessage(MessageException ex, String fixVersion) {
        super("3");

        String refSeqNum = ex.getMsgSeqNum();
        if (refSeqNum == null)
            refSeqNum = "0"; // sequence number unknown

        this.setField("45", refSeqNum);

        String text = ex.getMessage();
        if (text != null) {

            // Use space instead of ^A since ^A is used to separate fields in the FIX message

            text = text.replace('\u0001', ' ');

            this.setField("58", text);
        }

        if ( (!fixVersion.equals("4.0")) &&
            (!fixVersion.equals("4.1")) ) {

            int refTagId = ex.getTagID();
            if(refTagId != 0)
               this.setField("371", refTagId);

            String refMsgType = ex.getMsgType();
            if (refMsgType != null)
                this.setField("372", refMsgType);

            String refRejectReason = null;

            // map the exception code to a session reject reason
            switch(ex.getCode()) {
                case 600:
                case 606: {
                    refRejectReason = "6";
                    break;
                }
                case 602: {
                    refRejectReason = "7";
                    break;
                }
                case 609: {
                    refRejectReason = "4";
                    break;
                }
                case 612: {
                    refRejectReason = "1";
                    break;
                }
            }

            if (refRejectReason != null)
                this.setField("373", refRejectReason);
        }
    }
}
