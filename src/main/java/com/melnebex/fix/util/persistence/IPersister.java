package com.melnebex.fix.util.persistence;

import com.melnebex.fix.message.Message;

import java.io.IOException;
import java.util.Vector;

/**
 * Incoming and outgoing sequence numbers are tracked separately. INFINITY is implicitly public
 * static final, as are all interface fields; because 0 means "no upper bound" in getOutMessages,
 * an end sequence number of 0 cannot be asked for as a real value. Both in-memory implementations
 * return -1 from the getters until something is persisted.
 */
public interface IPersister
{
    // The definition of infinity
    public static int INFINITY = 0;
    
    /**
     ********************************************************************************************************
     * This is a method used to persist a FIX message.
     * @param message the Message to persist.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void persistOutMessage(Message message) throws IOException;

    /**
     ********************************************************************************************************
     * This is a method used to store (or update) the persisted in message seq num.
     * @param seqNum the seqNum to store.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void persistInMsgSeqNum(int seqNum) throws IOException;

    /**
     ********************************************************************************************************
     * This is a method used to get the last persisted input message seq num.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public int getPersistedInMsgSeqNum() throws IOException;

    /**
     ********************************************************************************************************
     * This is a method used to get the last persisted output message seq num.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public int getPersistedOutMsgSeqNum() throws IOException;

    /**
     ********************************************************************************************************
     * This is a method used to get persisted message between beginSeqNum and endSeqNum.
     * Endless is <b>INFINITY</b> as 0.
     *
     * @param beginSeqNum the seqNumWhere to begin.
     * @param endSeqNum the seqNumWhere to end (INFINITY for endless).
     * @return a Vector of messages.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public Vector getOutMessages(int beginSeqNum, int endSeqNum) throws IOException;

    /**
     ********************************************************************************************************
     * This is a method used to clear the message persisted on output.
     *
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void clearOutMessages() throws IOException;
}
