/*
 * Bad-data exception that also records which reference could not be resolved; toString puts that
 * reference before the message.
 */
package com.melnebex.fix.dictionary;

import com.melnebex.util.data.BadDataException;

public class UndefinedReferenceException extends BadDataException
{
	private String reference = null;

	public UndefinedReferenceException(String reference, String message)
	{
		super(message);
		this.reference = reference;
	}

	public String getReference()
	{
		return reference;
	}

	public String toString()
	{
		return "reference: '"+reference+"' "+getMessage();
	}

}
