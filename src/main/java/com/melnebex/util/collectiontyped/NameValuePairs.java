package com.melnebex.util.collectiontyped;

import com.melnebex.util.collection.INameValuePairs;
import com.melnebex.util.data.NameValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A name-value collection kept in two views: a map for lookup by name, and a list that preserves
 * insertion order for iteration and toString().
 */
public class NameValuePairs 
implements INameValuePairs, Cloneable {
    /**
     * Name-value pairs for this collection.
     */
    private Map entriesByName; 
    /**
     * Entries for this collection.
     */
    private List entries;
    /**
     * Constructs a name-value pairs collection.
     */
    public NameValuePairs() 
    {
        init();
    }
    /**
     * Adds a name-value pair to the collection.
     * 
     * @param obj NameValue object to be added
     * @throws IllegalArgumentException if obj is not a NameValue
     */
    public void add(Object obj)
    {
        if (!(obj instanceof NameValue)) {
            throw new IllegalArgumentException("Object must be a NameValue "+obj);
        }
        addNameValuePair((NameValue)obj);
    }
    private void addNameValuePair(NameValue pair) {
        // A name already present is replaced in the map but appended again to the list. Iteration
        // then shows both pairs, while getValue() sees the newer one.
        entriesByName.put(pair.getName(), pair);        
        entries.add(pair);
    }
    public Object clone() 
    {
        NameValuePairs clone = null;
        try {
            // super.clone() would share both containers with the original, so init() gives the
            // clone its own before the pairs are copied in.
            clone = (NameValuePairs)super.clone();
            clone.init();
            NameValue pair;
            for( Iterator i= entries.iterator(); i.hasNext(); ) {
                pair = (NameValue)i.next();
                // Adds the result of each pair's clone() rather than the original pair object.
                clone.addNameValuePair( (NameValue)pair.clone() );
            }
        } catch( CloneNotSupportedException e ) {
            // Object.clone() does not throw here because this class implements Cloneable.
            throw new InternalError();
        }
        return clone;
    }
    /**
     * Copies a wanted name-value pair from one collection into another
     * 
     * @param name name of the wanted name-value pair
     * @param input INameValuePairs collection from which the value is copied
     * @param  output INameValuePairs collection to which the value is copied
     * 
     * @return the value copied. Otherwise, null if there was no value found.
     */ 
    public static java.lang.Object copyByName(String name, INameValuePairs input, INameValuePairs output) 
    {
        Object value = null;
        // A null input copies nothing and returns null. A null value is not copied, so output
        // keeps whatever it already held for that name. output must be non-null whenever a value
        // is found.
        if ( input != null ) {
            value = input.getValue( name );
            if ( value != null ) {
                output.setValue( name, value );
            }
        }
        return value;
    }
    /**
     * Gets the name-value pair for the specified name.
     * 
     * @param name name of the wanted name-value pair
     * 
     * @return NameValue object for the name, if found. Null, otherwise.
     */
    private NameValue getNameValuePair(String name) {
        return (NameValue)entriesByName.get(name);
    }
    /**
     * Gets the value for the specified name at the specified index.
     * Not supported.
     * 
     * @param name name of the wanted name-value pair
     * @param occurrence index value of name (base 0)
     * 
     * @throws UnsupportedOperationException always
     */
    public Object getValue(String name, int occurrence) 
    {
        throw new UnsupportedOperationException("Method getValue() not yet implemented.");
    }
    /**
     * Gets the value for the specified name.
     * 
     * @param name name of the wanted name-value pair
     * 
     * @return value for the name, if found. Null, otherwise.
     * @see #getNameValuePair(String)
     */
    public Object getValue(String name) 
    {
        NameValue pair = getNameValuePair(name);
        return pair == null ? null : pair.getValue();
    }
    private void init() 
    {
        this.entriesByName = new HashMap();
        this.entries = new ArrayList();
    }
    /**
     * Iterator for nameValuePairs.
     */
    public Iterator iterator() 
    {
        return entries.iterator();
    }
    /**
     * Removes the name-value pair for the specified name.
     * 
     * @param name name of the name-value pair to be removed
     */
    private void removeNameValuePair(String name) {
        // An absent name yields a null pair. No null pair is ever added, so the list is left
        // unchanged.
        NameValue pair = (NameValue)entriesByName.remove(name);
        entries.remove(pair);        
    }
    /**
     * Sets the value for the specified name at the specified index.
     * Not supported.
     * 
     * @param name name of the wanted name-value pair
     * @param occurrence index value of name (base 0)
     * @param newValue new value for name
     * @throws UnsupportedOperationException always
     */
    public void setValue(String name, int occurrence, Object newValue) 
    {
        throw new UnsupportedOperationException("Method setValue() not yet implemented.");
    }
    /**
     * Sets the value for the specified name. A null value removes the pair.
     * 
     * @param name name of the wanted name-value pair
     * @param newValue new value for name
     */
    public void setValue(String name, Object newValue) 
    {
        if ( newValue == null ) {
            removeNameValuePair(name);
        } else {
            NameValue pair = getNameValuePair(name);
            if ( pair == null ) {
                addNameValuePair( new NameValue(name, newValue) );
            } else {
                // Updating in place keeps the pair's position in the iteration order.
                pair.setValue(newValue);
            }
        }
    }
    public String toString() {
        return entries.toString();
    }
    
}
