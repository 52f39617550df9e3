package com.melnebex.util.data;

/**
 * Thrown when required attribute data is missing
 */
public class MissingDataException extends Exception {
	
	
	/**
	 * Checked exception for a required attribute that is absent or empty.
	 */
	public MissingDataException(String reason) {
		super(reason);
	}
	
}
