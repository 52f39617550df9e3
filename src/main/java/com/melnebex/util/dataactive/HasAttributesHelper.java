package com.melnebex.util.dataactive;

import com.melnebex.util.notification.AttributeChangeEvent;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides helper methods for classes 
 * implementing IHasAttributes. It is used as
 * a helper object.
 */
public class HasAttributesHelper implements IHasAttributes {
	/**
	 * Not serialized along with the attributes.
	 */
	private transient DefaultNotifySupport notifySupport = new DefaultNotifySupport();
	/**
	 * Hashtable rejects null values, which is why setAttribute turns a null into a remove.
	 */
	private Hashtable props = new Hashtable();
	
	
	public HasAttributesHelper() {
	}
	
	
	public void addAttributeChangeListener( ICSEventListener listener ) {
		notifySupport.addListener(listener);
	}
	
	
	public boolean removeAttributeChangeListener( ICSEventListener listener ) {
		return notifySupport.removeListener(listener);
	}
	
	
	public Object getAttribute( String name ) {
		return props.get( name );
	}
	

	public Enumeration getAttributeNames() {
		return props.keys();
	}
	
	
	/**
	 * The event carries the previous value (null if there was none) and the new value (null on
	 * removal).
	 */
	public void setAttribute( String name, Object value ) {
		Object oldValue;

		if ( value == null ) {
			oldValue = props.remove( name );
		} else {
            oldValue = props.put( name, value );
        }
		// Events are built only when someone listens.
		if ( hasListeners()) {
		    AttributeChangeEvent evnt;
			evnt = new AttributeChangeEvent( this, name, oldValue, value );
			notifySupport.fireNotify( evnt );
		}
	}
	
	
	/**
	 * The given table becomes the backing store itself, so later changes to it by the caller show
	 * through. The event uses a null name and null values to signal that everything changed.
	 */
	public void setAttributes( Hashtable hash ) {
        props = hash;

        if ( hasListeners()) {
            AttributeChangeEvent evnt;
            evnt = new AttributeChangeEvent( this, null, null, null );
            notifySupport.fireNotify( evnt );
        }
    }

	
    /*
     * this is done so we do not needlessly create AttributeChangeEvent objects
     */
    private boolean hasListeners() {
        return ( notifySupport.getSelectableListenerEntries().size() > 0 );
    }
	
	
	/**
	 * Helper method for throwing an attribute exception if the
	 * value is not a non-null, non-empty string 
	 * @param name the attribute name
	 * @param defaultVal the value of the attribute
	 */
	public static void checkAttrNotNullString( String name, Object defaultVal ) {
		if (( defaultVal == null ) || ( defaultVal instanceof String == false )
				|| ( ((String)defaultVal).length() == 0 )) {
			throwAttributeException( name, "must be a non-null string" );
		}
	}
	
	
	public static void throwAttributeException( String name, String msg ) {
		throw new IllegalArgumentException( "Attribute '" + name + "' "+msg);
	}

	
	public String toString() {
		return props.toString();
	}
	
	
}
