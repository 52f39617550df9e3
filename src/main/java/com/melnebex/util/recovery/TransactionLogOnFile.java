package com.melnebex.util.recovery;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Logs live in a chain of files: the base name, then base_1, base_2 and so on. Recovery and clear
 * walk the chain until the first missing number.
 */
public class TransactionLogOnFile implements ITransactionLog {

    private java.io.File baseLogFile;
    private java.io.ObjectOutputStream ostream = null;
    private static final String COUNT_SEPARATOR = "_";
    private FileDescriptor fileDescriptor;
    private boolean synchAfterWrite;

    /**
     * Create an object that writes sequential objects to "logs" and provides
     * automatic recovery.  Note no recovery is necessary after this object is
     * instantiated since it won't read a log - it will just create one and
     * expect you to write new ones.
     */
    public TransactionLogOnFile(File aLogFile)
            throws IOException {
        this(aLogFile, false);
    }

    /**
     * Create an object that writes sequential objects to "logs" and provides
     * automatic recovery.  Note no recovery is necessary after this object is
     * instantiated since it won't read a log - it will just create one and
     * expect you to write new ones.
     *
     * @param aSynchAfterWriteFlag MUCH slower but assures transaction log writes.
     */
    public TransactionLogOnFile(File aLogFile, boolean aSynchAfterWriteFlag)
            throws IOException {

        synchAfterWrite = aSynchAfterWriteFlag;

        baseLogFile = aLogFile;

        // No file is created here; the first write creates it.
        if (baseLogFile.exists()) {
            if (!baseLogFile.canWrite()) {
                throw new IOException("TransactionLogOnFile:"
                        + " Cannot write to " + baseLogFile);
            }
        } else {
            File parent = baseLogFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Delete all existing logs.
     */
    public void clear() throws IOException {

        // Closing first releases the open file so it can be deleted, and makes the next write
        // start over at the base name.
        close();

        File currentLog = baseLogFile;
        String baseLogPath = this.baseLogFile.getAbsolutePath();
        int fileSequence = 1;
        while (currentLog.exists()) {
            if (!currentLog.delete()) {
                throw new IOException("Could not delete " + currentLog);
            }
            currentLog = new File(baseLogPath + COUNT_SEPARATOR
                    + fileSequence++);
        }
    }

    public void close() throws IOException {
        if (ostream != null) {
            ostream.close();
            ostream = null;
        }
    }

    /**
     * Perform recovery on this log.
     */
    public void recover(IRecoveryProcessor aRecoveryProcessor) throws Exception {
        File logToRead = baseLogFile;
        String baseLogPath = this.baseLogFile.getAbsolutePath();
        int fileSequence = 1;
        // A gap in the numbering ends recovery, so files after the gap are not read.
        while (logToRead.exists()) {
            FileInputStream fis = new FileInputStream(logToRead);
            try {
            ObjectInputStream oistream = new ObjectInputStream(
                    new BufferedInputStream(fis));
            // EOFException is taken as the normal end of one file.
            try {
                while (true) {
                    Object obj = oistream.readObject();
                    aRecoveryProcessor.processRecovery(obj);
                }
            } catch (EOFException e) {
            } // read all done
            oistream.close();
            } finally {
                fis.close();
            }
            logToRead = new File(baseLogPath + COUNT_SEPARATOR
                    + fileSequence++);
        }
    }

    /** 
     * Save a serialized object to the log.
     */
    public void write(Object anObject) throws IOException {

        // Each open session writes a new file instead of appending, because a second
        // ObjectOutputStream header in the middle of a file could not be read back.
        if (ostream == null) {

            // put all logs in the same directory with the same pattern.            
            File currentLog = baseLogFile;
            String baseLogPath = this.baseLogFile.getAbsolutePath();
            int fileSequence = 1;
            while (currentLog.exists()) {
                currentLog = new File(baseLogPath + COUNT_SEPARATOR
                        + fileSequence++);
            }

            FileOutputStream fos = new FileOutputStream(currentLog);
            fileDescriptor = fos.getFD();
            ostream = new ObjectOutputStream(fos);
        }
        // Resetting drops back-references, so an object written again is stored with its current
        // state rather than as a handle to an earlier copy.
        ostream.reset();
        ostream.writeObject(anObject);
        ostream.flush();
        if (synchAfterWrite) {
            fileDescriptor.sync();
        }
    }
}
