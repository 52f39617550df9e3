package com.melnebex.util.data;

/**
 * Thrown when attribute data is not valid
 */
public class BadDataException extends Exception {
	
	
	/**
	 * Checked exception for an attribute value that is present but of the wrong type or format.
	 */
	public BadDataException(String reason) {
		super(reason);
	}
	
}
