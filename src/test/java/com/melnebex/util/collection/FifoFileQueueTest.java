package com.melnebex.util.collection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;

public class FifoFileQueueTest extends TestCase {

    /**
     * Relative to the working directory and shared by all tests.
     */
    public static final String queueDir = "./queue";

    private IFifoFileQueue writeQueue;
    IFifoFileQueue readQueue;

    /**
     * A missing directory gives a null listing and nothing is deleted; any failed delete fails the
     * test setup.
     */
    private void removeAll(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) for (int i=0; i<files.length; i++) Assert.assertTrue(files[i].delete());
    } /* end removeAll */

    protected void setUp() throws Exception {
        writeQueue = new FifoFileQueue();
        readQueue = new FifoFileQueue();
        // Each test starts with an empty directory, so sequence numbers start at the default of 1.
        removeAll(queueDir);
    } /* end setUp */

    public void testBasics() throws Exception {

        // mode 2 is write
        writeQueue.open(queueDir, (byte) 2);

        Assert.assertTrue(new File(queueDir).exists());

        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x55);

        // write out one element
        Assert.assertTrue(writeQueue.put(data));
        // Q1, because the directory was empty and the default minimum sequence number is 1.
        File expectedQueueFile = new File(queueDir + File.separator + FifoFileQueue.QUEUE_PREFIX + 1);
        Assert.assertTrue(expectedQueueFile.exists());

        // mode 1 is read
        readQueue.open(queueDir, (byte) 1);

        // read the queue entry, it should be the only one and not be marked as read yet
        IFifoFileQueue.Entry entry = readQueue.get();
        Assert.assertNotNull(entry);
        Assert.assertNotNull(entry.getData());
        Assert.assertEquals(data.length, entry.getData().length);
        Assert.assertTrue(Arrays.equals(data, entry.getData()));
        Assert.assertTrue(expectedQueueFile.exists());
        Assert.assertFalse(entry.isMarkedAsRead());
        Assert.assertTrue(entry.file.exists());

        // let's mark the entry as read, but not remove it
        Assert.assertTrue(readQueue.markAsRead(entry));

        // we should get the same entry again, but this time it is marked as read
        entry = readQueue.get();
        // see that the old queue file is gone and the read file exists
        Assert.assertFalse(expectedQueueFile.exists());
        // markAsRead replaced the cached Q1 with R1, so this get returned the same entry, now
        // marked.
        Assert.assertTrue(entry.isMarkedAsRead());
        Assert.assertTrue(entry.file.exists());

        // remove the entry from the queue successfully
        Assert.assertTrue(readQueue.remove(entry));
        Assert.assertFalse(entry.file.exists());

        // close the read queue
        readQueue.close();

        // calling get should result in an exception
        boolean exception = false;
        try {
            // On a closed queue get fails with IOException before waiting, unlike a close during
            // the wait.
            readQueue.get();
        } catch (IOException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // and marking as read should also result in an exception since the queue is closed for reading
        exception = false;
        // The entry has no file; the closed queue must throw before that is checked.
        entry = new IFifoFileQueue.Entry();
        try {
            readQueue.markAsRead(entry);
        } catch (IOException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // and removing the entry should result in an exception
        exception = false;
        try {
            readQueue.remove(entry);
        } catch (IOException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // putting a queue entry should result in an exception
        exception = false;
        byte[] emptyData = new byte[0];
        try {
            // readQueue was opened for reading only, so put fails the mode check.
            readQueue.put(emptyData);
        } catch (IOException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // open the read queue again; closing it while get is waiting must interrupt the get
        readQueue.open(queueDir, (byte) 1);
        
        // The closer waits one second so that get is already polling the empty directory; the
        // close must then end get with InterruptedException.
        Thread closeThread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) { }
                readQueue.close();
            } /* end run */
        }; /* end closeThread */

        closeThread.start();

        exception = false;
        try {
            readQueue.get();
        } catch (InterruptedException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // Joined so the closer thread does not outlive the test.
        closeThread.join();

    } /* end testBasics */

    public void testSlowWriter() throws Exception {

        // The reader opens on an empty directory and polls while entries arrive every 500 ms, so
        // each get depends on a fresh listing.
        readQueue.open(queueDir, (byte) 1);
        writeQueue.open(queueDir, (byte) 2);

        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x5A);

        int numElements = 10;
        QueueReader reader = new QueueReader(this, numElements, data);
        reader.start();

        for (int i=0; i<numElements; i++) {
            Thread.sleep(500);
            Assert.assertTrue(writeQueue.put(data));
        } /* end iterator */

        reader.join();
        Assert.assertTrue(reader.passed);

    } /* end testSlowWriter */

    public void testFastWriter() throws Exception {

        writeQueue.open(queueDir, (byte) 2);

        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x5A);

        int numElements = 100;
        for (int i=0; i<numElements; i++) {
            Assert.assertTrue(writeQueue.put(data));
        } /* end iterator */
        
        File directory = new File(queueDir);
        // Only Q files remain after the puts; every temporary file was renamed.
        Assert.assertEquals(numElements, directory.listFiles().length);

        readQueue.open(queueDir, (byte) 1);
        QueueReader reader = new QueueReader(this, numElements, data);
        reader.start();
        reader.join();
        Assert.assertTrue(reader.passed);
        
        // The reader removed every entry it read.
        Assert.assertEquals(0, directory.listFiles().length);
        
    } /* end testFastWriter */
    
    public void testRecovery() throws Exception {
        
        // test state directly by writing queue files manually to the queue directory;
        // this test tests recovery by having a mixture of read files and queue files in the directory that
        // the queue must recover from and continue to operate

        File dir = new File(queueDir);
        String dirName = dir.getCanonicalPath();

        // The directory now holds T10, Q5 to Q9 and R1; readers take R1 and then Q5 to Q9, and
        // never deliver the T file.
        long relativeTempSeqNum = 10;
        File expectedTempFile = new File(dirName
                + File.separator + FifoFileQueue.TMP_PREFIX + relativeTempSeqNum);
        FileOutputStream out = new FileOutputStream(expectedTempFile);
        out.write(0x15);
        out.close();

        long queueSeqNum = 5;
        byte[] queueDataOne = new byte[] { 0x16 };
        while (queueSeqNum < relativeTempSeqNum) {
            File expectedQueueFile = new File(dirName
                    + File.separator + FifoFileQueue.QUEUE_PREFIX + queueSeqNum);
            FileOutputStream outQueue = new FileOutputStream(expectedQueueFile);
            outQueue.write(queueDataOne);
            outQueue.close();
            queueSeqNum++;
        } /* end iterator */
        
        long readSeqNum = 1;
        File expectedReadFile = new File(dirName
                + File.separator + FifoFileQueue.READ_PREFIX + readSeqNum);
        FileOutputStream outRead = new FileOutputStream(expectedReadFile);
        outRead.write(queueDataOne);
        outRead.close();
        
        readQueue.open(queueDir, (byte) 1);
        // Six entries: the one R file plus the five Q files.
        QueueReader queueReader = new QueueReader(this, 6, queueDataOne);
        queueReader.start();
        queueReader.join();
        
        // no read files remain
        Assert.assertEquals(0, dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.READ_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ ).length);
        // no queue files remain
        Assert.assertEquals(0, dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.QUEUE_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ ).length);
        // one temporary file remains
        Assert.assertEquals(1, dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.TMP_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ ).length);
        
        // write fake queue files again so that the write queue comes up correctly
        byte[] queueDataTwo = new byte[] { 0x17 };
        expectedReadFile = new File(dirName
                + File.separator + FifoFileQueue.READ_PREFIX + 1);
        outRead = new FileOutputStream(expectedReadFile);
        outRead.write(queueDataTwo);
        outRead.close();

        for (long seqNum=5; seqNum<10; seqNum++) {
            File expectedQueueFile = new File(dirName
                    + File.separator + FifoFileQueue.QUEUE_PREFIX + seqNum);
            FileOutputStream outQueue = new FileOutputStream(expectedQueueFile);
            outQueue.write(queueDataOne);
            outQueue.close();
        } /* end iterator */
        
        // The largest number on disk is T10, so the first put must produce Q11 even though no Q
        // file is numbered above 9.
        writeQueue.open(queueDir, (byte) 2);
        Assert.assertTrue(writeQueue.put(queueDataOne));
        
        // it is data 11
        Assert.assertTrue(new File(queueDir
                + File.separator + FifoFileQueue.QUEUE_PREFIX + 11).exists());
        
        // open does nothing on an open queue, so the reader is closed first to drop its cache and
        // list the directory again.
        readQueue.close();
        readQueue.open(queueDir, (byte) 1);
        
        IFifoFileQueue.Entry queueEntry = readQueue.get();
        Assert.assertEquals(queueDataTwo.length, queueEntry.getData().length);
        Assert.assertTrue(Arrays.equals(queueDataTwo, queueEntry.getData()));
        Assert.assertTrue(queueEntry.isMarkedAsRead());
        File queueEntryChannelOne = queueEntry.file;
        
        // Without a remove, get returns the same R1 entry again.
        queueEntry = readQueue.get();
        Assert.assertEquals(queueDataTwo.length, queueEntry.getData().length);
        Assert.assertTrue(Arrays.equals(queueDataTwo, queueEntry.getData()));
        Assert.assertTrue(queueEntry.isMarkedAsRead());
        Assert.assertTrue(queueEntryChannelOne.getCanonicalPath().equals(queueEntry.file.getCanonicalPath()));
        Assert.assertTrue(readQueue.remove(queueEntry));
        
        queueEntry = readQueue.get();
        Assert.assertEquals(queueDataOne.length, queueEntry.getData().length);
        Assert.assertTrue(Arrays.equals(queueDataOne, queueEntry.getData()));
        Assert.assertFalse(queueEntry.isMarkedAsRead());
        File queueEntryChannelTwo = queueEntry.file;
        
        queueEntry = readQueue.get();
        Assert.assertEquals(queueDataOne.length, queueEntry.getData().length);
        Assert.assertTrue(Arrays.equals(queueDataOne, queueEntry.getData()));
        Assert.assertFalse(queueEntry.isMarkedAsRead());
        
        Assert.assertTrue(queueEntryChannelTwo.getCanonicalPath().equals(queueEntry.file.getCanonicalPath()));
        // Marking renames Q5 to R5, so the next get returns the same data under a different path.
        Assert.assertTrue(readQueue.markAsRead(queueEntry));
        
        queueEntry = readQueue.get();
        Assert.assertEquals(queueDataOne.length, queueEntry.getData().length);
        Assert.assertTrue(Arrays.equals(queueDataOne, queueEntry.getData()));
        Assert.assertTrue(queueEntry.isMarkedAsRead());
        
        Assert.assertFalse(queueEntryChannelTwo.getCanonicalPath().equals(queueEntry.file.getCanonicalPath()));
        
        // try to remove an empty entry and fail
        IFifoFileQueue.Entry emptyEntry = new IFifoFileQueue.Entry();
        // An entry with no file gives false on an open read queue instead of an exception.
        Assert.assertFalse(readQueue.remove(emptyEntry));
        
        // try to remove the entry through the write-only queue and fail
        boolean exception = false;
        try {
            // The write-only queue rejects remove before looking at the entry.
            writeQueue.remove(queueEntry);
        } catch (IOException e) {
            exception = true;
        } /* end try */
        Assert.assertTrue(exception);

        // successfully remove the entry through the read queue
        Assert.assertTrue(readQueue.remove(queueEntry));

        // Five entries remain: Q6 to Q9 and Q11.
        queueReader = new QueueReader(this, 5, queueDataOne);
        queueReader.start();
        queueReader.join();
        Assert.assertEquals(0, dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.READ_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ ).length);
        Assert.assertEquals(0, dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.QUEUE_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ ).length);

        // clean up -- remove the left over temporary file
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == FifoFileQueue.TMP_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ );
        Assert.assertEquals(1, files.length);
        // T10 is never consumed by a reader, so it is deleted here.
        files[0].delete();

    } /* end testRecovery */

    public void testThroughput() throws Exception {

        writeQueue.open(queueDir, (byte) 2);
        readQueue.open(queueDir, (byte) 1);
        
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x55);

        int numElements = 10000;

        // The reader runs while the writer is still putting, so listing and renaming overlap.
        QueueReader reader = new QueueReader(this, numElements, data, true);
        reader.start();

        for (int i=0; i<numElements; i++) {
            Assert.assertTrue(writeQueue.put(data));
        } /* end iterator */

        reader.join();
        Assert.assertTrue(reader.passed);

        File directory = new File(queueDir);
        Assert.assertEquals(0, directory.listFiles().length);
        
    } /* end testThroughput */

    static class QueueReader extends Thread {

        private final int expectedNumFiles;
        private final byte[] expectedData;
        private final boolean showThroughput;

        private long totalMessages;
        private float totalSeconds;
        private long lastMessage;
        private long thisMessage;

        /**
         * Written by the reader thread; the test reads it only after join, which makes the last
         * write visible.
         */
        public boolean passed;

        private final FifoFileQueueTest test;

        public QueueReader(FifoFileQueueTest test, int expectedNumFiles, byte[] expectedData) {
            this(test, expectedNumFiles, expectedData, false);
        } /* end constructor */

        public QueueReader(FifoFileQueueTest test, int expectedNumFiles, byte[] expectedData, boolean showThroughput) {
            this.test = test;
            this.expectedNumFiles = expectedNumFiles;
            this.expectedData = expectedData;
            this.showThroughput = showThroughput;
            // Timing starts at construction, so the first rate also counts time before the thread
            // starts.
            lastMessage = System.currentTimeMillis();
            passed = true;
        } /* end constructor */

        public void run() {
            try {
                for (int i=0; i<expectedNumFiles; i++) {
                    IFifoFileQueue.Entry entry = this.test.readQueue.get();
                    // Any mismatch stops the loop at once and leaves passed false.
                    if ((entry == null) || (entry.getData() == null)
                            || (entry.getData().length != expectedData.length)
                            || (!Arrays.equals(expectedData, entry.getData()))) {
                        passed = false;
                        break;
                    } else if (!this.test.readQueue.remove(entry)) {
                        passed = false;
                        break;
                    } /* end if */
                    if (showThroughput) {
                        totalMessages++;
                        thisMessage = System.currentTimeMillis();
                        // Prints at most about once per second; for example, 2500 messages in 1.25
                        // s gives an average of 2000 msg/s.
                        if ((thisMessage - lastMessage) >= 1000) {
                            totalSeconds += (float) (thisMessage - lastMessage) / (float) 1000.;
                            float rate = (float) totalMessages / (float) totalSeconds;
                            System.out.println("Total: " + totalMessages
                                    + " (msg)" + ", Avg: " + rate + " (msg/s)");
                            lastMessage = thisMessage;
                        } /* end if */
                    } /* end if */
                } /* end iterator */
            } catch (Exception e) {
                // Any exception, including an interrupted get, marks the run as failed.
                passed = false;
            } /* end try */
        } /* end run */

    } /* end QueueReader */

} /* end FifoFileQueueTest */
