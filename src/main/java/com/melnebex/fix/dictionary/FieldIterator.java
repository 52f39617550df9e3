/*
 * Flattens a list of IMessageFieldInfo entries depth first. An entry whose data is an
 * IFieldGroupInfo is expanded through a nested FieldIterator, so callers receive only non-group
 * entries. hasNext looks ahead without moving index or subIterator, while next advances them and
 * skips groups that hold no fields.
 */
package com.melnebex.fix.dictionary;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

// Implementation of iterator interface which allows iterator outside class to
// navigate through tree of fields and field groups returning only fields
//
public class FieldIterator implements Iterator
{
	private ILogger logger = LoggerManager.getLogger(FieldIterator.class);
	/**
	 * Debug output at construction needs both this system property and the logger's debug level.
	 */
	private static boolean debugging = System.getProperty("debug") != null;

	private List            fields;
	/**
	 * Position of the next top-level entry; it stays past a group while that group's fields are
	 * returned.
	 */
	private int             index;
	/**
	 * Iterator over the group most recently expanded; it is replaced when the next group entry is
	 * reached.
	 */
	private Iterator        subIterator;

// Constructor ****************************************************************************************************************
//
	public FieldIterator(List fields)
	{
		if ( logger.isDebugEnabled() && debugging )
			logger.debug("<init>("+fields+") called");
		this.fields = fields;
	}

// Iterator Interface Methods *************************************************************************************************
//

	public void remove()
	{
		// Removes the top-level entry last taken by next and steps index back; if that element
		// came from a group, the whole group entry is removed. Needs a prior call to next.
		fields.remove(--index);
	}

	public boolean hasNext()
	{
		// Fields still pending in the current group count as well.
		if ( hasNextSubIterator() )
			return true;
		if ( fields == null )
			return false;
		return hasFieldFrom(index);
	}

	public Object next()
	{
		Object nextToReturn = null;
		if ( hasNextSubIterator() )
			nextToReturn = subIterator.next();
		else // No Subiterator's next.
		{
			Object objectIter = fields.get(index++);
			IMessageFieldInfo fieldIter = (IMessageFieldInfo)objectIter;
			IMessageComponent component = fieldIter.getData();
			if ( component instanceof IFieldInfo )
			{
				nextToReturn = fieldIter;
			}
			else if ( component instanceof IFieldGroupInfo )
			{
				IFieldGroupInfo group = (IFieldGroupInfo)component;
				subIterator = new FieldIterator(group.getMessageFields());
				if ( subIterator.hasNext() ) {
					nextToReturn = subIterator.next();
				}
				else // no fields in group, move on to the next entry.
				{
					// The empty group is passed over by recursing, which takes the following
					// top-level entry.
					nextToReturn = next();
				}
			}
			else if ( objectIter instanceof IMessageFieldInfo )
				nextToReturn = objectIter;
		}
		if ( nextToReturn == null )
			throw new NoSuchElementException("index is: "+index);
		return nextToReturn;
	}

// Private Methods ************************************************************************************************************
//
	private boolean hasFieldFrom(int from)
	{
		for ( int i = from; i < fields.size(); i++ )
		{
			IMessageComponent component = ((IMessageFieldInfo)fields.get(i)).getData();
			// An entry counts unless it is a group with no field anywhere inside it, so hasNext
			// skips the same groups that next skips.
			if ( !(component instanceof IFieldGroupInfo)
				|| new FieldIterator(((IFieldGroupInfo)component).getMessageFields()).hasNext() )
				return true;
		}
		return false;
	}

	private boolean hasNextSubIterator()
	{
		if ( subIterator != null )
		{
			if ( subIterator.hasNext() )
				return true;
		}
		return false;
	}
}
