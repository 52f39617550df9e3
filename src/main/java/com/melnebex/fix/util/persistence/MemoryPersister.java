package com.melnebex.fix.util.persistence;

import com.melnebex.fix.message.Message;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps every outgoing message in persist order. getOutMessages assumes that order is also
 * ascending by sequence number.
 */
public class MemoryPersister
    implements IPersister, IUsesConfigurationObject
{
    private Properties props;
    private Vector outgoingMessages = new Vector();
    private IConfigurationObject config;
    /**
     * -1 means nothing has been persisted yet. clearOutMessages resets only the outgoing value
     * back to -1.
     */
    private int inMsgSeqNum = -1;
    private int outMsgSeqNum = -1;

    /**
     ********************************************************************************************************
     * This is a constructor.
     *
     * @param props a java.util.Properties object for initialization.
     ********************************************************************************************************
     */
    public MemoryPersister(Properties props)
    {
        // Stored only for getConfiguration and may be null.
        this.props = props;
    }

    /**
     ********************************************************************************************************
     * This is a constructor.
     ********************************************************************************************************
     */
    public MemoryPersister()
    {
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
        outgoingMessages.add(message);
        // The last persisted message sets the value, even if its sequence number is lower than an
        // earlier one.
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
        Vector rc = new Vector();
        // Walks back from the newest message to find the last one whose sequence number is at or
        // below endSeqNum.
        int i = outgoingMessages.size();
        int beginI;
        boolean foundEnd = false;
        int msgSeqNum;

        while ((i > 0) && (!foundEnd))
        {
            msgSeqNum = ((Message)outgoingMessages.elementAt(--i)).getMessageSeq();
            // INFINITY stops at the newest message, so the range runs to the end of the list.
            foundEnd = ((endSeqNum == INFINITY) || (msgSeqNum <= endSeqNum));
        }
        // An empty list, or one where every message is above endSeqNum, returns an empty Vector.
        if (foundEnd)
        {
            int endI = i;
            // Stepping back up one index makes the begin scan look at endI itself. If that message
            // is below beginSeqNum, beginI becomes endI + 1 and nothing is copied.
            i++;
            boolean foundBegin = false;

            while ((i > 0) && (!foundBegin))
            {
                msgSeqNum = ((Message)outgoingMessages.elementAt(--i)).getMessageSeq();
                // Finds the first message below beginSeqNum and starts the range just after it.
                // Example: for sequences [1,2,3,5,6] with begin 3 and end 5, endI is 3, the scan
                // stops at index 1, and indexes 2..3 return [3,5].
                foundBegin = (beginSeqNum > msgSeqNum);
            }
            // If no message is below beginSeqNum, the range starts at the oldest message.
            beginI = (foundBegin ? (i + 1) : 0);
            for (i = beginI; i <= endI; i++)
            {
                rc.addElement(outgoingMessages.elementAt(i));
            }
        }
        return rc;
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
        outgoingMessages.removeAllElements();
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
        // Built once, and props are added only here. If setConfiguration was called first, props
        // are never applied; setting null makes the next call rebuild.
        if (config == null)
        {
            config = new ConfigurationObject(this);
            config.addProperties(props);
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
        config = obj;
    }
}
