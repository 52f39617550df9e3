package com.melnebex.util.data;

import java.io.Serializable;

/**
 * This class models an integer and string value pair.
 */
public interface ITagStringPair extends Serializable {
	
	/**
	 * Public so callers can copy a pair through the interface.
	 */
	public Object clone();
    
    public int getTag();
	
	public String getValue();
	
	public void setValue( String v );
	
}
