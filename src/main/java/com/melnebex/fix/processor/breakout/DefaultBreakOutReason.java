package com.melnebex.fix.processor.breakout;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DefaultBreakOutReason implements IBreakOutReason
{
	/** The reason */
	private String	reason;

	/** The code */
	private int		code;

	/** The source of the break out */
	private Object	source;

	/**
	 * Constructor for DefaultBreakOutReason.
	 * 
	 * @param code
	 *          the reason code, any int but zero is reserved.
	 * @param reason
	 *          the reason.
	 * @param source
	 *          the source of the break out, may be null.
	 */
	public DefaultBreakOutReason( int code, String reason, Object source )
	{
		// Code 0 is MESSAGE_IS_RELATED_CODE; the constructor does not check for it.
		this.code = code;
		this.reason = reason;
		this.source = source;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.fix.processor.breakout.IBreakOutReason#getCode()
	 */
	public int getCode()
	{
		return code;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.fix.processor.breakout.IBreakOutReason#getReason()
	 */
	public String getReason()
	{
		return reason;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.fix.processor.breakout.IBreakOutReason#getSource()
	 */
	public Object getSource()
	{
		return source;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getReason();
	}

	// serialization
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		// remove the source if it is not serializable
		Object savedSource = this.source;
		if ( (this.source instanceof Serializable) == false )
		{
			// The field is cleared only while writing and restored afterwards, so the live
			// object keeps its source; the stream reads it back as null.
			this.source = null;
		}
		try
		{
			out.defaultWriteObject();
		}
		finally
		{
			this.source = savedSource;
		}
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}
}
