package com.melnebex.fix.util;

import com.melnebex.fix.message.Message;
import com.melnebex.util.collection.FIFOQueue;

import java.util.ListIterator;

/**
 * Keeps messages in ascending getMessageSeq order, assuming the list is already sorted before each
 * put.
 */
public class SortedMessageQueue extends FIFOQueue {
    /**
     ************************************************************************************************************
     * This is a method to add message objects to the Queue.
     *
     * @param message a Message object.
     ************************************************************************************************************
     */
    public synchronized void put(Message message) {
        int listSize = this.size();
        // The first message goes through the superclass put and skips the search below.
        if (listSize == 0) {
            super.put(message);
        } else {
            Message currentMessage;
            ListIterator iterator;
            
            boolean nextBiggerThan = false;
            int seqNum = message.getMessageSeq();
            // Scans from the tail, so a message newer than all the others is placed after one
            // comparison.
            int index = listSize;
            
            // Looking for first index where incoming seqNum is greater than the seqNum
            // in the List
            for (iterator = this.listIterator(listSize); !nextBiggerThan && iterator.hasPrevious();) {
                currentMessage = (Message)iterator.previous();
                --index;
                // An equal sequence number keeps the scan going, so a duplicate lands ahead of
                // existing equal ones: putting 3 into [1,3,3] gives [1,3(new),3,3].
                nextBiggerThan = (seqNum > currentMessage.getMessageSeq());
            }
            
            // If we didn't find such an index, then seqNum is less than the List's
            // lowest element, so it should be the zeroth element on the list.
            // otherwise it should be inserted at the index found +1.
            int insertIndex = (nextBiggerThan ? (index + 1) : 0);
            
            // Inserts straight into the list instead of using the superclass put.
            this.add(insertIndex, message);
            
            // Wakes one thread waiting on this queue's monitor; the empty-queue branch does not
            // reach this call.
            notify();
         } // end else
     } // end put
}
