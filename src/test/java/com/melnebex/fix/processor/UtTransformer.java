/*
 * Transformer for tests whose conversions either throw a preset exception or return a fixed
 * result. toObject returns whatever setTransformedMessage stored and ignores its input. toMessage
 * returns its argument only when that argument is already a Message. The list and array
 * conversions return null, and setAttributes ignores its input.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.message.ITransformer;
import com.melnebex.fix.message.Message;

import java.util.Hashtable;
import java.util.List;

class UtTransformer implements ITransformer
{
	/** make sure junit notices to skip this utility */
	private static final String notATest = "SKIP_AUTOMATIC_JUNIT_TESTING";

	private UnsupportedOperationException	uoe;
	private IllegalArgumentException			iae;
	private NullPointerException				npe;
	private Object									transformedMessage;

	public void setUnsupportedOperationException( UnsupportedOperationException uoe )
	{
		this.uoe = uoe;
	}

	public void setIllegalArgumentException( IllegalArgumentException iae )
	{
		this.iae = iae;
	}

	public void setNullPointerException( NullPointerException npe )
	{
		this.npe = npe;
	}

	public void setTransformedMessage( Object msg )
	{
		transformedMessage = msg;
	}

	public Object toObject( Message msg ) throws IllegalArgumentException, UnsupportedOperationException
	{
		// Checked in a fixed order, so with several set the UnsupportedOperationException is
		// thrown; each stays set until reset to null.
		if ( uoe != null )
			throw uoe;
		if ( iae != null )
			throw iae;
		if ( npe != null )
			throw npe;
		return transformedMessage;
	}

	public Message toMessage( Object obj ) throws IllegalArgumentException, UnsupportedOperationException
	{
		if ( uoe != null )
			throw uoe;
		if ( iae != null )
			throw iae;
		if ( npe != null )
			throw npe;
		// Any argument that is not a Message, including null, yields null rather than an error.
		return obj instanceof Message ? (Message) obj : null;
	}

	public void setAttributes( Hashtable attributes ) throws Exception
	{}

	public List toMessageList( Object object ) throws UnsupportedOperationException
	{
		return null;
	}

	public Object toObject( Message[] msgs ) throws IllegalArgumentException, UnsupportedOperationException
	{
		return null;
	}

	public List toObjectList( Message[] msgs ) throws UnsupportedOperationException
	{
		return null;
	}
}
