package com.melnebex.util.dataactive;

import com.melnebex.util.notification.ICSEventListener;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This interface provides basic get and set attribute functionality.
 * An attribute is a key value pair.
 */
public interface IHasAttributes {
	
	public void addAttributeChangeListener( ICSEventListener listener );
	
	public boolean removeAttributeChangeListener( ICSEventListener listener );
	
	/**
	 * Returns null when the attribute is not set.
	 */
	public Object getAttribute( String name );
	
	public Enumeration getAttributeNames();

	/**
	 * A null value removes the attribute in HasAttributesHelper.
	 */
	public void setAttribute( String name, Object value );
	
	/**
	 * Replaces the whole attribute set.
	 */
	public void setAttributes( Hashtable attributes );

}
