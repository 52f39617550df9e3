package com.melnebex.fix.util.persistence;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFields;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * This class does the basic testing of an IPersister and tests
 * that the persister can store and retrieve messages in order
 */
public class PersisterUnitTest extends TestCase {
    /** The size of test data set.  It should generate ample messages */
    protected int maxDataSize_;
    /** The class to test */
    protected IPersister persister_;
    /** This array will contain the messages that we put into the persister_ */
    protected Message []messageData_;
    
    /**
     * Creates a test to test persisters
     */
    public PersisterUnitTest()
    {
        // Runs from the constructor, not JUnit's setUp, so a subclass override must not rely on
        // its own field initializers, which run after this constructor.
        setup();
    }
    
    /** Creates the default persister to test */
    protected void setup()
    {
        persister_ = new MemoryPersister();
        this.maxDataSize_ = 200;
    }
    
    /**
     * Checks to see that it can store data (in order) properly
     */
    public void testOrderedData()
    {
        this.messageData_ = new Message[this.maxDataSize_];
        int length = 0;
        // ensure that the results is the same 
        Random rand = new Random(0);
        int seq = 0;
        
        for(int i=0; i< this.messageData_.length; ++i)
        {
            // we ascend in order, with occasional skips
            ++seq;
            // Skips every multiple of 10, so index i holds sequence i + 1 + i/9: index 8 holds 9,
            // index 9 holds 11, index 18 holds 21.
            if (seq % 10 == 0)
            {
                ++seq;
            }
            
            this.messageData_[i] = new Message("D");
            this.messageData_[i].setField("54", "2");
            this.messageData_[i].setField("55", "IBM");
            this.messageData_[i].setField("38", "1000");
            this.messageData_[i].setField("40", "1");
            this.messageData_[i].setField("11", "Order1");
            this.messageData_[i].setField("21", "1");
            // Tag 34 is FIX MsgSeqNum; the range assertions rely on getMessageSeq reading it.
            this.messageData_[i].setField("34", "" + seq);
            
            try 
            {
                persister_.persistOutMessage(this.messageData_[i]);
                persister_.persistInMsgSeqNum(seq);
                ++length;
                
                assertEquals("getPersistedInMsgSeqNum", seq, persister_.getPersistedInMsgSeqNum());
                assertEquals("getPersistedOutMsgSeqNum", seq, persister_.getPersistedOutMsgSeqNum());
                // An end of 0 is INFINITY, so every persisted message comes back.
                assertEquals("getOutMessages (1,0)", length, getMessages(1, 0));
                assertEquals("getOutMessages(1,seqNum)", length, getMessages(1, seq));
                assertEquals("getOutMessages(1,seqNum*10)", length, getMessages(1, seq*10));
                assertEquals("getOutMessages(seqNum, seqNum)", 1, getMessages(seq, seq));
                // A begin above the end must give an empty result.
                assertEquals("getOutMessages(seqNum*10, 1)", 0, getMessages(seq*10, seq));

                // test the segments
                getMessages(seq / 2, seq);
                // Rounds down to a multiple of 10, a number never stored: seq 47 gives 20, which
                // must start at the message with sequence 21.
                getMessages(seq/2 / 10 * 10, 0);
            }
            catch(IOException e)
            {
              assertTrue("Failed to persist message " + messageData_[i] + ":"  + e, false);
            }
        } // end for
        
        try 
        {
            assertTrue("getPersistedInMsgSeqNum",   persister_.getPersistedInMsgSeqNum() == seq);
            assertTrue("getPersistedOutMsgSeqNum",   persister_.getPersistedOutMsgSeqNum() == seq);
            
            Vector messages =  persister_.getOutMessages(1, seq);
            // Message order must match insertion order, index for index.
            assertEquals("getOutMessages doesn't have the same length", messages.size(), length);
            for(int i=0; i< messages.size(); ++i)
            {
                messageEquals((Message)messages.elementAt(i), messageData_[i]);
            }
            
            messages =  persister_.getOutMessages(1, 0);
            assertEquals("getOutMessages(0,0) doesn't have the same length", messages.size(), length);
            for(int i=0; i< messages.size(); ++i)
            {
                messageEquals((Message) messages.elementAt(i), this.messageData_[i]);
            }
            
            persister_.clearOutMessages();
            // do it again
            assertEquals("getOutMessages doesn't have the same length", 0, 
                    persister_.getOutMessages(1, this.maxDataSize_).size());
            assertEquals("getOutMessages(0,0) doesn't have the same length", 0, 
                         persister_.getOutMessages(1, 0).size());
            // Clearing resets the outgoing sequence number to -1.
            assertEquals("getPersistedOutMsgSeqNum", -1, persister_.getPersistedOutMsgSeqNum());
        }
        catch(IOException e)
        {
            assertTrue("Failed to get messages:" +  e, false);
        }
    }
    
    /**
     * This will get the out messages from beginSeqNum to endSeqNum
     * @param beginSeqNum int the begin sequence number
     * @param endSeqNum int the end sequence number
     * @return the Number of messages that it got
     */
    private int getMessages(int beginSeqNum, int endSeqNum)
    {
        try {
            Vector tested = persister_.getOutMessages(beginSeqNum, endSeqNum);
            if (beginSeqNum % 10 != 0)
            {
                // Maps a begin sequence number to the array index of the first message at or above
                // it: 11 becomes 10, giving offset 9, and index 9 holds 11. A multiple of 10 such
                // as 20 is not decremented and gives offset 18, which holds 21.
                --beginSeqNum;
            }
            int offset = beginSeqNum - (beginSeqNum / 10);
            for(int i=0; i<tested.size(); ++i)
            {
                messageEquals((Message)tested.elementAt(i), this.messageData_[i + offset]);
            }
            return tested.size();
        }
        catch(IOException e)
        {
            assertTrue("Failed to get messages:" +  e, false);
        }
        // Needed only so every path returns a value; the failed assertion above throws first.
        return -1;
    }
    
    /**
     * This is a raw test of two messages seeing if they are equal
     * @param message1     One message to compare
     * @param message2     The other message to comoare
     */
    private void messageEquals(Message message1, Message message2)
    {
        MessageFields messageField1 = message1.getFieldObjects();
        MessageFields messageField2 = message2.getFieldObjects();
        assertEquals("MessageField length", messageField1.size(), messageField2.size());
        for (int i = 0; i < messageField1.size(); i++) 
        {
            Field f1 = (Field)messageField1.elementAt(i);
            Field f2 = (Field)messageField2.elementAt(i);
            // Fields are compared by position, so both messages must hold their fields in the same
            // order.
            assertEquals("MessageField tag", f1.getTagAsInt(), f2.getTagAsInt());
            // use the String value, as it might have formatted the value
            try {
                assertEquals("MessageField value", f1.getStringFieldValue(), f2.getStringFieldValue());
            }
            catch(MessageException me)
            {
                assertTrue("MessageException " + me, false);
            }
        }        
    }
    
    /**
     * Run it from here
     */
    public static void main(String [] args)
    {
        // Runs the test without a JUnit runner; the constructor has already called setup.
        new PersisterUnitTest().testOrderedData();
    }
}
