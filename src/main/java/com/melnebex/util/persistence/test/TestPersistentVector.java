/*
 * Manual check of PersistentVector against a file log named by today's date. It prints whatever
 * recovery restored, then adds ten strings and removes one element after each even-numbered add.
 */
package com.melnebex.util.persistence.test;

import com.melnebex.util.persistence.PersistentVector;
import com.melnebex.util.recovery.TransactionLogOnFile;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class TestPersistentVector {

    public TestPersistentVector() {

        try {
            Date d = new Date();
            DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
            File aLogFile = new File("testVector." + dateFormatter.format(d));
            TransactionLogOnFile txnLog = new TransactionLogOnFile(aLogFile);
            PersistentVector pVector = new PersistentVector(txnLog);

            for (Enumeration e = pVector.elements(); e.hasMoreElements();) {
                System.out.println(e.nextElement());
            }

            int nLoops = 10;
            for (int x = 0; x < nLoops; x++) {
                pVector.addElement("Testing testing " + d + " " + x);
                if (x % 2 == 0) {
                    // From an empty vector each even add is removed at once (x=2: [s1,s2], drop
                    // index 1), leaving s1,s3,s5,s7,s9; older recovered entries change which
                    // element is removed.
                    pVector.removeElementAt(x / 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new TestPersistentVector();
    }
}
