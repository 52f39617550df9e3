/*
 * Extends a tag and string pair with an optional value name that takes part in equality and
 * hashing.
 */
package com.melnebex.util.data;

import java.util.Objects;

public class TagStringTuple extends TagStringPair implements ITagStringTuple, Cloneable {
    private static final long serialVersionUID = 5304208811421466346L;
    private String            valueName;

    public TagStringTuple( int tag, String value ) {
        super( tag, value);
    }
    
    public TagStringTuple( int tag, String value, String valueName ) {
        super( tag, value);
        setValueName( valueName );
    }
    
    public void setValueName( String v ) {
        valueName = v;
    }
    
    public String getValueName() {
        return valueName;
    }
    
    /**
     * The parent's shallow clone copies the value name field as well.
     */
    public Object clone() {
        return super.clone();
    }
    
    public boolean equals( Object o ) {
        // An exact class match is required, so a plain pair never equals a tuple from this side;
        // Objects.equals handles null value and name.
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        TagStringTuple t = (TagStringTuple) o;
        return( getTag() == t.getTag() && Objects.equals( getValue(), t.getValue() )
                && Objects.equals( getValueName(), t.getValueName() ) );
    }
    
    public int hashCode() {
        // Hashes the joined text of tag, value and name, where a null part appends as the text
        // null.
        StringBuffer lbuf = new StringBuffer();
        lbuf.append( getTag() );
        lbuf.append( getValue() );
        lbuf.append( getValueName() );  
        
        return( lbuf.toString().hashCode() );
        
    }

}
