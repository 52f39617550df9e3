/*
 * Writes one object in each of two log sessions on the same file, then recovers them through
 * processRecovery and clears the log.
 */
package com.melnebex.util.recovery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Writes a log in two sessions and recovers both, as TestTransactionLogOnFile does on its second run.
 */
public class TransactionLogOnFileTestCase extends TestCase implements IRecoveryProcessor {
    private List recovered = new ArrayList();

    /**
     * Called once per recovered object, in the order the objects were written.
     */
    public void processRecovery(Object anObject) throws Exception {
        recovered.add(anObject);
    }

    public void testRecover() throws Exception {
        File logFile = File.createTempFile("testlog", ".txt");
        logFile.delete();
        TransactionLogOnFile txnLog = new TransactionLogOnFile(logFile);
        txnLog.write("first");
        txnLog.close();
        // The second log object opens the existing file, so its write follows first.
        txnLog = new TransactionLogOnFile(logFile);
        txnLog.write("second");
        txnLog.close();
        txnLog.recover(this);
        txnLog.clear();
        assertEquals(2, recovered.size());
        assertEquals("first", recovered.get(0));
        assertEquals("second", recovered.get(1));
        // After clear, the log file no longer exists.
        assertFalse(logFile.exists());
    }
}
