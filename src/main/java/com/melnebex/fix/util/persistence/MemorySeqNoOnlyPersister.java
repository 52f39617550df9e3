package com.melnebex.fix.util.persistence;

import com.melnebex.fix.message.Message;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Tracks sequence numbers only. Messages are not kept, so any range request returns nothing.
 */
public class MemorySeqNoOnlyPersister
    implements IPersister, IUsesConfigurationObject
{
    private IConfigurationObject config;
    private int inMsgSeqNum = -1;
    private int outMsgSeqNum = -1;
    /**
     * Every getOutMessages call returns this same instance, so callers must not add to it or later
     * results change.
     */
    private Vector emptyVector = new Vector();

    /**
     ********************************************************************************************************
     * This is a constructor.
     *
     * @param props a java.util.Properties object for initialization.
     ********************************************************************************************************
     */
    public MemorySeqNoOnlyPersister(Properties props)
    {
    }

    /**
     ********************************************************************************************************
     * This is a constructor.
     ********************************************************************************************************
     */
    public MemorySeqNoOnlyPersister()
    {
        // The properties argument is ignored, so both constructors behave the same.
        this(null);
    }

    /**
     ********************************************************************************************************
     * This is a method used to persist a FIX message.
     * @param message the Message to persist.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void persistOutMessage(Message message) throws IOException
    {
        // Only the sequence number is kept; the message itself is dropped.
        outMsgSeqNum = message.getMessageSeq();
    }

    /**
     ********************************************************************************************************
     * This is a method used to store (or update) the persisted in message seq num.
     * @param seqNum the seqNum to store.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void persistInMsgSeqNum(int seqNum) throws IOException
    {
        inMsgSeqNum = seqNum;
    }

    /**
     ********************************************************************************************************
     * This is a method used to get the last persisted input message seq num.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public int getPersistedInMsgSeqNum() throws IOException
    {
        return inMsgSeqNum;
    }

    /**
     ********************************************************************************************************
     * This is a method used to get the last persisted output message seq num.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public int getPersistedOutMsgSeqNum() throws IOException
    {
        return outMsgSeqNum;
    }

    /**
     ********************************************************************************************************
     * This is a method used to get persisted message between beginSeqNum and endSeqNum.
     * Endless is 0.
     *
     * @param beginSeqNum the seqNumWhere to begin.
     * @param endSeqNum the seqNumWhere to end (0 for endless).
     * @return a Vector of messages.
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public Vector getOutMessages(int beginSeqNum, int endSeqNum) throws IOException
    {
        // Ignores both bounds, including INFINITY.
        return emptyVector;
    }

    /**
     ********************************************************************************************************
     * This is a method used to clear the message persisted on output.
     *
     * @exception IOException a persistence exception.
     ********************************************************************************************************
     */
    public void clearOutMessages() throws IOException
    {
        // The incoming sequence number is left as it is.
        outMsgSeqNum = -1;
    }

    /**
     ********************************************************************************************************
     * This is a method used to get the ConfigurationObject.
     * @return a IConfigurationObject.
     ********************************************************************************************************
     */
    public IConfigurationObject getConfiguration()
    {
        if (config == null)
        {
            // Unlike MemoryPersister, no properties are added to the new configuration.
            config = new ConfigurationObject(this);
        }
        return config;
    }

    /**
     ********************************************************************************************************
     * This is a method used to set the ConfigurationObject.
     *
     * @param obj the configuration object to set.
     ********************************************************************************************************
     */
    public void setConfiguration(IConfigurationObject obj)
    {
        // Setting null makes the next getConfiguration build a new, empty configuration.
        config = obj;
    }
}
