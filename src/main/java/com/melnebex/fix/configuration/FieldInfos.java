package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.UndefinedReferenceException;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.util.collection.SmallIntMap;
import com.melnebex.util.collection.SmallIntSet;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.number.NumberConversion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keyed by tag string. It also keeps a map of names and aliases, and a map by numeric tag used by
 * getFieldInfo(int).
 */
public class FieldInfos extends Hashtable implements IFieldInfos {
	private static ILogger logger = LoggerManager.getLogger(FieldInfos.class);

	private static SmallIntSet trailerFields = new SmallIntSet(new int[] {
			93, 89, 10 });

	private static SmallIntSet headerFields = new SmallIntSet(new int[] {
			8, 9, 35, 49, 56, 115, 128, 90, 91, 34, 50, 142, 57, 143, 116,
			144, 129, 145, 43, 97, 52, 122, 212, 213, 347, 369, 370, 627,
			628, 629, 630 });

	/**
	 * Returned for unknown tags, so tag lookups never give null. Its tag is null and it is not in
	 * the header.
	 */
	private FieldInfo defaultFieldInfo = new FieldInfo(null, "?",
			104, null, false);

	private Map fieldNameMap = new HashMap();

	private SmallIntMap fieldTagIntMap = new SmallIntMap();

	private static DataTypeMap typeNames = new DataTypeMap();

	// factory instance of fields
	private static FieldInfos instance = null;

	/**
	 * Construct FieldInfos object using values in the fields.txt resource.
	 */
	public FieldInfos() {
		// The resource is looked up relative to this class's package.
		InputStream stream = getClass().getResourceAsStream("fields.txt");
		TextFieldInfoFactory factory = new TextFieldInfoFactory(stream);

		try {
			List fieldInfos = factory.createFieldInfos();
			int size = fieldInfos.size();

			for (int i = 0; i < size; i++) {
				FieldInfo fi = (FieldInfo) fieldInfos.get(i);
				addFieldInfo(fi.getTag(), fi);
			}
		} catch (Exception ex) {
			// The error is only logged. Fields added before the failure stay, and the object is
			// still usable.
			logger.error("Error creating field definitions.", ex);
		}
	}

	/**
	 * Construct FieldInfos object using the XML dictionary as values.
	 * 
	 * @param exitOnError
	 *            True if this process should exit if there is a problem loading
	 *            the default dictionary, else false.
	 */
	private FieldInfos(boolean exitOnError) {
		super();

		try {
			processXml(null);
		} catch (Exception ex) {
			if (exitOnError) {
				logger.error(
						"Fatal Configuration Error: Error processing standard dictionary resource",
						ex);
				System.exit(1);
			}
		}
	}

	/**
	 * Create a FieldInfos object using the fields from the xmlFile.
	 * 
	 * @param xmlFile
	 * @throws Exception
	 */
	public FieldInfos(String xmlFile) throws Exception {
		processXml(xmlFile);
	}

	/**
	 * Construct FieldInfos object using data from collection.
	 * 
	 * @param collection
	 */
	public FieldInfos(Collection collection) {
		super();
		addAll(collection);
	}

	/**
	 * The first definition of a tag wins for tag lookups, but the name map always takes the latest
	 * one. Because of this, a name can point to a field that the tag lookup doesn't return.
	 */
	public void addFieldInfo(String tag, FieldInfo fi) {
		// avoid double-defining fld numbers
		if (get(tag) == null) {
			put(tag, fi);
			fieldTagIntMap.put(NumberConversion.stringToPositiveInt(tag), fi);
		}
		String name = fi.getName();
		fieldNameMap.put(name, fi);
	}

	/**
	 * Adds the given IFieldInfo to the collection. This is the preferred method
	 * for adding field info objects.
	 * 
	 * @param fi
	 *            IFieldInfo to add to the collection
	 */
	public void addFieldInfo(IFieldInfo fi) {
		String name = fi.getName();
		IFieldInfo origFi = null;

		// This puts the IFieldInfo in the field info collection, replacing any
		// fields with the same name.
		origFi = (IFieldInfo) fieldNameMap.put(name, fi);
		if (origFi != null && logger.isDebugEnabled()) {
			logger
					.debug("Overriding original field definition for field name: "
							+ name
							+ " original field: "
							+ origFi
							+ " new field: " + fi);
		}

		// Store an entry for each alias too.
		List aliases = fi.getAliases();
		int numAliases = (aliases == null ? 0 : aliases.size());
		for (int i = 0; i < numAliases; i++) {
			String alias = (String) aliases.get(i);
			IFieldInfo newField = (IFieldInfo) fieldNameMap.put(alias, fi);

			// In the rare chance that an alias also matches a field name already
			// in the dictionary...
			if (newField != null && logger.isDebugEnabled()) {
				logger
						.debug("Overriding original field definition for field name alias: "
								+ alias
								+ " original field: "
								+ newField
								+ " new field: " + fi);
			}
		}
		String tag = fi.getTag();
		origFi = (IFieldInfo) put(tag, fi);

		// The fix engine may parse for fields.. like raw data.. so let's
		// make sure to set that too!!
		fieldTagIntMap.put(NumberConversion.stringToPositiveInt(tag), fi);

		// an existing definition for the tag was replaced; log it and continue
		if (origFi != null && logger.isDebugEnabled()) {
			logger
					.debug("Overriding original field definition for field tag: "
							+ tag
							+ " original field: "
							+ origFi
							+ " new field: " + fi);
		}
	}

	/**
	 * Add a Collection of IFieldInfo's to this Collection
	 */
	public void addAll(Collection collection) {
		if (collection != null) {
			Iterator fieldInfoIterator = collection.iterator();
			while (fieldInfoIterator.hasNext()) {
				IFieldInfo fieldInfo = (IFieldInfo) fieldInfoIterator.next();
				addFieldInfo(fieldInfo);
			}
		} else {
			logger.warn("addAll(): Given collection was null");
		}
	}

	/**
	 * Used by other classes needing access to some FieldInfos
	 */
	public static FieldInfos getInstance() {
		// Built on first use from the standard dictionary. A failed load ends the process.
		if (instance == null) {
			instance = new FieldInfos(true);
		}
		return instance;
	}

	/**
	 * Unknown tags give defaultFieldInfo, never null.
	 */
	public FieldInfo getFieldInfo(int tag) {
		FieldInfo result = (FieldInfo) fieldTagIntMap.get(tag);

		if (result == null) {
			result = defaultFieldInfo;
		}

		return result;
	}

	public FieldInfo getFieldInfo(String field) {
		FieldInfo fi = (FieldInfo) get(field);
		return (fi != null ? fi : defaultFieldInfo);
	}

	/**
	 * Gives null for an unknown name, unlike the tag lookups.
	 */
	public FieldInfo getFieldInfoByName(String name) {
		return (FieldInfo) fieldNameMap.get(name);
	}

	public Iterator getFieldNames() {
		return fieldNameMap.keySet().iterator();
	}

	// 0 = header, 1 = body, 2 = trailer
	public static int getTagZone(int tag) {
		// A tag in both sets counts as header: 35 gives 0, 10 gives 2, 44 gives 1.
		int result = 1;

		if (headerFields.contains(tag)) {
			result = 0;
		} else if (trailerFields.contains(tag)) {
			result = 2;
		} else {
			result = 1;
		}

		return result;
	}

	static final int getTypeAsInt(String type) throws BadDataException {
		// Hashtable rejects null keys, so a null type throws NullPointerException instead of
		// BadDataException.
		try {
			return typeNames.getDataType(type);
		} catch (UndefinedReferenceException e) {
			throw new BadDataException(100,
					"Bad data type (" + type + ")");
		}
	}

	/**
	 * Actually performs the work of processing the xml file. The Hashtable
	 * interface cannot be used since there are several keys that are aliases of
	 * one another.
	 * 
	 * @param xmlFile
	 *            File to load the fields from. If not supplied, the standard
	 *            FIX dictionary from the jar file will be used.
	 */
	private void processXml(String xmlFile) throws Exception {
		// Every field here must have a non-null alias list. Tags follow the first-definition-wins
		// rule of addFieldInfo(String, FieldInfo).
		IDictionary dictionary = null;
		if (xmlFile == null) {
			dictionary = DictionaryFactory.getInstance().getDictionary();
		} else {
			XMLDictionaryFactory dictionaryFactory = new XMLDictionaryFactory(
					xmlFile);
			dictionary = dictionaryFactory.getDictionary();
		}
		Iterator fields = dictionary.getFieldInfos().getFieldInfosAsList()
				.iterator();
		while (fields.hasNext()) {
			FieldInfo field = (FieldInfo) fields.next();
			addFieldInfo(field.getTag(), field);
			List aliases = field.getAliases();
			int numAliases = aliases.size();
			for (int n = 0; n < numAliases; n++) {
				String alias = (String) aliases.get(n);
				fieldNameMap.put(alias, field);
			}
		}
	}

	public static void setInstance(FieldInfos fieldInfos) {
		// Passing null makes the next getInstance reload the standard dictionary.
		instance = fieldInfos;
	}

	public List getFieldInfosAsList() {
		// A new list with one entry per tag, in no fixed order.
		List result = new ArrayList();
		Enumeration enm = this.elements();
		while(enm.hasMoreElements()) {
			result.add(enm.nextElement());
		}
		return result;
	}
}
