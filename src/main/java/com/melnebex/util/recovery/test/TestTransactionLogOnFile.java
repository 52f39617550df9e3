/*
 * Times a TransactionLogOnFile. It replays testlog.txt, counting and printing each recovered
 * object through processRecovery, and reports the recovery rate. It then writes 1000 new strings
 * and reports the write rate. Because recover reads the base file and every numbered file after
 * it, a second run recovers the first run's strings too.
 */
package com.melnebex.util.recovery.test;

import com.melnebex.util.recovery.IRecoveryProcessor;
import com.melnebex.util.recovery.TransactionLogOnFile;

import java.io.File;
import java.util.Date;

public class TestTransactionLogOnFile implements IRecoveryProcessor {

    int nLoops = 0;

    public TestTransactionLogOnFile() {

        try {
            File aLogFile = new File("testlog.txt");
            TransactionLogOnFile txnLog = new TransactionLogOnFile(aLogFile);

            long time = System.currentTimeMillis();
            txnLog.recover(this);
            long elapsed = System.currentTimeMillis() - time;
            // Runs that take zero milliseconds are reported separately, since dividing by elapsed
            // would throw.
            if (elapsed == 0) {
                System.out.println("Zero elapsed time to recover");
            } else {
                // Rate per second: 1000 objects in 250 ms gives 1000*1000/250 = 4000.
                System.out.println((nLoops * 1000) / elapsed + " recovered per second");
            }
            System.out.println("Recovered " + nLoops + " transactions");
            // nLoops changes from the recovered count to the number of strings to write.
            nLoops = 1000;
            Date d = new Date();

            // The strings are built before the timer starts, so only the writes are measured.
            String[] strings = new String[nLoops];
            for (int x = 0; x < nLoops; x++) {
                String newString = new String("Testing testing " + d + " " + x);
                strings[x] = newString;
            }

            time = System.currentTimeMillis();
            for (int x = 0; x < nLoops; x++) {
                txnLog.write(strings[x]);
            }
            elapsed = System.currentTimeMillis() - time;
            if (elapsed == 0) {
                System.out.println("Zero elapsed time to log");
            } else {
                System.out.println((nLoops * 1000) / elapsed + " logged per second");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processRecovery(Object anObject) throws Exception {
        nLoops++;
        if (anObject instanceof String) {
            System.out.println(anObject.toString());
        } else {
            System.out.println("Unexpected object: " + anObject);
        }
    }

    public static void main(String[] args) {
        new TestTransactionLogOnFile();
    }
}
