package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.util.text.number.NumberConversion;

/**
 * Splits the raw bytes of a FIX message into its fields.
 */
class FieldExtractor {
	
	/**
	 * Array to input bytes from
	 */
	private byte[] bytes;
	
	/**
	 * upto that's the next byte in this.bytes to be read
	 */
	private int upto = 0;
	
	/**
	 * Length of this.bytes up to and including the last field delimiter (SOH)
	 */
	private int unpaddedLength;

/**
* Creates a new instance of FieldExtractor
*/
	FieldExtractor(byte[] bytes) {
		
			this.bytes = bytes;
	
		// Starts at the full array length; the loop below trims it.
		this.unpaddedLength = bytes.length;	
	
			// cut off anything after the last SOH (0x01)
			int i;
			// Scans back to the last SOH (byte 1). If there is no SOH, i ends at -1,
			// unpaddedLength becomes 0 and hasMoreFields is false from the start. Example: "8=FIX"
			// SOH "xx" is 8 bytes, so unpaddedLength is 6.
			for (i = this.unpaddedLength - 1; i >= 0 && bytes[i] != 1; i--)
				;
			this.unpaddedLength = i + 1;
	}

	/**
	 * @return true if another call to nextField will return a field and false otherwise.
	 */
	boolean hasMoreFields() {
		// Compares against unpaddedLength, not bytes.length, so bytes after the last SOH are never
		// read as a field.
		return this.upto < this.unpaddedLength;
	}

	/**
	 * Returns the field that starts at this.bytes[this.upto] with a length given by length. If length
	 * is not positive, the field runs up to and including the next delimiter.
	 */
	Field nextField(int length) throws MessageException {

		int fieldLength;
		byte[] fieldBytes;	

		// A positive length is taken as given, so a value that contains byte 1 can still be read
		// when its length is known.
		if (length > 0) {
			fieldLength = length;
		}
		else {
			int eol;

			for (eol = this.upto;
				(eol < this.bytes.length) &&
				(this.bytes[eol] != 1);
				eol++)
				;

			if (eol >= this.bytes.length) {
				throw new MessageException(609,
					"Field without delimiter in: " + new String(bytes));
			}

			// The length includes the SOH. Example: "35=A" SOH at upto 0 gives eol 4 and
			// fieldLength 5.
			fieldLength = eol - this.upto + 1;
		}

		fieldBytes = new byte[fieldLength];
		try {
			// Throws when upto + fieldLength runs past the array; that is reported as error 606.
			System.arraycopy(this.bytes, this.upto, fieldBytes, 0, fieldLength);
		}
		catch (IndexOutOfBoundsException oob) {
			throw new MessageException(606,
				"Bad field length (" + fieldLength + ") in: " + new String(bytes));
		}

			// upto moves on before the '=' and tag checks, so a field that fails them is still
			// consumed.
			this.upto += fieldLength;

		int equalsLoc;

		for (equalsLoc = 0;
			(equalsLoc < fieldBytes.length) &&
			(fieldBytes[equalsLoc] != '=');
			equalsLoc++)
			;

		if (equalsLoc >= fieldBytes.length) {
			throw new MessageException(609,
				"Field without '=' in: " + new String(fieldBytes));
		}

		int tag;
		try {
			tag =
					NumberConversion.bytesToPositiveInt(
						fieldBytes,
						0,
						equalsLoc);
		}
		catch (NumberFormatException nfe) {
			throw new MessageException(600,
				"Non numeric tag in: " + new String(fieldBytes));
		}
		// Subtracts the tag, the '=' and one trailing byte taken as the SOH. Example: "35=A" SOH
		// has 5 bytes and '=' at 2, so 5 - 2 - 2 = 1 and the value is "A".
		int fieldValueLength = fieldBytes.length - equalsLoc - 2;
		byte[] fieldValueBytes = new byte[fieldValueLength];
		System.arraycopy(fieldBytes, equalsLoc + 1, fieldValueBytes, 0, fieldValueLength);

		return new Field(tag, fieldValueBytes);
	}
	
	/**
	 * This method mirrors nextField(int length) except that it does 
	 * not build/copy all the byte arrays each time it's called.
	 */
	Field nextFieldOptimized(int length) throws MessageException {
		
		int fieldLength;
		int pos;
		
		if (length > 0) {
			fieldLength = length;
		}
		else {
			int eol;

			for (eol = this.upto;
				(eol < this.bytes.length) &&
				(this.bytes[eol] != 1);
				eol++)
				;

			if (eol >= this.bytes.length) {
				throw new MessageException(609,
					"Field without delimiter in: " + new String(bytes));
			}

			fieldLength = eol-this.upto+1;
		}
    
		// Checks bounds itself instead of catching the arraycopy exception. Both give error 606.
		if ((pos = this.upto) + fieldLength > this.bytes.length) {
			throw new MessageException(606,
				"Bad field length (" + fieldLength + ") in: " + new String(bytes));
		}
		
		this.upto += fieldLength;

		int equalsPos;
		int i = pos;
		for(equalsPos = pos; (equalsPos < i+fieldLength) && (this.bytes[equalsPos] != '=');
			equalsPos++);

		if(equalsPos >= i+fieldLength) {
			throw new MessageException(609,
				"Field without '=' in: " + new String(bytes, pos, fieldLength));
		}

		int fldTag;
		try {
			fldTag =  NumberConversion.bytesToPositiveInt(bytes, pos, equalsPos - pos);
		}
		catch(NumberFormatException nfe) {
			throw new MessageException(600,
				"Non numeric tag in: " + new String(bytes, pos, fieldLength));
		}
		
		// Same arithmetic as nextField, with offsets taken from pos inside this.bytes.
		int fldValLength = (fieldLength) - (equalsPos-pos) - 2; 
		byte[] fieldValueBytes = new byte[fldValLength];
		System.arraycopy(bytes, equalsPos+1, fieldValueBytes, 0, fldValLength);

		return new Field(fldTag, fieldValueBytes);
	}
	
	/**
	 * This function peeks into the bytes and returns just the tag of the next field in the array. This is done
	 * in an attempt to save some time over creating an entire Field (and/or copying more byte arrays than absolutely
	 * needed.  It returns the tag of the field that hasn't yet been used.
	 * 
	 * @return  String representation of the tag
	 */
	String peekNextFieldTag() throws MessageException {
		
		int i=this.upto; 
		// Does not move upto, so the next nextField call reads the same field.
		for(i=this.upto; (i<this.bytes.length) && (this.bytes[i] != '='); i++);
		
		if(i >= this.bytes.length) {
			throw new MessageException(609, "Field has no '='");
		}
		
		// Returns the tag text as it appears in the bytes, e.g. "35", without converting it to a
		// number.
		return new String(bytes, this.upto,  i-this.upto);				
	}
	
}
