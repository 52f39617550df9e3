/*
 * In-memory ITransactionLog backed by an ArrayList. write appends the object reference without
 * serializing it, recover hands each entry to the processor in write order, and close does
 * nothing.
 */
package com.melnebex.util.recovery.test;

import com.melnebex.util.recovery.IRecoveryProcessor;
import com.melnebex.util.recovery.ITransactionLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionLogOnList implements ITransactionLog {
    
    private List list;
    
    public TransactionLogOnList() {
        list = new ArrayList();
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List getList() {
        return list;
    }
    
    public void clear() throws IOException {
        list.clear();
    }   
    
    public void write(Object anObject) throws IOException {
        list.add(anObject);
    }
    
    public void recover(IRecoveryProcessor aRecoveryProcessor) throws Exception {
        // The processor must not write to this log while recovering, because ArrayList's iterator
        // fails on concurrent modification.
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            Object obj = iter.next();
            aRecoveryProcessor.processRecovery(obj);
        }
    }
    
    public void close() throws IOException {
    }
    
}
