/*
 * Builds a PersistentVector on a transaction log, closes the log, then builds a second vector from
 * the same file and checks the recovered contents.
 */
package com.melnebex.util.persistence;

import com.melnebex.util.recovery.TransactionLogOnFile;

import java.io.File;

import junit.framework.TestCase;

/**
 * Replays the adds and removes of TestPersistentVector from the log.
 */
public class PersistentVectorTestCase extends TestCase {

    public void testRecovery() throws Exception {
        File logFile = File.createTempFile("testVector", "");
        // createTempFile only reserves a name, and the log is started from a missing file.
        logFile.delete();
        TransactionLogOnFile txnLog = new TransactionLogOnFile(logFile);
        PersistentVector pVector = new PersistentVector(txnLog);
        // An even x adds and then removes at x/2, which always drops the oldest kept element.
        // Tracing the loop leaves the odd entries: Testing 1, 3, 5, 7 and 9.
        for (int x = 0; x < 10; x++) {
            pVector.addElement("Testing " + x);
            if (x % 2 == 0) {
                pVector.removeElementAt(x / 2);
            }
        }
        txnLog.close();
        PersistentVector recovered = new PersistentVector(new TransactionLogOnFile(logFile));
        // clear deletes the log file once recovery has read it.
        txnLog.clear();
        assertEquals(5, recovered.size());
        assertEquals("Testing 1", recovered.elementAt(0));
        assertEquals("Testing 9", recovered.elementAt(4));
    }
}
