package com.melnebex.fix.message;

import com.melnebex.fix.exception.BugException;
import com.melnebex.fix.util.FixBytesIterator;
import com.melnebex.util.text.number.NumberConversion;

import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds fields two ways: as Field objects and as a byte zone (bytes, zoneStart, zoneLength). dirty
 * means the bytes lag the objects, and objectsComputed false means the bytes are not yet parsed
 * into objects.
 */
public class MessageFields extends Vector implements Cloneable
{
	private Field encodingField = null;
	private int zone = -1;
	private byte[] bytes = null;
	private int zoneStart = -1;
	private int zoneLength = -1;
	private boolean dirty = true;
	private boolean objectsComputed = true;

	public MessageFields()
	{
		this(20);
	}

	public MessageFields(int initialCapacity)
	{
		super(initialCapacity);
	}

	public void addElement(Field field)
	{
		if (field != null)
		{
			// Pending bytes are parsed first so the new field follows them and the bytes can be
			// reserialized from the objects.
			computeObjects();
			Field ef;
			// Only fields added after tag 347 get the encoding. Fields added earlier are not
			// revisited, and a failure is printed while the field is still added.
			if (((ef = getEncodingField()) != null) && (field.getFieldInfo().isEncoded()))
			{
				try
				{
					field.setMessageEncoding(ef.getStringFieldValue());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Tag 347 carries the message encoding
			if (field.getTagAsInt() == 347)
			{
				setEncodingField(field);
			}

			super.addElement(field);
			setDirtyBytes(true);
		}
	}

	public boolean add(Field obj)
	{
		addElement(obj);

		return true;
	}

	public void addBytes(byte[] srcBytes, int start, int length)
	{
		if ((bytes == null))
		{
			// The buffer is sized to the first srcBytes, so the total appended length must fit
			// within it. Appended bytes are parsed lazily, because setBytesZone clears
			// objectsComputed.
			setBytesZone(new byte[srcBytes.length], 0, 0);
		}

		System.arraycopy(srcBytes, start, bytes, zoneStart + zoneLength, length);
		zoneLength += length;
	}

	public Object clone()
	{
		// Vector.clone copies the element array but shares the Field objects. Each one is swapped
		// for its clone directly, so the clone is not marked dirty, and the byte buffer stays
		// shared.
		MessageFields cs = (MessageFields)super.clone();
		int size = size();
		for (int i = 0; i < size; i++)
		{
			cs.setElementAtDirect(((Field)elementAt(i)).clone(), i);
		}

		return cs;
	}

	/**
	 * For example, fields of 10 (tag 8), 4 (tag 9), 5 (tag 35) and 7 (tag 10) bytes give a body
	 * length of 5.
	 */
	public int computeBodyLength()
	{
		int bodyLength = 0;
		int numFields = size();
		Field currentField;
		int tag;

		// Add up the length of each field, excluding
		// BeginString (tag 8),
		// Body length (tag 9)
		// Checksum (tag 10)
		for (int i = 0; i < numFields; i++)
		{
			currentField = getFieldAtIndex(i);
			tag = currentField.getTagAsInt();
			if ((tag == 9) ||
			(tag == 8) ||
			(tag == 10))
			{
				continue;
			}
			bodyLength += currentField.getBytesLength();
		}

		return bodyLength;
	}

	/**
	 * Writes the bytes of these fields into the given buffer at the
	 * given start position, which then becomes this object's byte zone.
	 * @return the length of the written zone
	 */
	int computeBytes(byte[] srcBytes, int start)
	{
		int runningBytesLength = 0;
		int currentStart = start;
		byte[] fieldBytes;

		// Each branch copies out of the old zone before bytes is repointed at srcBytes below.
		// srcBytes must have room for the whole zone from start.
		if (!objectsComputed)
		{
			if (isDirtyBytes())
			{
				throw new BugException("MessageFields.computeBytes: Dirty bytes but no computed objects");
			}
			else if (bytes == null)
			{
				throw new BugException("MessageFields.computeBytes: Non dirty bytes are null");
			}
			else
			{
				System.arraycopy(bytes, zoneStart, srcBytes, currentStart, zoneLength);
			}
		}
		else
			if (isDirtyBytes())
			{
				Field tmpField;
				int numElements = size();
				// With start 10 and fields of 6 and 4 bytes, the running position ends at 20 and
				// zoneLength is 10.
				runningBytesLength = currentStart;
				for (int i = 0; i < numElements; i++)
				{
					tmpField = getFieldAtIndex(i);
					fieldBytes = tmpField.getBytes();

					// Store bytes in message
					System.arraycopy(fieldBytes, 0, srcBytes, runningBytesLength, fieldBytes.length);
					runningBytesLength += fieldBytes.length;
				}

				zoneLength = runningBytesLength - start;
				setDirtyBytes(false);
			}
			else
			{
				if (bytes == null)
				{
					throw new BugException("MessageFields.computeBytes: Non dirty bytes are null");
				}
				else
				{
					System.arraycopy(bytes, zoneStart, srcBytes, currentStart, zoneLength);
				}
			}

		// From here the caller's buffer is the cached zone; it is referenced, not copied.
		bytes = srcBytes;
		zoneStart = currentStart;

		return zoneLength;
	}

	void computeObjects()
	{
		if (!objectsComputed)
		{
			objectsComputed = true;
			if (bytes != null)
			{
				FixBytesIterator it = new FixBytesIterator(bytes, zoneStart, zoneLength);
				while (it.hasNext())
				{
					it.nextTag();
					// add() marks the bytes dirty, so the next computeBytes reserializes from the
					// parsed fields. objectsComputed is already set, so the computeObjects call in
					// addElement returns at once and this loop cannot recurse.
					add(it.getField());
				}
			}
		}
	}

	public Field fieldAt(int index)
	{
		computeObjects();

		return (Field)elementAt(index);
	}

	public Field fieldAt(String tagValue)
	{
		// indexOf parses pending bytes first, so this lookup sees parsed fields.
		int foundAt = indexOf(tagValue);
		if (foundAt < 0)
			return null;
		return (Field)elementAt(foundAt);
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	private Field getEncodingField()
	{
		return encodingField;
	}

	/**
	 * Returns a field at a specified index in this list of fields.
	 * @param index is the position in this collection to retrieve
	 * the field from
	 * @return the field at a specified index
	 */
	public Field getFieldAtIndex(int index)
	{
		computeObjects();
		return (Field)elementAt(index);
	}

	/**
	 * Returns the first field found with the specified tag.  If
	 * no field can be found, null is returned.
	 *
	 * @param tag is a tag contained in the field being search for
	 * @return the first field found with the specified tag
	 */
	public Field getFieldAtTag(final int tag)
	{
		int foundAt = indexOf(tag);
		if (foundAt < 0)
			return null;
		return (Field)elementAt(foundAt);
	}

	/**
	 * Returns the first field found with the
	 * specified tag.  If no field can be found,
	 * null is returned.
	 *
	 * @param tag of field being searched for.
	 */
	public Field getFieldAtTag(final String tag)
	{
		return getFieldAtTag(NumberConversion.stringToPositiveInt(tag));
	}

	/**
	 * Returns the number of fields.
	 */
	public int getFieldCount()
	{
		computeObjects();

		return size();
	}

	/**
	 * Locate all fields with a specified tag.
	 * @param tag is the tag for which the array of fields will be derived from
	 * @return an array of Field objects with a certain tag
	 */
	public Field[] getFields(int tag)
	{
		Vector theVector;
		Enumeration en;
		Field field;
		// Stays null when no field has the tag; callers get null, not an empty array.
		Field[] fields = null;
		computeObjects();
		theVector = new Vector();
		en = elements();
		while (en.hasMoreElements())
		{
			field = (Field)en.nextElement();
			if (tag == field.getTagAsInt())
			{
				theVector.addElement(field);
			}
		}
		int size = theVector.size();
		if (size > 0)
		{
			fields = new Field[size];
			for (int i = 0; i < size; i++)
			{
				fields[i] = (Field)theVector.elementAt(i);
			}
		}
		return fields;
	}

	public Field[] getFields(String tag)
	{
		return getFields(NumberConversion.stringToPositiveInt(tag));
	}

	public int getZoneLength()
	{
		return zoneLength;
	}

	public int getZoneStart()
	{
		return zoneStart;
	}

	/**
	 * Returns the index of a field with the specified tag,
	 * starting from the second parameter index.
	 */
	public int indexOf(final int tag, final int index)
	{
		computeObjects();
		// A start index at or past the field count returns -1, and a negative one throws.
		for (int i = index; i < elementCount; i++)
			if (tag == ((Field)elementData[i]).getTagAsInt())
				return i;
		return -1;
	}

	public int indexOf(final String tagValue, final int index)
	{
		return indexOf(NumberConversion.stringToPositiveInt(tagValue), index);
	}

	/**
	 * Returns the index of a field with the specified tag,
	 * starting from the index 0.
	 */
	public int indexOf(final int tag)
	{
		return indexOf(tag, 0);
	}

	public int indexOf(final String tagValue)
	{
		return indexOf(tagValue, 0);
	}

	public boolean isDirtyBytes()
	{
		return dirty;
	}

	boolean isObjectsComputed()
	{
		return objectsComputed;
	}

	public boolean removeField(Field field)
	{
		computeObjects();
		// Vector.removeElement drops only the first element equal to field.
		boolean ret = removeElement(field);
		if (ret)
		{
			setDirtyBytes(true);
		}
		return ret;
	}

	void setBytesZone(byte[] bytes, int zoneStart, int zoneLength)
	{
		// The bytes are taken to match the fields, so they count as clean and are parsed lazily on
		// the next field access.
		this.bytes = bytes;
		this.zoneStart = zoneStart;
		this.zoneLength = zoneLength;
		setDirtyBytes(false);
		objectsComputed = false;
	}

	private void setEncodingField(Field encodingField)
	{
		this.encodingField = encodingField;
	}

	void setDirtyBytes(boolean flag)
	{
		this.dirty = flag;
	}

	private void setElementAtDirect(Object f, int index)
	{
		super.setElementAt(f, index);
	}

	public void setElementAt(Object f, int index)
	{
		// Parsing first makes the index refer to the parsed fields.
		computeObjects();
		super.setElementAt(f, index);
		setDirtyBytes(true);
	}

	public Field setField(int tagValue, byte[] fieldValue)
	{
		Field field;

		// Only the first field with this tag is updated, and a missing tag is appended at the end.
		if ((field = getFieldAtTag(tagValue)) == null)
		{
			field = new Field(tagValue, fieldValue);
			addElement(field);
		}
		else
		{
			field.setFieldValue(fieldValue);
		}

		setDirtyBytes(true);
		return field;
	}

	public Field setField(String tagValue, byte[] fieldValue)
	{
		return setField(NumberConversion.stringToPositiveInt(tagValue), fieldValue);
	}

	public Field setField(int tag, String value)
	{
		Field field = getFieldAtTag(tag);
		if (field == null)
		{
			field = new Field(tag, value);
			addElement(field);
		}
		else
		{
			field.setFieldValue(value);
		}
		setDirtyBytes(true);
		return field;
	}

	public Field setField(String tag, String value)
	{
		return setField(NumberConversion.stringToPositiveInt(tag), value);
	}

	public Field setField(int tag, Date date, boolean dateOnly, TimeZone timeZone)
	{
		return setField(tag, date, dateOnly, timeZone, false);
	}

	public Field setField(int tag, Date date, boolean dateOnly, TimeZone timeZone, boolean includeMillis)
	{
		Field field = getFieldAtTag(tag);
		if (field == null)
		{
			// The field is created empty and gets its value from the date below.
			field = new Field(tag);
			addElement(field);

		}
		field.setFieldValue(date, dateOnly, timeZone, includeMillis);
		setDirtyBytes(true);
		return field;
	}

	public Field setField(String tag, Date date, boolean dateOnly, TimeZone timeZone)
	{
		return setField(tag, date, dateOnly, timeZone, false);
	}

	public Field setField(String tag, Date date, boolean dateOnly, TimeZone timeZone, boolean includeMillis)
	{
		return setField(NumberConversion.stringToPositiveInt(tag), date, dateOnly, timeZone, includeMillis);
	}

	public Field setField(int tag, Date date, boolean dateOnly)
	{
		return setField(tag, date, dateOnly, null, false);
	}

	public Field setField(int tag, Date date, boolean dateOnly, boolean includeMillis)
	{
		return setField(tag, date, dateOnly, null, includeMillis);
	}

	public Field setField(String tag, Date date, boolean dateOnly)
	{
		return setField(tag, date, dateOnly, null, false);
	}

	public Field setField(String tag, Date date, boolean dateOnly, boolean includeMillis)
	{
		return setField(tag, date, dateOnly, null, includeMillis);
	}

	public Field setFieldSecure(int tag, boolean secure)
	{
		Field field = getFieldAtTag(tag);
		// A missing tag adds nothing and returns null.
		if (field != null)
		{
			field.setSecure(secure);
			setDirtyBytes(true);
		}
		return field;
	}

	public Field setFieldSecure(String tag, boolean secure)
	{
		return setFieldSecure(NumberConversion.stringToPositiveInt(tag), secure);
	}

	public void setZone(int zone)
	{
		this.zone = zone;
	}
}
