package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;

/**
 * Rules for message validation are defined by the implementation provided here.
 */
public interface IValidator {

	/**
	 * Reports an invalid message by throwing MessageException and returns normally otherwise.
	 */
	public void validate(final Message object) throws MessageException;
	
}
