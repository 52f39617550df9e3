package com.melnebex.util.collection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The <code>FifoFileQueue</code> class implements a FIFO (first-in-first-out) queue that is backed
 * by individual files within a queue directory.  A queue may be opened for reading, writing, or both,
 * and a read queue and a write queue may share the same queue directory.
 * <br><br>
 * Each queue entry is a file whose name consists of a prefix indicating its state (<code>T</code>
 * for temporary, <code>Q</code> for queued, and <code>R</code> for read) followed by a sequence number.
 * <br><br>
 * When a queue is opened for writing, the maximum sequence number is pulled out of the directory.
 * The first entry inserted to the queue will be one larger than this number, or a starting sequence
 * number, which defaults to 1, if the directory holds no entries.
 * <br><br>
 * A <code>Comparator</code> is used to sort queue file names by their sequence numbers as numerical
 * values, so that a queue file named <code>Q10</code> comes after a queue file named <code>Q2</code>.
 */
public class FifoFileQueue implements IFifoFileQueue {

    /** The temporary file prefix character. */
    public static final char TMP_PREFIX_CHAR = 'T';
    /** The temporary file prefix. */
    public static final String TMP_PREFIX = "" + TMP_PREFIX_CHAR;
    /** The queue file prefix character. */
    public static final char QUEUE_PREFIX_CHAR = 'Q';
    /** The queue file prefix. */
    public static final String QUEUE_PREFIX = "" + QUEUE_PREFIX_CHAR;
    /** The read file prefix character. */
    public static final char READ_PREFIX_CHAR = 'R';
    /** The read file prefix. */
    public static final String READ_PREFIX = "" + READ_PREFIX_CHAR;
    /** The default minimum sequence number to start with if one has not been otherwise set manually. */
    public static final long DEFAULT_MINIMUM_SEQUENCE_NUMBER = 1;
    /** The default interval between polls to get a new queue entry, in milliseconds. */
    public static final long DEFAULT_POLLING_INTERVAL = 10;
    
    /**
     * The next sequence number to use when adding an entry to the queue.
     */
    private long nextSeqNum;
    /**
     * The number of milliseconds to wait between queue polling requests to see if a new queue
     * file exists.  Default is 1/100th of a second.
     */
    private long pollingInterval;
    /**
     * Flag indicating whether or not the queue is open.
     */
    private volatile boolean isOpen;
    /**
     * The mode currently used to open the file queue.
     */
    private byte mode;
    /**
     * The queue directory in which queue files are managed.
     */
    private File queue;
    /**
     * The cached canonical queue path.
     */
    private String canonicalQueuePath;
    /**
     * The cached offset in the canonical queue path for files that have a prefix that indicates
     * what state they are in (<code>T</code> for temporary, <code>Q</code> for queued, and
     * <code>R</code> for read).
     */
    private int fileTypeOffset;
    /**
     * The file name filter used to locate queue files.
     */
    private FilenameFilter queueFileFilter;
    /**
     * The file name filter used to locate read files.
     */
    private FilenameFilter readFileFilter;
    /**
     * The comparator used to sort queue files by their sequence number.
     */
    private Comparator queueFileComparator;
    /**
     * The queue file cache used to avoid listing the queue directory for every entry.
     */
    private QueueFileCache queueFileCache;

    /**
     * Method to open a file queue for reading, writing or read/write mode, using the default
     * minimum sequence number and polling interval.
     * @param queuePath the path to use as a queue directory; it is created if it does not exist.
     * @param mode the mode in which to open the queue as (read, write, or read/write).
     * @throws IOException thrown if the queue can not be opened.
     */
    public void open(String queuePath, byte mode) throws IOException {
        open(queuePath, mode, DEFAULT_MINIMUM_SEQUENCE_NUMBER, DEFAULT_POLLING_INTERVAL);
    } /* end open */

    /**
     * Method to open a file queue for reading, writing or read/write mode.
     * <br><br>
     * If the queue is opened for writing, new entries continue after the maximum sequence number
     * found in the queue directory, or start with the minimum sequence number if the directory
     * holds no entries.
     * @param queuePath the path to use as a queue directory; it is created if it does not exist.
     * @param mode the mode in which to open the queue as (read, write, or read/write).
     * @param minimumSequenceNumber the sequence number to use for the first entry when the queue holds no entries.
     * @param pollingInterval the number of milliseconds to wait between queue polling
     * requests to see if a new queue file exists.
     * @throws IOException thrown if the queue can not be opened.
     */
    public void open(String queuePath, byte mode, long minimumSequenceNumber, long pollingInterval) throws IOException {
        // A second open, even with another path or mode, changes nothing; close must be called
        // first.
        if (isOpen) return; // already open, no-op
        queue = new File(queuePath);
        // Read and write permissions are checked only for a directory that already existed.
        if (!queue.exists()) {
            if (!queue.mkdirs()) throw new IOException("Failed to create queue directory: " + queuePath);
        } else {
            if (!queue.isDirectory()) throw new IOException("Path is not a directory: " + queuePath);
            if (isReadMode(mode) && !queue.canRead()) throw new IOException("Queue directory not readable: " + queuePath);
            if (isWriteMode(mode) && !queue.canWrite()) throw new IOException("Queue directory not writable: " + queuePath);
        } /* end if */
        canonicalQueuePath = queue.getCanonicalPath();
        // Index of the state prefix in any canonical entry path. For a canonical queue path of
        // "/data/q" (7 chars) and separator "/" (1 char), this is 8, so in "/data/q/Q12" charAt(8)
        // is 'Q' and the sequence number starts at index 9.
        fileTypeOffset = canonicalQueuePath.length() + File.separator.length();
        queueFileFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == QUEUE_PREFIX_CHAR;
            } /* end accept */
        }; /* end method */
        readFileFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == READ_PREFIX_CHAR;
            } /* end accept */
        }; /* end method */
        // Sequence numbers are compared as numbers, so Q2 sorts before Q10; a plain string
        // comparison of the names would put Q10 first.
        queueFileComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                try {
                    // navigate a file path and grab the sequence number out of the queue file
                    int startIndex = fileTypeOffset + 1;
                    Long seqNum1 = Long.decode(((File) o1).getCanonicalPath().substring(startIndex));
                    Long seqNum2 = Long.decode(((File) o2).getCanonicalPath().substring(startIndex));
                    return seqNum1.compareTo(seqNum2);
                } catch (IOException e) {
                    return 1; // path could not be resolved, treat the first file as the later one
                } /* end try */
            } /* end compare */
        }; /* end comparator */
        this.mode = mode;
        this.pollingInterval = pollingInterval;
        queueFileCache = new QueueFileCache();
        if (isWriteMode(mode)) {
            long maxSeqNum = findMaxSeqNum();
            // The maximum covers R, Q and T files, so a new entry never reuses a number still on
            // disk in any state. With R1, Q5 to Q9 and T10 present, the first put writes Q11; an
            // empty directory starts at minimumSequenceNumber.
            nextSeqNum = ((maxSeqNum == -1) ? minimumSequenceNumber : (maxSeqNum + 1));
        } /* end if */
        // Set only after all checks and the sequence scan succeed, so an exception above leaves
        // the queue reporting closed.
        isOpen = true;
    } /* end open */
        
    /**
     * Method to determine if this queue is open.
     * @return true if the queue is open for reading, writing, or both.  False is returned if
     * the queue is closed, in which case the mode is stale and must be ignored.
     */
    public boolean isOpen() {
        return isOpen;
    } /* end isOpen */
        
    /**
     * Method to close the queue.
     */
    public void close() {
        // A get blocked on another thread sees this at its next poll and throws
        // InterruptedException. Clearing the cache makes a later open list the directory afresh.
        isOpen = false;
        if (queueFileCache != null) queueFileCache.removeAll();
    } /* end close */
        
    /**
     * Method to get the first entry from a queue.  If the queue is empty, this method will
     * wait until an entry is added to the queue without returning.
     * <br><br> 
     * This method acts like a peek for the queued entry but does not mark the entry as
     * read, or remove the entry from the queue itself.  For that, <code>markAsRead</code> needs to be
     * invoked on the entry, or <code>remove</code> can be called to delete it.
     * @return the entry at the head of the queue.
     * @throws IOException thrown if the queue is not open for reading or can not be read from.
     * @throws InterruptedException thrown if the process is interrupted when waiting for an available
     * entry, or if the queue is closed while waiting.
     */
    public IFifoFileQueue.Entry get() throws IOException, InterruptedException {
        if (!isOpen || !isReadMode(mode)) throw new IOException("Queue: " + canonicalQueuePath + " is not open for reading");
        // blocks until a queue file is available
        File channel = queueFileCache.get();
        if (channel == null) return null;
        int numBytes = (int) channel.length();
        byte[] data = new byte[numBytes];
        BufferedInputStream in = null;
        boolean streamOpen = false;
        // Only FileNotFoundException is retried; any other IOException while reading propagates to
        // the caller.
        while (!streamOpen) {
            try {
                in = new BufferedInputStream(new FileInputStream(channel));
                int index = 0;
                // A single read may return fewer bytes than requested, so reading continues until
                // the array is full.
                while(index < data.length) {
                    index += in.read(data, index, (data.length - index));
                } /* end while */
                streamOpen = true;
            } catch (FileNotFoundException e) {
                // retry until the file can be opened
            } finally {
                if (in != null) in.close();
            } /* end try */
        } /* end while */
        // determine if the entry has been marked as read already by naming convention
        Entry entry = new Entry();
        entry.data = data;
        entry.file = channel;
        // The R prefix is the only record of the read state, so an entry marked by an earlier
        // reader comes back marked.
        entry.markedAsRead = (channel.getCanonicalPath().charAt(fileTypeOffset) == READ_PREFIX_CHAR);
        return entry;
    } /* end get */
        
    /**
     * Method to mark an entry as read if it has not been already.  The queue entry itself still remains
     * on the queue until it is removed via a <code>remove</code> method invocation.  Removing an entry
     * via the <code>remove</code> method without ever calling <code>markAsRead</code> is safe.
     * @param entry the queue entry to mark as read (status tag modification) without removing it.
     * If the queue entry was already marked as read, no action is taken.
     * @return true if the entry is marked as read, otherwise false.
     * @throws IOException thrown if the queue is not open for reading.
     */
    public boolean markAsRead(IFifoFileQueue.Entry entry) throws IOException {
        if (!isOpen || !isReadMode(mode)) throw new IOException("Queue: " + canonicalQueuePath + " is not open for reading");
        // Checked after the open check, so a closed queue still throws even for an empty entry,
        // while an open queue answers false.
        if (entry == null || entry.file == null) return false;
        if (!entry.markedAsRead) {
            File readFile = setFileType(entry.file, READ_PREFIX);
            entry.markedAsRead = entry.file.renameTo(readFile);
            if (entry.markedAsRead) {
                // Only the current cache slot is updated, so the entry passed in must be the one
                // most recently returned by get; the next get then returns the R file instead of
                // the Q path that no longer exists.
                queueFileCache.renameFirstEntry(readFile);
                entry.file = readFile;
            } /* end if */
        } /* end if */
        return entry.markedAsRead;
    } /* end markAsRead */
        
    /**
     * Method to remove an entry from the queue by deleting its entry file.  This method should be
     * invoked after the entry returned by <code>get</code> has been processed.
     * @param entry the queue entry to remove from the queue.
     * @return true if the entry file was deleted as a result of this method, otherwise false.
     * @throws IOException thrown if the queue is not open for reading.
     */
    public boolean remove(IFifoFileQueue.Entry entry) throws IOException {
        if (!isOpen || !isReadMode(mode)) throw new IOException("Queue: " + canonicalQueuePath + " is not open for reading");
        boolean deleted = ((entry != null) && (entry.file != null) && entry.file.delete());
        // The cache advances only after a successful delete; a failed delete leaves the same entry
        // to be returned by the next get.
        if (deleted) queueFileCache.removeFirst();
        return deleted;
    } /* end remove */

    /**
     * Method to add an entry to the end of the queue.  The order that a <code>put</code> method is invoked
     * is the order of entries in the queue.  The data is first written to a temporary file, which is then
     * moved to the queue.
     * @param data the contents of the entry to add to the queue.
     * @throws IOException thrown if the queue is not open for writing or the entry could not be written.
     * @return true if the entry was moved to the queue, otherwise false.
     */
    public boolean put(byte[] data) throws IOException {
        if (!isOpen || !isWriteMode(mode)) throw new IOException("Queue: " + canonicalQueuePath + " is not open for writing");
        File channel = createTmpFile();
        BufferedOutputStream out = null;
        try {
            // The data goes into a T file and is renamed to a Q file only after the stream is
            // closed; readers list only Q and R files, so they never see a partly written entry.
            out = new BufferedOutputStream(new FileOutputStream(channel));
            out.write(data);
        } finally {
            if (out != null) out.close();
        } /* end try */
        // If the rename fails, nextSeqNum is not advanced and the T file stays, so the next put
        // writes the same T name again.
        return moveTmpFileToQueue(channel);
    } /* end put */
        
    /**
     * Method to determine whether the given mode includes read mode.
     * @param mode the mode to inspect for a read mode status.
     * @return true if the given mode is read mode.
     */
    private boolean isReadMode(byte mode) {
        // Bit 1 is read and bit 2 is write, so mode 3 is read/write; other bits are ignored, and
        // with neither bit set every queue operation throws.
        return ((mode & 1) != 0);
    } /* end isReadMode */
        
    /**
     * Method to determine whether the given mode includes write mode.
     * @param mode the mode to inspect for a write mode status.
     * @return true if the given mode is write mode.
     */
    private boolean isWriteMode(byte mode) {
        return ((mode & 2) != 0);
    } /* end isWriteMode */
        
    /**
     * Method to find the maximum sequence number in the queue across read, queue and temporary files.
     * @return the maximum sequence number in the queue, or -1 if no entries exist in the queue.
     * @throws IOException thrown if the sequence number can not be found, or it can not be decoded.
     */
    private long findMaxSeqNum() throws IOException {
        // T files are counted so that a temporary file left between writing and renaming is not
        // written over by the next put.
        long maxSeqNum = findMaxSeqNum(readFileFilter);
        long maxSeqNum1 = findMaxSeqNum(queueFileFilter);
        if (maxSeqNum1 > maxSeqNum) maxSeqNum = maxSeqNum1;
        maxSeqNum1 = findMaxSeqNum(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.charAt(0) == TMP_PREFIX_CHAR;
            } /* end accept */
        } /* end method */ );
        if (maxSeqNum1 > maxSeqNum) maxSeqNum = maxSeqNum1;
        return maxSeqNum;
    } /* end findMaxSeqNum */
        
    /**
     * Method to find the maximum sequence number in the queue for a particular queue file type,
     * as determined by name (i.e. <code>READ</code> or <code>QUEUE</code>).
     * @param filter the filter to use when locating queue files.
     * @return the maximum sequence number in the queue for a particular queue file type,
     * or -1 if no entries exist in the queue for that type.
     * @throws IOException thrown if the sequence number can not be found, or it can not be decoded.
     */
    private long findMaxSeqNum(FilenameFilter filter) throws IOException {
        long maxSeqNum = -1;
        File[] files = queue.listFiles(filter);
        for (int i=0; i<files.length; i++) {
            // Every name starting with R, Q or T must continue with a decimal number only;
            // otherwise parseLong throws NumberFormatException out of open.
            long seqNum = Long.parseLong(files[i].getCanonicalPath().substring(fileTypeOffset + 1));
            if (seqNum > maxSeqNum) maxSeqNum = seqNum;
        } /* end iterator */
        return maxSeqNum;
    } /* end findMaxSeqNum */
        
    /**
     * Method to create a new, temporary file that will later be moved to the queue when a <code>put</code>
     * method is invoked.
     * @return the new, temporary file with the <i>T</i> prefix and the next sequence number.
     */
    private File createTmpFile() {
        // Built from the canonical path so that fileTypeOffset locates the prefix in it.
        return new File(canonicalQueuePath
            + File.separator + TMP_PREFIX + nextSeqNum);
    } /* end createTmpFile */
        
    /**
     * Method to move a temporary file to the queue, once the data has been completely
     * written to disk.
     * @param file the temporary file to move to the queue.
     * @return true if the file was moved successfully to the queue, false otherwise.
     * @throws IOException thrown if the file path can not be resolved.
     */
    private boolean moveTmpFileToQueue(File file) throws IOException {
        boolean success = file.renameTo(setFileType(file, QUEUE_PREFIX));
        // The counter moves only on success, so a failed rename leaves no gap in the sequence
        // numbers.
        if (success) nextSeqNum++;
        return success;
    } /* end moveTmpFileToQueue */
        
    /**
     * Method to set a queue file type, replacing its <i>R</i>, <i>Q</i>, or <i>T</i> prefix.
     * @param file the file to replace the type prefix.
     * @param type the new prefix to use as the type replacement for the given file.
     * @return the new, modified file after the replacement in correct canonical form.
     * @throws IOException thrown if the file path can not be resolved.
     */
    private File setFileType(File file, String type) throws IOException {
        // example:
        // foo/moo/R1 -> foo/moo/Q1
        String name = file.getCanonicalPath();
        // Replaces the single character at fileTypeOffset, so the file must lie directly in the
        // queue directory. With offset 8, "/data/q/R7" becomes "/data/q/" + "Q" + "7".
        return new File(name.substring(0, fileTypeOffset) + type + name.substring(fileTypeOffset + 1));
    } /* end setFileType */
        
    /**
     * The <code>QueueFileCache</code> class caches queue file references so that more
     * queue entries can be returned without listing the queue directory for each entry.
     */
    private class QueueFileCache {

        /**
         * The cache of temporarily stored queue file references.
         */
        private File[] cache;
        /**
         * The index of the current queue file that is being looked at from the cache.
         */
        private int index;
                
        /**
         * Method to get the next queue file to process, which will either be a read file left over
         * from a previous queue reader, or the queued file with the lowest sequence number.
         * This method blocks until a queue file is found and readable.
         * @return the queue file to read from (and potentially mark as read, or remove).
         * @throws IOException thrown if the queue is in a state that can not be recovered from,
         * such as multiple read files.
         * @throws InterruptedException thrown if polling is interrupted, or the queue is closed
         * or not in read mode while polling.
         */
        public File get() throws IOException, InterruptedException {
            File channel = null;
            // The directory is listed only when the cache is empty; entries added later are seen
            // on the first listing after the current snapshot has been used up.
            if (cache == null) {
            	while (isOpen && isReadMode(mode)) {
	                // read files come first; at most one may exist at any given time
	                File[] files = queue.listFiles(readFileFilter);
	                if (files.length > 1) throw new IOException("Queue: " + canonicalQueuePath + " in invalid state - multiple read files detected");
	                File[] queueFiles = queue.listFiles(queueFileFilter);
	                Arrays.sort(queueFiles, queueFileComparator);
	                // The single R file goes first, ahead of the sorted Q files, so an entry
	                // marked but not removed by an earlier reader is delivered again before newer
	                // entries.
	                cache = new File[files.length + queueFiles.length];
	                System.arraycopy(files, 0, cache, 0, files.length);
	                System.arraycopy(queueFiles, 0, cache, files.length, queueFiles.length);
	                // An empty listing leaves a zero-length cache, so the loop sleeps and lists
	                // again; isOpen is checked on each pass, so a close on another thread ends the
	                // wait.
	                if (cache.length > 0) break;
	        		Thread.sleep(pollingInterval);
                } /* end while */
            	// Reached either with entries or because the loop condition failed; only the
            	// second case throws, which separates a close during the wait from a close before
            	// get, which throws IOException.
            	if (!isOpen || !isReadMode(mode)) throw new InterruptedException("Queue: " + canonicalQueuePath + " closure and/or invalid mode detected during queue get");
            	index = 0;
                // The same cached file is returned by every get until removeFirst advances the
                // index, so get without remove yields the same entry again.
                channel = cache[index];
            } else {
                channel = cache[index];
            } /* end if */
            // wait until the file is readable
            while (!channel.canRead()) {
            	Thread.sleep(pollingInterval);
            	if (!isOpen || !isReadMode(mode)) throw new InterruptedException("Queue: " + canonicalQueuePath + " closure and/or invalid mode detected while waiting for read access");
            } /* end while */
            return channel;
        } /* end get */
                
        /**
         * Method to rename the current entry in the queue cache.
         * @param channel the queue channel that has been renamed.
         */
        public void renameFirstEntry(File channel) {
        	// Only the slot at the current index is replaced; with no cache there is nothing to
        	// update.
        	if (cache != null) cache[index] = channel;
        } /* end renameFirstEntry */
        
        /**
         * Method to remove the current entry from the cache.
         */
        public void removeFirst() {
        	// advance through the cache; once it is exhausted the queue directory is listed again
            if (cache != null && ++index == cache.length) cache = null;
        } /* end removeFirst */
        
        /**
         * Method to remove all cache entries, typically for closing a queue.
         */
        public void removeAll() {
        	// Resetting both fields makes the next get list the directory again from the first
        	// entry.
        	cache = null;
            index = 0;
        } /* end removeAll */

    } /* end QueueFileCache */
    
} /* FifoFileQueue */
