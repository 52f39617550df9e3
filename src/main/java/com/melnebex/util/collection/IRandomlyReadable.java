package com.melnebex.util.collection;

public interface IRandomlyReadable {

	/** Specify reading to begin at the start. */
	public static long BEGIN_POSITION = 0;

	/** Specify reading to begin at the end. */
	public static long END_POSITION = -1;

	public int read(Object[] readBuffer) throws java.io.IOException;

	/**
	 * Takes an offset or the BEGIN_POSITION (0) and END_POSITION (-1) markers above.
	 */
	public void setPosition(long position) throws java.io.IOException;

}
