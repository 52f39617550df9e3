package com.melnebex.util.cluster.persistence;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.ISelector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * CachedObject is a flat file database of objects stored by integer index.
 * Each database consists of an index file and a data file.
 * 
 */
public class CachedObject {
    /** The log system. */
    protected ILogger logger_;

    /** Name of the database. */
    protected String name_;

    /** The index file associated with the database. */
    protected File indexFileName_;

    /** The data file associated with the database. */
    protected File dataFileName_;

    /** A random access file representing the index. */
    protected RandomAccessFile indexFile_;

    /** A random access file representing the object data. */
    protected RandomAccessFile dataFile_;

    /** The access list of the cached items. */
    protected AccessList accessList_;

    /** A Hashtable to map integers indexes to objects. */
    private Hashtable indexDataMap_;

    /** The new index file while compacting is in progress. */
    private File newIndexFileName_;

    /** The new data file while compacting is in progress. */
    private File newDataFileName_;

    /** The compacted index file while compacting is in progress. */
    private RandomAccessFile compactedIndexFile_;

    /** The compacted data file while compacting is in progress. */
    private RandomAccessFile compactedDataFile_;

    /** The old index file while compacting is in progress. */
    private File oldIndexFileName_;

    /** The old data file while compacting is in progress. */
    private File oldDataFileName_;

    /** the version of this cached object. */
    protected int version_;

    /**
     * the flag which indicates that the index is empty in the index file.
     */
    protected static final int EMPTY_RECORD_INDICATOR = -1;

    /**
     * the number of bytes of one entry in the index file.
     */
    protected static final int INDEX_ENTRY = (Long.SIZE / 8)
            + (Integer.SIZE / 8);

    /**
     * the fixed number of bytes at the start of a record in the data file.
     */
    protected static final int HEADER_LENGTH = 4 + 10 + 11 + 11;

    /**
     * the data file version string.
     */
    protected static final String VERSION_STRING = "CacheMechanism V 1.0";

    /**
     * a string of zeros as bytes.
     */
    protected static final byte[] ZEROS = "0000000000".getBytes();

    /** Suffix of the index file. */
    private static final String INDEX_SUFFIX = ".idx";

    /** Suffix of the data file. */
    private static final String DATA_SUFFIX = ".dat";

    /** the suffix for the updated index file while compacting is in progress. */
    private static final String NEW_INDEX_SUFFIX = INDEX_SUFFIX + ".new";

    /** the suffix for the new data file while compacting is in progress. */
    private static final String NEW_DATA_SUFFIX = DATA_SUFFIX + ".new";

    /**
     * the suffix for the old index file while compacting is in progress.
     */
    private static final String OLD_INDEX_SUFFIX = INDEX_SUFFIX + ".old";

    /** the suffix for the old data file while compacting is in progress. */
    private static final String OLD_DATA_SUFFIX = DATA_SUFFIX + ".old";

    /** flag used to indicate that this is a remote persistence. */
    private boolean readOnly = false;

    /** the end of line delimiter. */
    protected static final byte[] END_OF_LINE = { 3, 4, '\r', '\n' };

    /**
     * Construct the CachedObject.
     * 
     * @param name
     *            the name of the cached object.
     */
    protected CachedObject(String name) {
        logger_ = LoggerManager.getLogger(CachedObject.class.getName() + "." + name);

        logger_.debug("CachedObject(" + name + ")");

        // Only the presence of the property matters, not its value. readOnly suppresses fixDB.
        String remoteSystemProperty = System.getProperty("remotePersistence");

        readOnly = remoteSystemProperty != null;

        name_ = name;

        accessList_ = new AccessList(100, this);

        indexDataMap_ = new Hashtable();

        try {
            makeFileNames();

            // Recovery runs before the files are opened. Opening with "rw" creates missing files,
            // which would change the existence checks that recovery depends on.
            recoverFromFailureDuringCompaction();

            indexFile_ = new RandomAccessFile(indexFileName_, "rw");

            dataFile_ = new RandomAccessFile(dataFileName_, "rw");

            // A new data file gets the header record at offset 0, so no stored item ever starts at
            // position 0.
            if (dataFile_.length() == 0) {
                logger_.debug("New file writing header");
                writeCachedItem(new CachedItem(VERSION_STRING, -1, accessList_),
                        true);
            }

        } catch (IOException e) {
            logger_.error("Exception: " + e, e);

            // Setup failures surface as an unchecked exception, so no CachedObject is built on
            // files that could not be opened.
            throw new RuntimeException("Bad file specification: "
                    + e.toString());
        }

        checkDB();
    }

    /**
     * Make the <code>File</code> objects for all files used by this
     * <code>CachedObject</code>.
     * @throws IOException thrown if there is an errror creating
     * the <code>File</code> objects.
     */
    private void makeFileNames() throws IOException {
        indexFileName_ = newFile(name_ + INDEX_SUFFIX);

        dataFileName_ = newFile(name_ + DATA_SUFFIX);

        // The .new and .old files sit beside the current ones, so the directory setup in newFile
        // covers them too.
        newIndexFileName_ = new File(name_ + NEW_INDEX_SUFFIX);

        newDataFileName_ = new File(name_ + NEW_DATA_SUFFIX);

        oldIndexFileName_ = new File(name_ + OLD_INDEX_SUFFIX);

        oldDataFileName_ = new File(name_ + OLD_DATA_SUFFIX);
    }

    /**
     * Create a <code>File</code> object from the pathname given in
     * <code>name</code>. Check it is writable, if it does not exist, create any
     * enclosing directories necessary.
     * 
     * @param name the pathname of the file
     * @throws IOException thrown if there is an exception creating the file
     * @return the <code>File</code> object.
     */
    private File newFile(String name) throws IOException {
        File file = new File(name);

        // Only an existing file is checked for writability. A missing file just gets its parent
        // directories, and a failure there shows up when the file is opened.
        if (file.exists()) {
            if (!file.canWrite()) {
                throw new IOException("CachedObject: Cannot write to " + file);
            }
        } else {
            File parent = file.getParentFile();

            if (parent != null) {
                parent.mkdirs();
            }
        }

        return file;
    }

    /**
     * Recover from failure during compaction. If compaction was in progress
     * when the error occured this method sorts out the mess and renames the
     * compacted files or deletes them if they are corrupt.
     * 
     * @return <code>true</code> if the unfinished new files were deleted.
     * @throws IOException thorwn if there is any file i/o error.
     */
    private boolean recoverFromFailureDuringCompaction() throws IOException {
        boolean indexExists = indexFileName_.exists();
        boolean dataExists = dataFileName_.exists();
        boolean newIndexExists = newIndexFileName_.exists();
        boolean newDataExists = newDataFileName_.exists();
        boolean oldIndexExists = oldIndexFileName_.exists();
        boolean oldDataExists = oldDataFileName_.exists();

        // With no .new or .old file left over, no compaction was interrupted.
        if (!(newIndexExists | newDataExists | oldIndexExists | oldDataExists)) {
            return false;
        }

        logger_.info("Recovering from crash during compaction ...");

        // Both current files still exist beside a .new file, so the swap had not begun. The
        // current files stay and the .new files are discarded.
        if (indexExists & dataExists & (newIndexExists | newDataExists)) {
            if (newIndexExists) {
                logger_.info("Deleting new index file, it may be corrupt: "
                        + newIndexFileName_);

                newIndexFileName_.delete();
            }

            if (newDataExists) {
                logger_.info("Deleting new data file, it may be corrupt: "
                        + newDataFileName_);

                newDataFileName_.delete();
            }

            logger_.info("Recovered sucessfully");

            return true;
        }

        // A .new file without both current files and without any .old file cannot be matched to a
        // step of the swap.
        if (!(oldIndexExists | oldDataExists)) {
            throw new IllegalStateException("CachedObject." + name_ + ": "
                    + "State is inconsistent, cannot recover.");
        }

        if (dataExists & newDataExists) {
            dataFileName_.renameTo(oldDataFileName_);
            oldDataExists = true;
            dataExists = false;
        }

        if (newIndexExists) {
            renameFile(newIndexFileName_, indexFileName_);
        }

        if (newDataExists) {
            renameFile(newDataFileName_, dataFileName_);
        }

        if (oldIndexExists) {
            oldIndexFileName_.delete();
        }

        if (oldDataExists) {
            oldDataFileName_.delete();
        }

        logger_.info("Recovered sucessfully");

        return false;
    }

    /**
     * close the files.
     */
    public void close() {
        try {
            indexFile_.close();
            dataFile_.close();
        } catch (Exception ex) {
            logger_.warn("CachedObject - Problem closing", ex);
        }

        // The files are not reopened, so any later call that touches them fails.
        indexDataMap_.clear();
    }

    /**
     * Place a string into the cache.
     * 
     * @param index
     *            the index into the cache.
     * @param data
     *            the data to cache.
     * @param synchAfterWrite
     *            if true flush to disk after the write.
     */
    public void put(int index, String data, boolean synchAfterWrite) {
        CachedItem item = new CachedItem(data, index, accessList_);

        synchronized (this) {
            writeCachedItem(item, synchAfterWrite);

            // The map is keyed by index, so a put replaces any item cached for that index.
            indexDataMap_.put(new Integer(index), item);
        }
    }

    /**
     * Place an object into the cache.
     * 
     * @param index
     *            the index into the cache.
     * @param data
     *            the data to cache.
     * @param synchAfterWrite
     *            if true flush to disk after the write.
     */
    public void put(int index, Object data, boolean synchAfterWrite) {
        CachedItem item = new CachedItem(data, index, accessList_);

        synchronized (this) {
            writeCachedItem(item, synchAfterWrite);

            indexDataMap_.put(new Integer(index), item);
        }
    }

    /**
     * Remove an entry from the cache.
     * 
     * @param index
     *            the index to remove.
     * @return the object removed.
     */
    public Object remove(int index) {
        CachedItem item = (CachedItem) clearItem(index);

        // The cached copy is dropped after the disk record is cleared, so a later get goes to the
        // files.
        indexDataMap_.remove(new Integer(index));

        if (item == null) {
            return null;
        }

        return item.get();
    }

    /**
     * remove the given item from the cache.
     * 
     * @param item
     *            the item to remove.
     */
    void unCache(CachedItem item) {
        // Only the memory copy is dropped. The record on disk is unchanged.
        indexDataMap_.remove(new Integer(item.index_));
    }

    /**
     * read an object from the cache.
     * 
     * @param index
     *            the index into the cache of the object.
     * @return the CachedItem wrapper around the object.
     */
    protected synchronized CachedItem get(int index) {
        CachedItem item = null;

        // Items already read or written are returned from memory without touching the files.
        item = (CachedItem) indexDataMap_.get(new Integer(index));

        if (item != null) {
            return item;
        }

        try {
            // Entry i sits at i * 12 bytes: an 8-byte data position, then a 4-byte version. Index
            // 5 is at 60 and its version at 68.
            long indexPos = index * INDEX_ENTRY;

            // Only an entry lying wholly inside the index file is read.
            if (indexPos > indexFile_.length() - INDEX_ENTRY) {
                return null;
            }

            indexFile_.seek(indexPos);

            long dataPos = indexFile_.readLong();

            // Position 0 holds the header record, so 0 marks an empty or removed slot.
            if (dataPos == 0) {
                return null;
            }

            item = readCachedItem(dataPos, true);

            if (item != null) {
                // The item is cached under the index read from its own record header.
                indexDataMap_.put(new Integer(item.index_), item);
            }

            return item;
        } catch (Exception e) {
            logger_.warn("get Exception", e);

            fixDB();

            return null;
        }
    }

    /**
     * Read an item from the cache at the given file position.
     * 
     * @param dataPos
     *            the location within the file of the beginning of the object.
     * @param fixDB
     *            if true fix the db.
     * @return the readCachedItem found.
     */
    protected synchronized CachedItem readCachedItem(long dataPos, boolean fixDB) {
        byte[] header = new byte[35];

        try {
            // findTrailerBackwards returns -1 on error, and a negative position is treated as no
            // record.
            if (dataPos < 0) {
                return null;
            }

            dataFile_.seek(dataPos);
            dataFile_.readFully(header);

            int i = 0;

            // Each field is right-aligned, so scanning back from its last byte to the first space
            // gives its digits. The field must hold at least one space. An index printed in 10
            // characters fills bytes 0-9, so the scan runs off the array and ends in the catch
            // below.
            for (i = 9; header[i] != ' '; i--) {
                // nop
            }

            int readIndex = Integer.parseInt(new String(header, i + 1, 9 - i));

            for (i = 20; header[i] != ' '; i--) {
                // nop
            }

            int dataLength = Integer.parseInt(new String(header, i + 1, 20 - i));

            for (i = 31; header[i] != ' '; i--) {
                // nop
            }

            int version = Integer.parseInt(new String(header, i + 1, 31 - i));

            byte type = (byte) (header[33] - '0');
            byte[] rawData = new byte[dataLength];

            dataFile_.readFully(rawData);

            byte[] endOfLine = new byte[END_OF_LINE.length];

            dataFile_.readFully(endOfLine);

            // A bad trailer returns null without calling fixDB. The caller decides whether to
            // repair.
            for (i = 0; i < endOfLine.length; i++) {
                if (endOfLine[i] != END_OF_LINE[i]) {
                    logger_.error("Record " + readIndex + " located at "
                            + dataPos
                            + " is corrupt and badly terminated. Fixing Cache");

                    return null;
                }
            }

            // The file pointer is now just past the trailer. fixDB and checkDB read it as the
            // start of the next record.
            CachedItem item = new CachedItem(rawData, type, readIndex, version,
                    accessList_);

            return item;
        } catch (Exception e) {
            if (!readOnly) {
                logger_.warn("Exception:", e);

                String hdr = "Header[";

                for (int i = 0; i < header.length; i++) {
                    hdr += "" + i + "=" + (char) header[i] + " ";
                }

                hdr += "]";
                logger_.debug("Header " + hdr);

                // Callers already scanning the file pass false, so fixDB is not re-entered.
                if (fixDB) {
                    fixDB();
                }
            }

            return null;
        }
    }

    /**
     * Write an object at the end of the file.
     * 
     * @param item
     *            the object item to write.
     * @param synchAfterWrite
     *            if true flush to disk after the write.
     */
    protected synchronized void writeCachedItem(CachedItem item,
            boolean synchAfterWrite) {
        try {
            // writeIndex runs before the header is built because a version_ of 0 is replaced there
            // by the stored version plus one, and that number goes into the header. If writeIndex
            // throws for an older version, nothing is appended. The position passed is the current
            // end of the data file, which is where this record is about to start.
            long previousPos = 0;

            if (item.index_ != -1) {
                long indexOffset = item.index_ * INDEX_ENTRY;

                if (indexOffset + INDEX_ENTRY <= indexFile_.length()) {
                    indexFile_.seek(indexOffset);
                    previousPos = indexFile_.readLong();
                }

                writeIndex(item, dataFile_.length());
            }

            // The seek is needed because reads move this shared file pointer. Records are only
            // ever appended.
            dataFile_.seek(dataFile_.length());

            byte[] data = item.getBytes();
            byte[] indexData = Integer.toString(item.index_).getBytes();
            byte[] lengthData = Integer.toString(data.length).getBytes();
            byte[] versionData = Integer.toString(item.version_).getBytes();

            // The header is 35 bytes: the index right-aligned in bytes 0-9, the length in 10-20
            // and the version in 21-31, then a space at 32, the type digit at 33 and a space at
            // 34. For index 42, 1234 data bytes and version 7, the record takes 35 + 1234 + 4 =
            // 1273 bytes including the trailer.
            byte[] header = new byte[] { ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ' };
            System.arraycopy(indexData, 0, header, 10 - indexData.length,
                    indexData.length);

            System.arraycopy(lengthData, 0, header, 21 - lengthData.length,
                    lengthData.length);

            System.arraycopy(versionData, 0, header, 32 - versionData.length,
                    versionData.length);

            // type_ is stored as a single ASCII digit, so it must be 0 to 9 to read back.
            header[33] = (byte) ('0' + item.type_);

            dataFile_.write(header);
            dataFile_.write(data);

            // the trailer marks the end of the record so
            // the record boundaries can be found again.

            dataFile_.write(END_OF_LINE);

            // The superseded record of this index is marked deleted, as clearItem does, so a
            // rebuild of the index cannot bring it back.
            if (previousPos != 0) {
                dataFile_.seek(previousPos);
                dataFile_.write("        -1".getBytes());
            }

            if (synchAfterWrite) {
                // Only the data file is synced. fixDB can rebuild the index from it.
                dataFile_.getFD().sync();
            }
        } catch (Exception e) {
            logger_.warn("Exception", e);

            throw new RuntimeException("Unable to write item: " + e.toString());
        }
    }

    /**
     * Write an object at the end of the file appending to the given files.
     * 
     * @param indexFile
     *            the index <code>RandomAccessFile</code> to write to.
     * @param dataFile
     *            the data <code>RandomAccessFile</code> to write to.
     * @param item
     *            the object item to write.
     * @param synchAfterWrite
     *            if true flush to disk after the write.
     */
    protected synchronized void writeCachedItemToFile(
            RandomAccessFile indexFile, RandomAccessFile dataFile,
            CachedItem item, boolean synchAfterWrite) {
        try {
            if (item.index_ != -1) {
                writeIndexToFile(indexFile, item, dataFile.length());
            }

            dataFile.seek(dataFile.length());

            byte[] data = item.getBytes();
            byte[] indexData = Integer.toString(item.index_).getBytes();
            byte[] lengthData = Integer.toString(data.length).getBytes();
            byte[] versionData = Integer.toString(item.version_).getBytes();
            byte[] header = new byte[] { ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
                    ' ', ' ', ' ', ' ' };

            System.arraycopy(indexData, 0, header, 10 - indexData.length,
                    indexData.length);

            System.arraycopy(lengthData, 0, header, 21 - lengthData.length,
                    lengthData.length);

            System.arraycopy(versionData, 0, header, 32 - versionData.length,
                    versionData.length);

            header[33] = (byte) ('0' + item.type_);

            dataFile.write(header);
            dataFile.write(data);

            // the trailer marks the end of the record so
            // the record boundaries can be found again.

            dataFile.write(END_OF_LINE);

            if (synchAfterWrite) {
                dataFile.getFD().sync();
            }
        } catch (Exception e) {
            logger_.warn("Exception", e);

            throw new RuntimeException("Unable to write compacted item: "
                    + e.toString());
        }
    }

    /**
     * remove an object from the cache based on the integer index value.
     * 
     * @param index
     *            the integer index of the object to remove.
     * @return the object removed.
     */
    protected synchronized Object clearItem(int index) {
        try {
            long indexOffset = index * INDEX_ENTRY;

            if (indexOffset >= indexFile_.length()) {
                return null;
            }

            indexFile_.seek(indexOffset);

            long dataPos = indexFile_.readLong();

            if (dataPos == 0) {
                return null;
            }

            CachedItem item = readCachedItem(dataPos, true);

            dataFile_.seek(dataPos);

            // Overwriting bytes 0-9 of the record header with -1 marks the record deleted in the
            // data file itself, so fixDB and checkDB skip it. Its bytes stay in place until
            // compact.
            byte[] indexData = "        -1".getBytes();

            dataFile_.write(indexData);

            // A version of 0 makes writeIndex store the previous version plus one, and position 0
            // marks the slot empty, so a removal still moves the slot's version forward. For
            // example, a slot at version 3 becomes position 0, version 4.
            item.version_ = 0;
            writeIndex(item, 0);

            return item;
        } catch (Exception e) {
            fixDB();
            logger_.warn("Exception", e);

            return null;
        }
    }

    /**
     * check the database.
     */
    protected synchronized void checkDB() {
        logger_.debug("checkDB()");

        try {
            if (dataFile_.length() == 0) {
                logger_
                        .error("There is no header information in the file creating it now");
                writeCachedItem(new CachedItem(VERSION_STRING, -1, accessList_),
                        true);

                return;
            }

            // The record at offset 0 is always the header, written with VERSION_STRING and index
            // -1. Its version is the version_ of the whole cache.
            CachedItem item = readCachedItem(0, false);

            // On a mismatch both files are closed, so any later file access on this object fails.
            if (!VERSION_STRING.equals(item.obj_)) {
                logger_.error("Incorrect Version expected:" + VERSION_STRING
                        + " found:" + item.obj_);
                indexFile_.close();
                dataFile_.close();

                return;
            }

            version_ = item.version_;

            // The data file must end exactly on a trailer. Otherwise the tail is partial and fixDB
            // handles it.
            long nextRecord = findTrailerBackwards(dataFile_.length());

            if (nextRecord != dataFile_.length()) {
                logger_
                        .error("Failed to find trailer for the last record fixing cache");
                fixDB();

                return;
            }

            // This search covers only the bytes before the last trailer, so it finds the previous
            // record's trailer, which is where the last record starts. A result of 0 means no
            // trailer was found there, so the last record is the header at offset 0 and there is
            // nothing more to check.
            nextRecord = findTrailerBackwards(nextRecord - END_OF_LINE.length);

            if (nextRecord == 0) {
                return;
            }

            item = readCachedItem(nextRecord, false);

            if (item == null) {
                logger_.error("Failed to read the last record fixing cache");
                fixDB();

                return;
            }

            // The pointer should now be at the end of the file. Bytes left after the trailer mean
            // the length field does not match the record on disk.
            if (dataFile_.getFilePointer() != dataFile_.length()) {
                logger_
                        .error("Last record contains trailing information fixing cache");
                fixDB();

                return;
            }

            // Deleted records (index -1) have no index entry, so step back to the last live
            // record. Reaching the header at 0, or -1 on error, ends the check.
            while (item.index_ == -1) {
                logger_.debug("Record at " + nextRecord
                        + " was deleted searching for next valid record");
                // Subtracting 1 keeps the trailer that ends at nextRecord out of the search range,
                // so the previous trailer is found.
                nextRecord = findTrailerBackwards(nextRecord - 1);

                if (nextRecord <= 0) {
                    return;
                }

                item = readCachedItem(nextRecord, false);
            }

            long  indexPos =  item.index_ * INDEX_ENTRY;

            indexFile_.seek(indexPos);

            long dataPos = indexFile_.readLong();

            // Only the last live record's index entry is compared with its position. This is a
            // cheap check that the index kept up with the data.
            if (nextRecord != dataPos) {
                logger_.error("Cache index is corrupt fixing cache");

                fixDB();

                return;
            }
        } catch (Exception e) {
            logger_.error("Exception" + e, e);
            fixDB();
        }
    }

    /**
     * Find the END_OF_LINES token in the file.
     * 
     * @param startPoint
     *            the position in the file to start the search from.
     * @return the position after the END_OF_LINES token.
     */
    protected long findTrailerBackwards(long startPoint) {
        try {
            byte[] rawData = new byte[10 * 1024];
            // The 10 KB window ends at startPoint, and only a trailer lying wholly before
            // startPoint is matched. The method returns 0 when no trailer exists and -1 on an I/O
            // error.
            long currentPos = startPoint - rawData.length;
            int readLength = rawData.length;

            if (currentPos < 0) {
                currentPos = 0;
                readLength = (int) startPoint;
            }

            dataFile_.seek(currentPos);

            long nextRecord = -1;
            int bytesRead = 0;

            findEnd: for (;;) {

                bytesRead = dataFile_.read(rawData, 0, readLength);

                // Scanning from the end of the window finds the last trailer first.
                for (int i = bytesRead - END_OF_LINE.length; i >= 0; i--) {
                    if ((rawData[i] == END_OF_LINE[0])
                            && (rawData[i + 1] == END_OF_LINE[1])
                            && (rawData[i + 2] == END_OF_LINE[2])
                            && (rawData[i + 3] == END_OF_LINE[3])) {
                        nextRecord = currentPos + i + END_OF_LINE.length;

                        break findEnd;
                    }
                }

                // The window starting at 0 has been searched, so no trailer exists before
                // startPoint.
                if (currentPos == 0) {
                    return 0;
                }

                // Stepping back by 10 KB less the trailer size makes consecutive windows overlap
                // by 4 bytes, so a trailer split across a window boundary is still matched.
                currentPos = currentPos - (rawData.length - END_OF_LINE.length);

                // Clamping to 0 may re-read bytes that were already searched. They held no
                // trailer, so the result is unchanged.
                if (currentPos < 0) {
                    currentPos = 0;
                }

                dataFile_.seek(currentPos);
            }

            return nextRecord;
        } catch (Exception e) {
            logger_.error("Exception:" + e, e);

            return -1;
        }
    }

    /**
     * Find the END_OF_LINES token in the file.
     * 
     * @param startPos
     *            the position in the file where the search starts.
     * @return the position of the beginning of the next record.
     * @throws IOException
     *             if there is a file i/o error.
     */
    protected long findTrailerForward(long startPos) throws IOException {
        long nextRecord = -1;

        dataFile_.seek(startPos);

        byte[] rawData = new byte[10 * 1024];
        int bytesRead = 0;

        while (dataFile_.getFilePointer() < dataFile_.length()
                - END_OF_LINE.length) {
            bytesRead = dataFile_.read(rawData);

            for (int i = 0; i < bytesRead - END_OF_LINE.length; i++) {
                if ((rawData[i] == END_OF_LINE[0])
                        && (rawData[i + 1] == END_OF_LINE[1])
                        && (rawData[i + 2] == END_OF_LINE[2])
                        && (rawData[i + 3] == END_OF_LINE[3])) {
                    // The pointer minus bytesRead is the start of this chunk. The result is the
                    // offset just past the trailer, which is the start of the next record.
                    nextRecord = dataFile_.getFilePointer() - bytesRead + i
                            + END_OF_LINE.length;

                    return nextRecord;
                }
            }

            // The loop above stops one position short of a trailer that starts in the last 4 bytes
            // of the chunk. Stepping back 4 bytes starts the next chunk at that position.
            dataFile_.seek(dataFile_.getFilePointer() - END_OF_LINE.length); // overlap
            // by
            // the
            // trailer
            // size
        }

        return -1;
    }

    /**
     * Fix the database. If the database is corrupt build a new index file which
     * points to valid records. If the last record is corrupt delete the
     * remaining data.
     */
    protected synchronized void fixDB() {
        // Nothing is repaired when readOnly is set.
        if (!readOnly) {
            logger_.info("Fixing Cache");

            long fileLength = 0;

            // clear the index

            try {
                // The index is rebuilt from scratch. Only live records found in the data file get
                // entries.
                indexFile_.setLength(0);
                // Scanning stops once fewer bytes than a trailer remain.
                fileLength = dataFile_.length() - END_OF_LINE.length;

                long dataPos = 0;

                while (dataPos < fileLength) {
                    // Passing false stops readCachedItem from calling fixDB again.
                    CachedItem item = readCachedItem(dataPos, false);

                    if (item == null) {
                        // skip to the start of the next record

                        long newIndexPos = findTrailerForward(dataPos);

                        if (newIndexPos == -1) {
                            logger_
                                    .error("Last record is corrupt deleting data from "
                                            + dataPos
                                            + " to "
                                            + dataFile_.length());
                            // No trailer follows the damaged bytes, so the rest of the file is cut
                            // off and the file again ends on a whole record.
                            dataFile_.setLength(dataPos);

                            break;
                        }

                        logger_.error("Corrupt record from byte " + dataPos
                                + " to " + newIndexPos);
                        dataPos = newIndexPos;
                    } else {
                        if (item.index_ != -1) {
                            // Records are visited in file order, so a later copy of the same index
                            // overwrites the earlier entry and the last write wins. The header and
                            // deleted records (index -1) get no entry.
                            writeIndex(item, dataPos);
                        }

                        // readCachedItem left the pointer just past this record's trailer.
                        dataPos = dataFile_.getFilePointer();
                    }

                    dataFile_.seek(dataPos);
                }
            } catch (Exception ex) {
                logger_.error("Unable to fix cache system is corrupt");
            }
        }
    }

    /**
     * Write the index entry of an item into the index file.
     * 
     * @param item
     *            the object item whose index entry is written.
     * @param dataPos
     *            the position of the object in the data file.
     * @throws IOException
     *             thorwn if there is a file i/o error.
     */
    protected synchronized void writeIndex(CachedItem item, long dataPos)
            throws IOException {
        int version = 0;
        long indexOffset = item.index_ * INDEX_ENTRY;

        // The stored version is read only when the whole 12-byte entry exists in the file.
        if (indexOffset + INDEX_ENTRY <= indexFile_.length()) {
            indexFile_.seek(indexOffset + (Long.SIZE / 8));
            version = indexFile_.readInt();
        }

        // A version of 0 asks for the next version: the stored version plus one, or 1 when the
        // slot is past the end of the index. A non-zero version lower than the stored one is
        // refused. An equal or higher version is written as given.
        if (item.version_ == 0) {
            item.version_ = version + 1;
        } else if (item.version_ < version) {
            throw new IOException(
                    "trying to insert a version "
                            + item.version_
                            + " which is less than the current version "
                            + version);
        }

        indexFile_.seek(indexOffset);
        indexFile_.writeLong(dataPos);
        indexFile_.writeInt(item.version_);
    }

    /**
     * Write the index entry of an item into the given index file.
     * 
     * @param indexFile
     *            the index file to write to.
     * @param item
     *            the object item whose index entry is written.
     * @param dataPos
     *            the position of the object in the data file.
     * @throws IOException
     *             thorwn if there is a file i/o error.
     */
    protected synchronized void writeIndexToFile(RandomAccessFile indexFile,
            CachedItem item, long dataPos) throws IOException {
        int version = 0;
        long indexOffset = item.index_ * INDEX_ENTRY;

        if (indexOffset + INDEX_ENTRY <= indexFile.length()) {
            indexFile.seek(indexOffset + (Long.SIZE / 8));
            version = indexFile.readInt();
        }

        // Same version rule as writeIndex, applied to the given index file.
        if (item.version_ == 0) {
            item.version_ = version + 1;
        } else if (item.version_ < version) {
            throw new IOException(
                    "trying to insert a version "
                            + item.version_
                            + " which is less than the current version "
                            + version);
        }

        indexFile.seek(indexOffset);
        indexFile.writeLong(dataPos);
        indexFile.writeInt(item.version_);
    }

    /**
     * Clear the cache.
     */
    protected synchronized void clear() {
        try {
            indexDataMap_.clear();
            // Both files are emptied, then a header with version_ raised by one is written.
            indexFile_.setLength(0);
            dataFile_.setLength(0);
            version_++;

            CachedItem headerItem = new CachedItem(VERSION_STRING, -1,
                    accessList_);
            headerItem.version_ = version_;
            writeCachedItem(headerItem, true);
        } catch (Exception ex) {
            logger_.error("Unable clear cache");
            fixDB();
        }
    }

    /**
     * compact the cache. This removes every entry in the cache for which the
     * given selector returns true.
     * 
     * @param selector the selector object used to determine wether to remove
     * an entry, or null to keep all entries.
     */
    protected synchronized void compact(ISelector selector) {
        try {
            // The new files are built beside the current ones and swapped in only when complete.
            // checkDB then validates the result.
            newCompactedCachedObject();
            copyItemsToCompactedCache(selector);
            useCompactedCachedObject();
            checkDB();
        } catch (Exception ex) {
            logger_.error("Unable to compact cache", ex);
            discardCompactedCachedObject();
            fixDB();
        }
    }

    /**
     * Close and delete the compacted files after a failed compaction. Once the
     * compacted files have been closed for the swap they are left for recovery.
     */
    private void discardCompactedCachedObject() {
        if (compactedIndexFile_ == null) {
            return;
        }

        try {
            compactedIndexFile_.close();

            if (compactedDataFile_ != null) {
                compactedDataFile_.close();
            }
        } catch (IOException e) {
            logger_.warn("Problem closing compacted files", e);
        }

        compactedIndexFile_ = null;
        compactedDataFile_ = null;
        newIndexFileName_.delete();
        newDataFileName_.delete();
    }

    /**
     * Create the empty files which will be the recipient of compacted
     * entries. These files are named differently so files created during
     * this operation do not corrupt the exisitng files.
     */
    private void newCompactedCachedObject() {
        try {
            compactedIndexFile_ = new RandomAccessFile(newIndexFileName_, "rw");
            compactedDataFile_ = new RandomAccessFile(newDataFileName_, "rw");
            compactedIndexFile_.setLength(0);
            compactedDataFile_.setLength(0);

            logger_.debug("New file writing header");
            // Compaction raises the cache version and stores it in the new header.
            version_++;

            CachedItem headerItem = new CachedItem(VERSION_STRING, -1,
                    accessList_);
            headerItem.version_ = version_;
            writeCachedItemToFile(compactedIndexFile_, compactedDataFile_,
                    headerItem, true);
        } catch (FileNotFoundException e) {
            logger_.error("Exception: " + e, e);

            throw new RuntimeException("Bad file specification: "
                    + e.toString());
        } catch (Exception e) {
            // Other errors stop the compaction too, so a file without its header is never swapped
            // in.
            logger_.error("Exception: " + e, e);

            throw new RuntimeException("Unable to create compacted files: " + e.toString());
        }
    }

    /**
     * Copy items based on the given selector to the compacted cache.
     * @param selector the object which determines which items are copied to
     * the new <code>CachedObject</code>.
     */
    private void copyItemsToCompactedCache(ISelector selector) {
        boolean isSelecting = (selector != null);
        int newIndex = 0;

        // size() is the highest index, not a count, so the bound is inclusive.
        for (int index = 0; index <= size(); index++) {
            // Without a selector every item keeps its index. With one, kept items are renumbered
            // 0, 1, 2 and so on in index order.
            if (!isSelecting) {
                newIndex = index;
            }

            CachedItem item = get(index);

            if (item != null) {
                boolean writeItem = true;

                if (isSelecting) {
                    // isSelected returning true means the item is dropped.
                    writeItem = !selector.isSelected(item.obj_);
                }

                if (writeItem) {
                    CachedItem newItem = new CachedItem(item.obj_, newIndex,
                            accessList_);

                    writeCachedItemToFile(compactedIndexFile_,
                            compactedDataFile_, newItem, true);

                    if (isSelecting) {
                        newIndex++;
                    }
                }
            }
        }

        // After compaction the memory map holds old indexes or old versions, so it is emptied.
        indexDataMap_.clear();
    }

    /**
     * make this <code>CachedObject</code> use the new, compacted cached object.
     * @throws IOException thorwn if there is a file i/o error.
     */
    private void useCompactedCachedObject() throws IOException {
        // All four files are closed before renaming, because renaming an open file fails on some
        // platforms.
        indexFile_.close();
        dataFile_.close();
        compactedIndexFile_.close();
        compactedDataFile_.close();
        compactedDataFile_ = null;
        compactedIndexFile_ = null;
        dataFile_ = null;
        indexFile_ = null;

        // The current files become .old, the .new files take the current names, and the .old files
        // are deleted last. After a crash, recoverFromFailureDuringCompaction works from whichever
        // of these names exist.
        renameFile(indexFileName_, oldIndexFileName_);
        renameFile(dataFileName_, oldDataFileName_);
        renameFile(newIndexFileName_, indexFileName_);
        renameFile(newDataFileName_, dataFileName_);

        oldIndexFileName_.delete();
        oldDataFileName_.delete();

        indexFile_ = new RandomAccessFile(indexFileName_, "rw");
        dataFile_ = new RandomAccessFile(dataFileName_, "rw");
    }

    /**
     * Rename a file, throwing an exception if the rename fails.
     * 
     * @param from
     *            the source file.
     * @param to
     *            the destination file.
     * @throws IOException thorwn if there is a file i/o error.
     */
    private void renameFile(File from, File to) throws IOException {
        // File.renameTo reports failure by returning false rather than throwing.
        if (!from.renameTo(to)) {
            throw new IOException("Error renaming index file from \""
                    + from + "\" to " + "\"" + to + "\"");
        }
    }

    /**
     * Rename a file.<P>
     * 
     * Does nothing.
     * @param name the new name.
     */
    public synchronized void rename(String name) {
    }

    /**
     * get the size of the index file.
     * @return the number of items in the index file.
     */
    public synchronized int size() {
        try {
            // The length is cast to int before dividing. The result is the highest index, not a
            // count: a 36-byte index holds 3 entries and gives 2, and an empty index gives -1.
            return ((int) indexFile_.length() / INDEX_ENTRY) - 1;
        } catch (Exception ex) {
            logger_.error("Unable to get size", ex);
            fixDB();

            return -1;
        }
    }

    /**
     * Get the <code>[][2]</code> where <code>[][0]</code> and
     * <code>[][1]</code> are indexes and versions of this object,
     * respectively.
     * @param start
     *            the index to the first object returned.
     * @param end
     *            the index to the last object returned.
     * @return the <code>int[][2]</code> with indexes and versions of the
     *         objects contained by this cache.
     */
    public synchronized int[][] getIndexEntries(int start, int end) {
        if (start > size()) {
            return new int[0][0];
        }

        // end is clamped to the highest index, and the range is inclusive.
        if (end > size()) {
            end = size();
        }

        int[][] rval = new int[end - start + 1][];
        int i = 0;

        try {
            for (i = start; i <= end; i++) {
                CachedItem item = get(i);

                if (item != null) {
                    int[] entry = { item.index_, item.version_ };
                    rval[i - start] = entry;
                } else {
                    // Empty or unreadable slots are reported as index 0, version 0.
                    int[] entry = { 0, 0 };
                    rval[i - start] = entry;
                }
            }
        } catch (Exception ex) {
            logger_.error("Unable to getSyncData start=" + start + " end="
                    + end + " t=" + i, ex);
            fixDB();
        }

        return rval;
    }

    /**
     * Load the objects at the given locations and return them. It doesn't matter
     * if other objects in the cache are updated later.
     * @param entries the array of indexes of objects to return.
     * @return an array of cached objects (may contain
     * null entries for non-existent objects)
     */
    public CachedItem[] loadItems(int[] entries) {
        CachedItem[] items = new CachedItem[entries.length];

        for (int i = 0; i < items.length; i++) {
            // Each get locks on its own, so the array is not one consistent snapshot.
            items[i] = get(entries[i]);
        }

        return items;
    }

    /**
     * save an array of objects to the cache.
     * @param items
     *            an array of items that represent either new info or updating
     *            existing info. null entries are ignored
     * @param synchAfterWrite
     *            true if we should call fsync() after each write.
     */
    public void saveItems(CachedItem[] items, boolean synchAfterWrite) {
        for (int i = 0; i < items.length; i += 1) {
            if (items[i] != null) {
                // Items go through writeCachedItem, and any memory copy of the index is dropped so
                // the next get reads the saved record. An item that cannot be written, such as an
                // older version, is skipped and the rest are still saved.
                try {
                    writeCachedItem(items[i], synchAfterWrite);
                } catch (RuntimeException e) {
                    continue;
                }
                indexDataMap_.remove(new Integer(items[i].index_));
            }
        }
    }

    /**
     * get a hashcode based on the contents of the cache.
     * 
     * @return the hashcode.
     */
    public int hashCode() {
        int hash = 0;
        int[][] entries;

        // look at 1000 rows at a time to limit memory use.

        for (int i = 0; i <= size(); i = i + 1000) {
            entries = getIndexEntries(i, i + 1000);

            for (int j = 0; j < entries.length; j++) {
                CachedItem item = get(entries[j][0]);

                if (item != null) {
                    // Combines the index, version and object hash of each readable item, in slot
                    // order.
                    hash = (31 * hash) + item.index_ + item.version_
                            + (item.obj_ == null ? 0 : item.obj_.hashCode());
                }
            }
        }

        return hash;
    }

    /**
     * get the name of this cached object.
     * @return the name of this cached object
     */
    public String getName() {
        return name_;
    }
}
