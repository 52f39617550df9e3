/*
 * Extends a tag and string pair with a settable value name.
 */
package com.melnebex.util.data;

public interface ITagStringTuple extends ITagStringPair {

    public void setValueName(String v);
    
    public String getValueName();
}
