/*
 * Marks whether a message's destination is the buy side. The hint is a value that compares by that
 * one flag and serializes as a single boolean.
 */
package com.melnebex.fix.processor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FIXRoutingHint implements Externalizable
{

	private static final long serialVersionUID = -5181530106543675404L;

	private boolean buySide;
	
	public FIXRoutingHint(boolean destinationIsBuySide) {
		buySide = destinationIsBuySide;
	}
	
	/**
	 * @return Returns the buySide.
	 */
	public boolean isBuySide() {
		return buySide;
	}

	public int hashCode()
	{
		// Hashes the same as the matching Boolean, so equal hints always share a hash code.
		return (buySide) ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode(); 
	}
	
	public boolean equals(Object that)
	{
		if (that instanceof FIXRoutingHint)
		{
			return isBuySide() == ((FIXRoutingHint)that).isBuySide();
		}
		return false;
	}
	
	
	/*
	 * Externalizable methods
	 * Note: Externalizable requires a public no-arg constructor
	 */
	public FIXRoutingHint()
	{}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		// readExternal must read exactly what is written here, one boolean.
		out.writeBoolean(buySide);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		buySide = in.readBoolean();
	}
}
