package com.melnebex.fix;

import com.melnebex.util.notification.ICSEventListener;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Represents an entity to whom or from whom a message is sent or received,
 * i.e. a partner.
 * <p>Party Id types are as follows:
 * <li>CompId
 * <li>SubId
 * <li>LocationId
 * </p>
 */

public class Party implements IParty {
	/**
	 * parseFileString and toString share this delimiter, so changing it changes both the written
	 * and the parsed form.
	 */
	static final private String STRING_DELIMITER = ".";
	static final private String FILE_STRING_DELIMITER = ".";
	/**
	 * Attributes are separate from the IDs and play no part in equals or hashCode.
	 */
	private Hashtable attributes = new Hashtable();
	private Properties idProperties = new Properties();
	private static final long serialVersionUID = 7706740588346426361L;
/**
 * Creates an IParty.
 * <br>
 * @param compId the comp ID or null
 * @param subId the sub identifier (e.g., Operator/Service) or null.
 * @param locationId the location ID or null
 */
public Party(String compId, String subId, String locationId) {
	super();
	// Null IDs are left out instead of stored, so idProperties holds only the levels that are set.
	// equals compares sizes on that basis.
	if (compId != null)
		idProperties.setProperty("compid", compId);
	if (subId != null)
		idProperties.setProperty("subid", subId);
	if (locationId != null)
		idProperties.setProperty("locationid", locationId);
}
/**
 * Creates an IParty with no Location ID.
 * <br>
 * @param compId the account number or other identifier for this site.  Nullable.
 * @param subId the sub identifier (e.g., Operator/Service) or null.
 */
public Party(String compId, String subId) {
	this(compId, subId, null);
}
/**
 * Creates an IParty with no Sub ID or Location ID.
 * <br>
 * @param compId the account number or other identifier for this site.  Nullable.
 */
public Party(String compId) {
	this(compId, null, null);
}
/**
 * Creates an IParty from the given properties, which supply the IDs and
 * also become the attributes.
 * @param IDProperties the properties
 */
public Party(Properties IDProperties) {
	this(
		IDProperties.getProperty("compid"),
		IDProperties.getProperty("subid"),
		IDProperties.getProperty("locationid"));
	// The given Properties object itself becomes the attributes table, so later changes to it show
	// up there. idProperties keeps its own copy of the three IDs.
	setAttributes(IDProperties);
}
/**
 * Gets the Properties holding the IDs of this IParty.
 * @return java.util.Properties
 */
public Properties getIDProperties() {
	// The returned object is the live ID table. Changing it changes equals and hashCode, including
	// for a Party already used as a hash key.
	return idProperties;
}
/**
 * Gets the Properties holding the IDs of this IParty.
 * @return java.util.Properties
 * @see #getIDProperties
 */
public Properties getProperties() {
	return getIDProperties();
}
/**
 * Only Party instances can be equal, and only their IDs are compared; attributes are ignored.
 */
public boolean equals(Object p) {
	if (this == p)
		return true;
	if (p == null || !(p instanceof Party))
		return false;
	Party party = (Party)p;
	// Equal sizes plus every key of this party matching in the other means the two key sets are
	// identical.
	if (idProperties.size() != party.idProperties.size())
		return false;

	// If we are here, they're the same size  
	for (Enumeration e = idProperties.keys(); e.hasMoreElements(); ) {
		String key = (String)e.nextElement();
		String value = idProperties.getProperty(key);
		String otherValue = party.idProperties.getProperty(key);
		if ((otherValue == null) || !otherValue.equals(value))
			return false;
	}
	return true;
}
/**
 * The sum does not depend on the order keys are enumerated, so equal ID sets always give equal
 * hashes. Values are never null because Properties rejects null values.
 */
public int hashCode() {
	int i = 0;
	for (Enumeration e = idProperties.keys(); e.hasMoreElements(); ) {
		String key = (String)e.nextElement();
		String value = idProperties.getProperty(key);
		i += 31 * key.hashCode() + value.hashCode();
	}
	return i;
}
/**
 * Gets the value of an attribute.
 * Getting an attribute which has not been set returns null.
 * @param name the name of the attribute
 * @see #setAttribute
 */
public Object getAttribute(String name) {
	return attributes.get(name);
}
/**
 * Gets the names of all the attributes on this IParty
 */
public Enumeration getAttributeNames() {
	return attributes.keys();
}
/**
 * Determines whether this IParty matches the given party at every ID level the
 * given party defines, checked in the order compid, subid, locationid.
 * A level that is null in the given party matches anything from there on.
 */
public boolean isDescendent(IParty y) {
	// Get the IDProperties for the target party
	Properties IDProperties;
	IDProperties = y.getIDProperties();

	// Ensure a match for the first level
	String s = IDProperties.getProperty("compid");
	if (s == null)
		return true;
	if (!s.equals(idProperties.getProperty("compid")))
		return false;

	// We have a good first level.  Ensure a match for the second level
	s = IDProperties.getProperty("subid");
	if (s == null)
		return true;
	if (!s.equals(idProperties.getProperty("subid")))
		return false;

	// We have a good first and second level.  Ensure a match at third level
	s = IDProperties.getProperty("locationid");
	if (s == null)
		return true;
	if (!s.equals(idProperties.getProperty("locationid")))
		return false;

	return true;
}
/**
 * Parses fileString to create an IParty.  The string will contain a list in the format
 * <tt>&lt;compid&gt;.&lt;subid&gt;.&lt;locationid&gt;</tt>.
 * <p>A fileString with 1 token is assigned to the compid; 2 tokens, compid and subid;
 *    3 tokens, compid, subid, and locationid.  A null or empty fileString gives null.
 * @param fileString a String as defined above
 */
public static IParty parseFileString(String fileString) throws ParseException {
	IParty p = null;
	if ((fileString != null) && (fileString.length() > 0)) {
		// StringTokenizer skips empty tokens, so "A..B" gives compid A and subid B. A string made
		// only of dots gives no tokens and throws, as does "A.B.C.D".
		StringTokenizer st = new StringTokenizer(fileString, STRING_DELIMITER);
		int numTokens = st.countTokens();
		if ((numTokens <= 0) || (numTokens > 3))
			throw new ParseException("Party.parseFileString: Invalid party string " + fileString, 0);
		String deptID = st.nextToken();
		String subID = null;
		String locID = null;
		if (st.hasMoreTokens()) {
			subID = st.nextToken();
			if (st.hasMoreTokens())
				locID = st.nextToken();
		}
		p = new Party(deptID, subID, locID);
	}
	return p;
}
/**
 * Sets the value of an attribute.
 * @param name the name of the attribute
 * @param value the object containing the value of the attribute.
 * @see #getAttribute
 */
public void setAttribute(String name, Object value) {
	attributes.put(name, value);
}
/**
 * Replaces the attributes table.
 * @param attributes the hashtable with attributes
 * @see #getAttribute
 */
public void setAttributes(Hashtable attributes) {
	// The table is replaced by reference, not copied.
	this.attributes = attributes;
}
/**
 * Creates a String associated with this instance.  This string may be used to identify 
 *   this IParty in a log file.
 * <p>See <tt>toString</tt> for the format.
 */
public String toFileString() {
    return toString();
}
/**
 * Creates a String representation of this class.  This string may be used to identify 
 *   this IParty in a log file.
 * <p>The IDs that are set are written as "<compid>.<subid>.<locationid>"; a "." follows
 *    the compid whenever a subid or locationid is set.
 * <p>See the static method <tt>parseFileString</tt> for more details
 */
public String toString() {
    // With all IDs set the result is "A.B.C". With compid A and only a locationid L it is "A..L".
    // With only a subid S it is ".S". With no IDs it is "".
    StringBuffer buf = new StringBuffer();
    String deptID = idProperties.getProperty("compid");
    String subID = idProperties.getProperty("subid");
    String locID = idProperties.getProperty("locationid");
    if (deptID != null)
    	buf.append(deptID);
    if ((locID != null) || (subID != null))
        buf.append(STRING_DELIMITER);
    if (subID != null)
       	buf.append(subID);
    if (locID != null)
       	buf.append(STRING_DELIMITER).append(locID);
    return buf.toString();
}

public void addAttributeChangeListener(ICSEventListener l) {
	// Listeners are never supported; both listener methods always throw.
	throw new UnsupportedOperationException(
		this.getClass().getName() + ": Attribute change listeners not supported");
}

public boolean removeAttributeChangeListener(ICSEventListener l) {
	throw new UnsupportedOperationException(
		this.getClass().getName() + ": Attribute change listeners not supported");
}
}
