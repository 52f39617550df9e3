/*
 * Keeps at most one string value per integer tag. Each pair is indexed by tag in a map for lookup
 * and also listed in an ArrayList for ordered iteration, printing and serialization. Every
 * insertion goes through addTagStringPair, which first drops any pair with the same tag, so the
 * map and the list hold the same pairs. Static helpers copy chosen tags between any two
 * ITagStringPairs. Both collections are transient and are rebuilt by init, from the constructor or
 * in clone, while writeExternal and readExternal carry the pairs themselves.
 */
package com.melnebex.util.collectiontyped;

import com.melnebex.util.collection.ITagStringPairs;
import com.melnebex.util.collection.SmallIntMap;
import com.melnebex.util.collection.SmallIntSet;
import com.melnebex.util.data.ITagStringPair;
import com.melnebex.util.data.TagStringPair;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

public class       TagStringPairs
       implements  ITagStringPairs, Cloneable, Externalizable
{
   static final long serialVersionUID = 8838717483051105534L;

	/**
	 * Tag-to-pair lookup; it is transient because writeExternal writes the pairs instead.
	 */
	private transient SmallIntMap              entriesByTag;
	/**
	 * Pairs in insertion order; a pair added again for an existing tag moves to the end.
	 */
	private transient ArrayList                entries;

	public TagStringPairs() {
		init();
	}

	public void add( Object p_candidate ) {
		if ( p_candidate instanceof ITagStringPair ) {
			ITagStringPair tagStringPair = (ITagStringPair) p_candidate;
			addTagStringPair( tagStringPair );
		} else {
			throw new IllegalArgumentException( "Object must be an ITagStringPair " + p_candidate );
		}
	}

	private void addTagStringPair( ITagStringPair tagStringPair ) {
		// Removing first keeps one pair per tag: adding tag 1 with "a" and then with "b" leaves
		// only "b", now last in the list.
		removeTagStringPair( tagStringPair.getTag() );
		entriesByTag.put( tagStringPair.getTag(), tagStringPair );
		entries.add( tagStringPair );
	}

	public Object clone() {
		try {
			TagStringPairs newTagStringPairs = (TagStringPairs) super.clone();
			// the copy needs its own collections before the pairs are added to it
			newTagStringPairs.init();
			Iterator iter = entries.iterator();
			while ( iter.hasNext() ) {
				ITagStringPair tagStringPair = (ITagStringPair) iter.next();
				// Each pair is cloned, so setting a value on the copy leaves this object's pairs
				// unchanged.
				newTagStringPairs.addTagStringPair( (ITagStringPair) tagStringPair.clone() );
			}
			return newTagStringPairs;
		} catch (CloneNotSupportedException exc) {
			throw new InternalError();
		}
	}

   /**
    * Copies the value having the given tag from the given object to the other given object.
    * If the given tag is not present in the first argument then the second argument is
    * left unchanged.
    * The return value indicates the value that was copied or null if no value was copied.
    */
	public static String copyByTag( int tagToCopy, ITagStringPairs fromPairs, ITagStringPairs toPairs ) {
		String value = null;
		// A null source copies nothing and yields null, and toPairs is written only when a
		// non-null value is found.
		if ( fromPairs != null ) {
			value = fromPairs.getValue( tagToCopy );
			if ( value != null ) {
				toPairs.setValue( tagToCopy, value );
			}
		}
		return value;
	}

	public static void copyByTagArray( int[] tagsToCopy, ITagStringPairs fromPairs, ITagStringPairs toPairs ) {
		// A null tag array copies nothing; tags absent from the source leave the target's values
		// as they are.
		if ( tagsToCopy != null ) {
			for ( int index = 0; index < tagsToCopy.length; index++ ) {
				copyByTag( tagsToCopy[ index ], fromPairs, toPairs );
			}
		}
	}

	public static void copyByTagSet( SmallIntSet tagsToCopy, ITagStringPairs fromPairs, ITagStringPairs toPairs ) {
		if ( fromPairs != null ) {
			// Walks the source's pairs rather than the tag set, so only tags present in both are
			// copied; a null source copies nothing.
			for ( Iterator iter = fromPairs.iterator(); iter.hasNext(); ) {
				TagStringPair pair = (TagStringPair) iter.next();
				int           tag  = pair.getTag();

				if ( tagsToCopy.contains( tag ) ) {
					toPairs.setValue( tag, pair.getValue() );
				}
			}
		}
	}

	private ITagStringPair getTagStringPair( int tag ) {
		return (ITagStringPair) entriesByTag.get( tag );
	}

	public String getValue( int tag, int instance ) {
		throw new UnsupportedOperationException( "Method getValue() not yet implemented." );
	}

	public String getValue( int tag ) {
		ITagStringPair tagStringPair = getTagStringPair( tag );
		// Null when no pair has this tag.
		return ( tagStringPair == null ? null : tagStringPair.getValue() );
	}

	private void init() {
		entriesByTag = new SmallIntMap();
		entries      = new ArrayList();
	}

	public Iterator iterator() {
		return entries.iterator();
	}

	private void removeTagStringPair( int tag ) {
		ITagStringPair removed = (ITagStringPair) entriesByTag.remove( tag );
		entries.remove( removed );
	}

	public void setValue( int tag, int instance, String value ) {
		throw new UnsupportedOperationException( "Method setValue() not yet implemented." );
	}

	public void setValue( int tag, String value ) {
		// A null value removes the tag, so getValue then returns null; an existing pair is changed
		// in place and keeps its position, while a new tag is appended.
		if ( value == null ) {
			removeTagStringPair( tag );
		} else {
			ITagStringPair tagStringPair = getTagStringPair( tag );
			if ( tagStringPair == null ) {
				tagStringPair = new TagStringPair( tag, value );
				addTagStringPair( tagStringPair );
			} else {
				tagStringPair.setValue( value );
			}
		}
	}

	public String toString() {
		return entries.toString();
	}
	
	/**
	 * @see java.io.Externalizable#readExternal(ObjectInput)
	 * 
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// For an Externalizable class the public no-argument constructor runs before this method,
		// so init has already made empty collections; pairs are re-added in stream order,
		// restoring the written order.
		int     count     = input.readInt();
		for ( int index = 0; index < count; index++ ) {
			addTagStringPair( (ITagStringPair) input.readObject() );
		}
	}

	/**
	 * @see java.io.Externalizable#writeExternal(ObjectOutput)
	 * 
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		// Writes the count and then each pair in list order, the layout readExternal reads back.
		int count = entries.size();
		output.writeInt( count );
		for ( int index = 0; index < count; index++ ) {
			ITagStringPair tagStringPair = (ITagStringPair) entries.get( index );
			output.writeObject( tagStringPair );
		}
	}
}
