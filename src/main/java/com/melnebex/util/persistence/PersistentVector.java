/*
 * Keeps an in-memory Vector and writes each change made through its mutating methods to a
 * transaction log as a VectorCommand, so the contents can be rebuilt later. The constructor
 * replays the existing log through processRecovery before the object is used. Each mutating method
 * updates the Vector first and then logs the change. Reads go straight to the Vector and are not
 * logged.
 */
package com.melnebex.util.persistence;

import com.melnebex.util.recovery.IRecoveryProcessor;
import com.melnebex.util.recovery.ITransactionLog;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This class is a replacement for the JDK java.util.Vector but implements
 * persistence by logging changes to a transaction log.  It always acts
 * as a recovery processor so that it can play back existing logs after
 * a restart.
 *
 * Unlike java.util.Vector, this Vector does not implement synchronization
 */
public class PersistentVector implements IRecoveryProcessor {

    private ITransactionLog txnLog;
    private java.util.Vector myContents = new java.util.Vector();
    /**
     * Command tags stored in each VectorCommand; processRecovery matches on these same values and
     * silently ignores any other.
     */
    private static final int ADD_ELEMENT = 1;
    private static final int REMOVE_ALL_ELEMENTS = 3;
    private static final int REMOVE_ELEMENT = 4;
    private static final int REPLACE_ELEMENT = 5;

    public PersistentVector(ITransactionLog aLogOnFile) throws Exception {
        txnLog = aLogOnFile;
        // Replays all logged commands into myContents; replayed changes go to the Vector directly,
        // so they are not logged a second time.
        txnLog.recover(this);
    }

    public void processRecovery(Object aHighPriorityTransaction)
            throws Exception {

        // Any object that is not a VectorCommand aborts recovery with an IOException.
        if (!(aHighPriorityTransaction instanceof VectorCommand)) {
            throw new IOException("Unexpected object "
                    + aHighPriorityTransaction.getClass().getName());
        }
        VectorCommand vCommand = (VectorCommand) aHighPriorityTransaction;
        int commandType = vCommand.getCommandType();
        try {
            if (commandType == ADD_ELEMENT) {
                myContents.addElement(vCommand.getObject());
            } else if (commandType == REMOVE_ELEMENT) {
                // Removals replay by position, so commands must be applied in the order they were
                // logged; an index beyond the current size surfaces as the Exception below.
                myContents.removeElementAt(vCommand.getIndex());
            } else if (commandType == REPLACE_ELEMENT) {
                myContents.setElementAt(vCommand.getObject(), vCommand.getIndex());
            } else if (commandType == REMOVE_ALL_ELEMENTS) {
                myContents.removeAllElements();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new Exception("PersistentVector.processRecovery: Recovery problem - possible"
                    + " incomplete recovery data. " + e.toString());
        }
    }

    private synchronized void writeLog(Object aVectorCommand) throws IOException {
        txnLog.write(aVectorCommand);
    }

    public boolean add(Object aObject) throws IOException {
        addElement(aObject);
        // Always true, as Collection.add returns.
        return true;
    }

    public void addElement(Object aObject) throws IOException {
        myContents.addElement(aObject);
        writeLog(new VectorCommand(ADD_ELEMENT, aObject));
    }

    public Object elementAt(int anIndex) {
        return myContents.elementAt(anIndex);
    }

    public Enumeration elements() {
        return myContents.elements();
    }

    public boolean removeElement(Object anObject) throws IOException {
        // The index is taken before removal; removeElement drops the first match, which is the one
        // indexOf finds, so replaying removeElementAt(index) removes the same element.
        int index = myContents.indexOf(anObject);
        boolean b = myContents.removeElement(anObject);
        // only log a removal that actually happened, so replay never sees index -1
        if (b) {
            writeLog(new VectorCommand(REMOVE_ELEMENT, index));
        }
        return b;
    }

    public void removeElementAt(int anIndex) throws IOException {
        // The Vector call runs first, so an out-of-range index throws before anything is logged.
        myContents.removeElementAt(anIndex);
        writeLog(new VectorCommand(REMOVE_ELEMENT, anIndex));
    }

    public void setElementAt(Object anObject, int anIndex) throws IOException {
        myContents.setElementAt(anObject, anIndex);
        writeLog(new VectorCommand(REPLACE_ELEMENT, anObject, anIndex));
    }

    public void removeAllElements() throws IOException {
        myContents.removeAllElements();
        writeLog(new VectorCommand(REMOVE_ALL_ELEMENTS));
    }

    public int size() {
        return myContents.size();
    }
}
