package com.melnebex.util.collection;

/**
 * File backed first-in first-out queue of byte array entries.
 */
public interface IFifoFileQueue {

	/** Reader mode. */
	public static byte MODE_READ = 1;
	/** Writer mode. */
	public static byte MODE_WRITE = 2;
	/** Reader and writer mode. */
	public static byte MODE_READ_WRITE = 0;

	/**
	 * Opens the queue in the given mode.
	 *
	 * @param filePathPrefix path prefix identifying the queue files.
	 * @param mode one of MODE_READ, MODE_WRITE or MODE_READ_WRITE.
	 * @param expectedFreeDiskSpace free disk space limit for the queue.
	 * @param usableFileCount maximum number of files in the queue.
	 */
	public void open(String filePathPrefix, byte mode, long expectedFreeDiskSpace, long usableFileCount)
			throws java.io.IOException;

	/**
	 * Opens the queue in the given mode with default limits.
	 */
	public void open(String filePathPrefix, byte mode) throws java.io.IOException;

	/**
	 * @return true if already open.
	 */
	public boolean isOpen();

	/**
	 * Closes the queue.
	 */
	public void close();

	/**
	 * Gets the next entry from the queue, waiting if the queue is empty.
	 */
	public Entry get()
			throws java.io.IOException, InterruptedException;

	/**
	 * Marks the entry as read.
	 *
	 * @return true if entry successfully marked as read.
	 */
	public boolean markAsRead(Entry entry)
			throws java.io.IOException;

	/**
	 * Removes the entry from the queue.
	 *
	 * @return true if entry successfully removed.
	 */
	public boolean remove(Entry entry)
			throws java.io.IOException;


	/**
	 * Enqueues data as a new entry.
	 *
	 * @return true when successfully enqueued.
	 */
	public boolean put(byte[] entryData) throws java.io.IOException;


	/**
	 * Queue entry returned by <code>get</code>.
	 */
	public static class Entry {

		/**
		 * The array returned by getData is this field itself, not a copy.
		 */
		protected byte[] data;
		/**
		 * Protected, so only this package and subclasses can set it; other callers only read it
		 * through isMarkedAsRead.
		 */
		protected boolean markedAsRead;
		/**
		 * Has no getter, so only this package and subclasses can reach the entry's file.
		 */
		protected java.io.File file;

		/**
		 * Returns the stored array, so a caller changing it changes the entry's data.
		 */
		public byte[] getData() {
			return data;
		}

		public boolean isMarkedAsRead() {
			return markedAsRead;
		}

	}

}
