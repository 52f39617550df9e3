/*
 * Holds the metadata for one field, keyed by its string tag. Every explicit-argument constructor
 * ends in the eleven-argument one, while the Properties constructor reads the same data from named
 * keys. Value definitions go into two maps, one by name and one by value, through addValueInfo,
 * which also points each ValueInfo back at this field. Equality and hashing use only the tag, and
 * zone 0 marks a header field.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.exception.BadDataException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FieldInfo implements IFieldInfo {
	public static final String KEY_DESCRIPTION = "description";

	public static final String KEY_NAME = "name";

	public static final String KEY_STANDARD = "standard";

	public static final String KEY_TAG = "tag";

	public static final String KEY_TYPE = "type";

	public static final String KEY_ZONE = "zone";

	private int dataType;

	private String description;

	private String encodedLengthTag;

	private String lengthTag;

	private String name;

	private boolean standard;

	private String tag;

	// Key is valName (String), Value is (ValueInfo)
	private Map valueInfoByName = new HashMap();

	// Key is valValue (String/int), Value is (ValueInfo)
	private Map valueInfoByValue = new HashMap();

	private int zone;

	private List aliases;

	private String deprecation;

	public FieldInfo(String tag, String fieldName, int dataType,
			String encodedTag, int zone, boolean standard) {
		// Chained defaults leave the length tag, aliases, description, deprecation and value infos
		// null.
		this(tag, fieldName, dataType, encodedTag, null, zone, standard, null,
				null, null, null);
	}

	public FieldInfo(String tag, String fieldName, int dataType,
			String encodedTag, String lengthEncodedTag, int zone,
			boolean standard, List aliases, String description,
			String deprecation, List valueInfos) {
		super();

		this.dataType = dataType;
		this.encodedLengthTag = encodedTag;
		this.lengthTag = lengthEncodedTag;
		this.zone = zone;
		this.name = fieldName;
		this.standard = standard;
		this.tag = tag;
		this.aliases = aliases;
		this.description = description;
		this.deprecation = deprecation;

		// add the value infos if they were provided
		int size = (valueInfos == null ? 0 : valueInfos.size());
		// A null list counts as size zero and adds nothing; every element must be a ValueInfo or
		// the cast throws.
		for (int i = 0; i < size; i++) {
			addValueInfo((ValueInfo) valueInfos.get(i));
		}
	}

	public FieldInfo(String tag, String fieldName, int dataType,
			String encodedTag, int zone) {
		this(tag, fieldName, dataType, encodedTag, zone, true);
	}

	public FieldInfo(String tag, String fieldName, int dataType,
			String encodedTag, boolean header, boolean standard) {
		// A header flag becomes zone 0 and anything else becomes body zone 1, which is what
		// isHeader tests.
		this(tag, fieldName, dataType, encodedTag, (header ? 0 : 1), standard);
	}

	public FieldInfo(String tag, String fieldName, int dataType,
			String encodedTag, boolean header) {
		this(tag, fieldName, dataType, encodedTag, header, true);
	}

	public FieldInfo(Properties props) throws BadDataException {
		// An unknown type name comes back from getTypeAsInt as BadDataException; lengthTag,
		// aliases and deprecation are never set here.
		this.dataType = FieldInfos.getTypeAsInt(props.getProperty(KEY_TYPE));
		this.description = props.getProperty(KEY_DESCRIPTION);
		this.name = props.getProperty(KEY_NAME);
		this.tag = props.getProperty(KEY_TAG);
		// A missing standard property parses as false.
		this.standard = Boolean.valueOf(props.getProperty(KEY_STANDARD))
				.booleanValue();
		// A missing or non-numeric zone throws NumberFormatException; for data type 2 with a name
		// starting "Encoded", tag "351" gives encoded length tag "350".
		this.zone = Integer.parseInt(props.getProperty(KEY_ZONE));
		// encoded string fields take their length from the preceding tag
		if (this.dataType == 2 && name.startsWith("Encoded"))
			encodedLengthTag = Integer.toString(Integer.parseInt(tag) - 1);
	}

	/**
	 * A value with a null name is indexed only by value; a repeated name or value replaces the
	 * earlier entry in that map.
	 */
	void addValueInfo(ValueInfo vinf) {
		String valName = vinf.getName();
		if (valName != null) {
			valueInfoByName.put(valName, vinf);
		}
		valueInfoByValue.put(vinf.getValue(), vinf);
		vinf.setFieldInfo(this);
	}

	public int getDataType() {
		return dataType;
	}

	public String getDescription() {
		return description;
	}

	public String getEncodedLengthTag() {
		return encodedLengthTag;
	}

	public String getLengthTag() {
		return lengthTag;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The key must equal, by equals, the object that ValueInfo.getValue returned, so a String and
	 * an Integer of the same digits do not match.
	 */
	public ValueInfo getValueInfo(Object vval) {
		ValueInfo valInf = null;
		if (vval != null) {
			valInf = (ValueInfo) valueInfoByValue.get(vval);
		}
		return valInf;
	}

	public ValueInfo getValueInfoByName(String vname) {
		ValueInfo valInf = null;
		if (vname != null) {
			valInf = (ValueInfo) valueInfoByName.get(vname);
		}
		return valInf;
	}

	/**
	 * Iterates the by-value map, so each distinct value appears once and order is not defined.
	 */
	public Iterator getValueInfos() {
		return valueInfoByValue.values().iterator();
	}

	public int getZone() {
		return zone;
	}

	/**
	 * True whenever an encoded length tag was passed in or derived in the Properties constructor.
	 */
	public boolean isEncoded() {
		return encodedLengthTag != null;
	}

	public boolean isHeader() {
		return zone == 0;
	}

	public boolean isStandard() {
		return standard;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.fix.dictionary.IFieldInfo#getAliases()
	 */
	public List getAliases() {
		return aliases;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.fix.dictionary.IFieldInfo#getDeprecation()
	 */
	public String getDeprecation() {
		return deprecation;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	/*
	 * @see com.melnebex.fix.dictionary.IFieldInfo#getReference()
	 */
	public String getReference() {
		return tag;
	}

	/**
	 * Any IFieldInfo with the same tag is equal, whatever its name or type; a null tag here throws
	 * NullPointerException.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof IFieldInfo))
			return false;
		IFieldInfo other = (IFieldInfo) obj;
		return tag.equals(other.getTag());
	}

	/**
	 * Name "MsgType" with tag "35" gives "MsgType (35)".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(name);
		buf.append(" (" + tag + ")");
		return buf.toString();
	}

	public int hashCode() {
		return tag.hashCode();
	}

}
