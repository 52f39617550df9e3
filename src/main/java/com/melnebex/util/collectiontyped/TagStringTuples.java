package com.melnebex.util.collectiontyped;

import com.melnebex.util.collection.ITagStringTuples;
import com.melnebex.util.collection.SmallIntMap;
import com.melnebex.util.data.ITagStringTuple;
import com.melnebex.util.data.TagStringTuple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tag may occur several times. Each tag maps to a list of its tuples, where count is the
 * position among tuples with that tag, and entries keeps every tuple in insertion order.
 */
public class TagStringTuples
	implements ITagStringTuples, Cloneable
{
   @SuppressWarnings("unused")
private static final long serialVersionUID = 6741893174906789752L;

   private List entries;

   private SmallIntMap entriesMap;

   public TagStringTuples() {
	   entries = new ArrayList();
	   entriesMap = new SmallIntMap();	   
   }
   
   
	public void add(Object p_candidate)
	{
		if ( p_candidate instanceof ITagStringTuple ) {
			ITagStringTuple tagStringTuple = (ITagStringTuple) p_candidate;
			int tag = tagStringTuple.getTag();
			// The first tuple for a tag creates that tag's list.
			List tuplesForTag = (List) entriesMap.get(tag);
			if (tuplesForTag == null) {
				tuplesForTag = new ArrayList();
				entriesMap.put(tag, tuplesForTag);
			}
			tuplesForTag.add(tagStringTuple);
			entries.add( tagStringTuple );
		} else {
			throw new IllegalArgumentException("Given argument must be of type ITagStringTuple.");
		}
	}

	public Object clone() {
		try {
			TagStringTuples newTags = (TagStringTuples) super.clone();
			// the copy needs its own collections before the tuples are added to it
			newTags.entries = new ArrayList();
			newTags.entriesMap = new SmallIntMap();

			for ( Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
			    ITagStringTuple tagStringTuple = (ITagStringTuple) iterator.next();
				// add rebuilds the map for the copy. Each tuple is cloned, so a change to the copy
				// leaves this collection as it is.
				newTags.add( tagStringTuple.clone() );
			}
			return newTags;
		} catch (CloneNotSupportedException cnse) {
		    // should never happen
			throw new InternalError(cnse.getMessage());
		}
	}


	/**
	 *
	 * @param create  true to create the object if it does not exist
	 * @return the Tuple or null if non-existent and !create
	 */
 private ITagStringTuple findTuple(int tag, int count, boolean create)
 {
	 // Even a read with create false leaves an empty list registered for the tag.
	 List tuples = (List) entriesMap.get(tag);
	 if (tuples == null) {
		 tuples = new ArrayList();
		 entriesMap.put(tag, tuples);
	 }

	 ITagStringTuple tst = null;
	 if (count < tuples.size()) {
		 tst = (ITagStringTuple) tuples.get(count);
	 }
	 if (tst == null && create) {
		 // A new tuple starts with a null value; the setValue and setValueName callers fill it in
		 // right away. It is also appended to the end of entries.
		 tst = new TagStringTuple(tag, null);
		 while (tuples.size() < count) {
			 tuples.add(null);
		 }
		 if (count < tuples.size()) {
			 tuples.set(count, tst);
		 } else {
			 tuples.add(tst);
		 }
		 entries.add(tst);
	 }
	 return tst;
 }


/**
 * Without a count, the first tuple for the tag (count 0) is meant.
 */
public String getValue(int tag) {
	return getValue(tag, 0);
}
public String getValue(int tag, int count) {
	String value = null;

	ITagStringTuple tst = findTuple(tag, count, false);
	if (tst != null) {
		value = tst.getValue();
	}

	return value;
}


public String getValueName(int tag) {
	return getValueName(tag, 0);
}

public String getValueName(int tag, int count)
{
	String value = null;

	ITagStringTuple tst = findTuple(tag, count, false);
	if (tst != null) {
		value = tst.getValueName();
	}

	return value;
}


public Iterator iterator() {
	return entries.iterator();
}


/**
 * Sets the value to the given, adds an entry with the given tag if one does not already exist.
 */
public void setValue(int tag, String value) {
	setValue(tag, 0, value);
}


public void setValue(int tag, int count, String value) {
	findTuple(tag, count, true).setValue(value);
}


/**
 * Sets the valueName to the given, adds an entry with the given tag if one does not already exist.
 */
public void setValueName(int tag, String valueName) {
	setValueName(tag, 0, valueName);
}

public void setValueName(int tag, int count, String valueName) {
	findTuple(tag, count, true).setValueName(valueName);
}
public boolean equals(Object obj) {
	return obj instanceof TagStringTuples && entries.equals(((TagStringTuples) obj).entries);
}
public int hashCode() {
   //  the hash of the entry list; equals compares the entry lists
	return entries.hashCode();
}
}
