/*
 * Reads an XML description of an open MBean and builds the matching OpenMBeanInfoSupport.
 * convertXMLToOpenMBeanInfo parses the stream with a validating parser, reads the root's class
 * name and description, and, if the root names an ancestor resource, imports that resource first
 * with a second importer and copies its named types. It then registers the document's named open
 * types in openTypeMap before parsing attributes, constructors, operations and notifications,
 * because any type element in those sections may refer to a registered name. Type elements are
 * turned into OpenType values by parseOpenTypeDefinition, which picks a parser from the element
 * name and recurses for array, composite and tabular types. Finally the ancestor's members are
 * merged in ahead of the local ones.
 */
package com.melnebex.util.jmx.openmbean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularType;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own SAX entity resolver, so the parser's DTD lookups go through resolveEntity; each
 * instance owns one input stream and the table of named types gathered while reading it.
 */
public class OpenMBeanInfoXMLImporter implements EntityResolver {
	
	private final static String OPENMBEAN_CLASSNAME_ATTRIBUTE = "classname";
	private final static String OPENMBEAN_DESCRIPTION_ATTRIBUTE =  "description";
	/**
	 * Value is a resource name looked up through the class loader, not a file path.
	 */
	private final static String OPENMBEAN_EXTENDS_ATTRIBUTE = "extends";
	
	private final static String ATTRIBUTE_NODE = "attribute";
	private final static String ATTRIBUTES_NODE = "attributes";
	private final static String ATTRIBUTE_NAME = "name";
	private final static String ATTRIBUTE_DESCRIPTION =  "description";
	private final static String ATTRIBUTE_ISREADABLE = "is-readable";
	private final static String ATTRIBUTE_ISWRITABLE = "is-writable";
	/**
	 * Each of the three flags must be spelled exactly "true" or "false"; see
	 * getMandatoryBooleanAttribute.
	 */
	private final static String ATTRIBUTE_ISIS = "is-is";

	private final static String OPERATIONS_DESCRIPTOR_NODE = "operations";
	private final static String OPERATION_DESCRIPTOR_NODE = "operation";
	private final static String OPERATION_NAME_ATTRIBUTE = "name";
	private final static String OPERATION_DESCRIPTION_ATTRIBUTE =  "description";
	/**
	 * The impact attribute is mandatory, but a value matching none of the three strings below is
	 * not an error and yields ACTION.
	 */
	private final static String OPERATION_IMPACT_ATTRIBUTE = "impact";
	private final static String OPERATION_IMPACT_ACTIONINFO = "ACTIONINFO";
	private final static String OPERATION_IMPACT_INFO = "INFO";
	private final static String OPERATION_IMPACT_UNKNOWN = "UNKOWN";

	
	private final static String PARAMETERS_NODE = "params";
	private final static String PARAMETER_NODE = "param";
	private final static String PARAMETER_NAME_ATTRIBUTE = "name";
	private final static String PARAMETER_DESCRIPTION_ATTRIBUTE =  "description";
	
	private final static String CONSTRUCTORS_NODE = "constructors";
	private final static String CONSTRUCTOR_NODE = "constructor";
	private final static String CONSTRUCTOR_NAME_ATTRIBUTE = "name";
	private final static String CONSTRUCTOR_DESCRIPTION_ATTRIBUTE =  "description";	

	private final static String NOTIFICATIONS_NODE = "notifications";
	private final static String NOTIFICATION_NODE = "notification";
	private final static String NOTIFICATION_NAME_ATTRIBUTE = "name";
	private final static String NOTIFICATION_DESCRIPTION_ATTRIBUTE =  "description";
	private final static String NOTIFICATION_NOTIFTYPES_NODE = "notification-types";
	private final static String NOTIFICATION_NOTIFTYPE_NODE = "notification-type";
	/**
	 * Each notification-type child contributes one string, in document order, to the
	 * notification's type array.
	 */
	private final static String NOTIFICATION_NOTIFTYPE_ATTRIBUTE = "type";
	
	private final static String OPEN_TYPES_NODE = "open-types";
	/**
	 * A reference element resolves by its name attribute against openTypeMap instead of defining a
	 * type inline.
	 */
	private final static String OPEN_TYPE_REF_NODE = "open-type-ref";
	private final static String OPEN_TYPE_REFNAME_ATTRIBUTE = "name";
	private final static String CUSTOM_TYPE_NODE = "custom-type";
	private final static String CUSTOM_TYPE_CLASSNAME_ATTRIBUTE = "classname";
	private final static String ARRAY_TYPE_NODE = "array-type";
	private final static String COMPOSITE_TYPE_NODE = "composite-type";
	private final static String TABULAR_TYPE_NODE = "tabular-type";
	private final static String OPEN_TYPE_DESCRIPTION = "description";
	private final static String OPEN_TYPE_NAME = "name";
	/**
	 * Every child of the index-names element is read for a name attribute, whatever the child's
	 * own element name.
	 */
	private final static String TABULAR_TYPE_INDEXNAMES = "index-names";
	private final static String TABULAR_TYPE_INDEXNAME_ATTRIBUTE = "name";
	/**
	 * Parsed as a decimal int; for example dimension="2" around a string type gives a
	 * two-dimensional String array type.
	 */
	private final static String ARRAY_TYPE_DIMENSION = "dimension";

	private final static String COMPOSITE_TYPE_ITEM_NODE = "composite-item";
	private final static String COMPOSITE_TYPE_ITEM_NAME = "item-name";
	private final static String COMPOSITE_TYPE_ITEM_DESCRIPTION = "item-description";

	/**
	 * Keys are element names, so an element such as integer maps straight to the shared
	 * SimpleType.INTEGER constant; the raw map means values are cast back to OpenType on lookup.
	 */
	private static final Map SIMPLE_TYPES_MAP = new HashMap();
	
	
	static {
		SIMPLE_TYPES_MAP.put("bigdecimal", SimpleType.BIGDECIMAL);
		SIMPLE_TYPES_MAP.put("biginteger", SimpleType.BIGINTEGER );
		SIMPLE_TYPES_MAP.put("boolean", SimpleType.BOOLEAN );
		SIMPLE_TYPES_MAP.put("byte", SimpleType.BYTE );
		SIMPLE_TYPES_MAP.put("character", SimpleType.CHARACTER ); 
		SIMPLE_TYPES_MAP.put("date", SimpleType.DATE );
		SIMPLE_TYPES_MAP.put("double", SimpleType.DOUBLE );
		SIMPLE_TYPES_MAP.put("float", SimpleType.FLOAT );
		SIMPLE_TYPES_MAP.put("integer", SimpleType.INTEGER );
		SIMPLE_TYPES_MAP.put("long", SimpleType.LONG );
		SIMPLE_TYPES_MAP.put("objectname", SimpleType.OBJECTNAME );
		SIMPLE_TYPES_MAP.put("short", SimpleType.SHORT );
		SIMPLE_TYPES_MAP.put("string", SimpleType.STRING );
		SIMPLE_TYPES_MAP.put("void", SimpleType.VOID );		
	}
	
	
	
	/**
	 * Read once by convertXMLToOpenMBeanInfo; this class does not close it, unlike the ancestor
	 * streams it opens itself, which it does close.
	 */
	private InputStream inputStream;
	/**
	 * Maps a type name to its OpenType; filled from the ancestor importer and from the open-types
	 * section, and read only by parseOpenTypeRef.
	 */
	private Map openTypeMap;
	
	
	public OpenMBeanInfoXMLImporter(InputStream inputStream) {
		if (inputStream == null) {
			throw new IllegalArgumentException("Input file cannot be null");
		}
		this.inputStream = inputStream;
		openTypeMap = new HashMap();
	}
	
	// Serves any DTD reference from the bundled classpath resource.
	public InputSource resolveEntity(String publicId,  String systemId)
	  throws SAXException, java.io.IOException {
		InputSource is = null;
		if ((systemId != null) && systemId.trim().endsWith("dtd")) {
			is=new InputSource(getClass().getClassLoader().getResourceAsStream("resources/OpenMBeanInfo.dtd"));
		}
	    return is;
	}
	
	/**
	 * Returns the complete info for this document, merged with its ancestor's when the root has an
	 * extends attribute; the ancestor may itself extend another resource, in which case the import
	 * recurses once per level.
	 */
	public OpenMBeanInfoSupport convertXMLToOpenMBeanInfo() throws IOException, OpenDataException {
		Document doc;
		try {
			// Passing true makes the builder validate against the DTD served by resolveEntity; the
			// feature line then turns off expansion of external general entities.
			SAXBuilder builder = new SAXBuilder(true);
			builder.setEntityResolver(this);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);

			doc = builder.build(inputStream);
			
		} catch (JDOMException e) {
			// Only the parse error's text survives in the wrapping RuntimeException, while an
			// IOException from build still propagates as declared.
			throw new RuntimeException("Error while parsing document:" + e.toString());
		}
		
		Element root = doc.getRootElement();
		if (root == null) {
			throw new RuntimeException("No root node in definition document");
		}
		
		// Both root attributes must be present and non-empty, or getMandatoryAttribute throws
		// IllegalArgumentException.
		String className = getMandatoryAttribute(root, OPENMBEAN_CLASSNAME_ATTRIBUTE);
		String description = getMandatoryAttribute(root, OPENMBEAN_DESCRIPTION_ATTRIBUTE);
		String extendsAttribute = root.getAttributeValue(OPENMBEAN_EXTENDS_ATTRIBUTE);
		MBeanInfo ancestorInfo = null;
		if (extendsAttribute != null) {
			InputStream ancestorStream = getClass().getClassLoader().getResourceAsStream(extendsAttribute);
			if (ancestorStream == null) {
				throw new RuntimeException("Extends attribute specifies an non accessible resource:" + extendsAttribute);
			}
			OpenMBeanInfoXMLImporter ancestorImporer = new OpenMBeanInfoXMLImporter(ancestorStream);
			try {
				ancestorInfo = ancestorImporer.convertXMLToOpenMBeanInfo();
			} finally {
				// Closing in finally releases the ancestor stream even when its import throws.
				ancestorStream.close();
			}
			// Copying the ancestor's named types before parsing this document's open-types lets
			// local definitions refer to them, and a local type with the same name replaces the
			// ancestor's because put overwrites.
			openTypeMap.putAll(ancestorImporer.openTypeMap);
		}		
		Element openTypes = root.getChild(OPEN_TYPES_NODE);
		parseOpenTypes(openTypes);
		
		// Unlike the open-types section, each of these four sections goes straight to a parser
		// that calls getChildren on it, so the document must contain attributes, constructors,
		// operations and notifications, even if empty.
		Element attributeNode = root.getChild(ATTRIBUTES_NODE);
		OpenMBeanAttributeInfoSupport[] attributes = parseAttributeInfo(attributeNode);
		
		Element constructorNode = root.getChild(CONSTRUCTORS_NODE);
		OpenMBeanConstructorInfoSupport[] constructors = parseConstructorInfo(constructorNode);
		
		Element operationNode = root.getChild(OPERATIONS_DESCRIPTOR_NODE);
		OpenMBeanOperationInfoSupport[] operations = parseOperationInfo(operationNode);
		
		Element notificationNode = root.getChild(NOTIFICATIONS_NODE);
		MBeanNotificationInfo[] notifications = parseNotificationInfo(notificationNode);
				
		// Add ancestor information.
		if (ancestorInfo != null) {
			
			// Consolidate attributes
			List attList = new ArrayList();
			MBeanAttributeInfo[] ancestorAttributes = ancestorInfo.getAttributes();
			for (int i = 0; i < ancestorAttributes.length; i++) {
				boolean isOverriden = false;
				for (int j = 0; j < attributes.length; j++) {
					if (attributes[j].getName().equals(ancestorAttributes[i].getName())) {
						isOverriden = true;
						break;
					}
				}
				if (!isOverriden) {
					attList.add(ancestorAttributes[i]);
				}
			}
			attList.addAll(Arrays.asList(attributes));
			attributes = (OpenMBeanAttributeInfoSupport[])  attList.toArray(new OpenMBeanAttributeInfoSupport[attList.size()]);
			
			
			//Consolidate constructors
			List constList = new ArrayList();
			// Constructors, operations and notifications are merged with no name check, ancestor
			// entries first, so an entry redefined locally appears twice.
			constList.addAll(Arrays.asList(ancestorInfo.getConstructors()));
			constList.addAll(Arrays.asList(constructors));
			constructors = (OpenMBeanConstructorInfoSupport[])  constList.toArray(new OpenMBeanConstructorInfoSupport[constList.size()]);

			// Consolidate operations
			List opList = new ArrayList();
			opList.addAll(Arrays.asList(ancestorInfo.getOperations()));
			opList.addAll(Arrays.asList(operations));
			operations = (OpenMBeanOperationInfoSupport[])  opList.toArray(new OpenMBeanOperationInfoSupport[opList.size()]);
			
			// Consolidate notifications
			List  notifList = new ArrayList();
			notifList.addAll(Arrays.asList(ancestorInfo.getNotifications()));
			notifList.addAll(Arrays.asList(notifications));
			notifications = (MBeanNotificationInfo[])  notifList.toArray(new MBeanNotificationInfo[notifList.size()]);
		}
		
		OpenMBeanInfoSupport mbeanInfo = 
			new OpenMBeanInfoSupport(className, 
					description, 
					attributes, 
					constructors, 
					operations,
					notifications);		
		return mbeanInfo;
	}
	
	/**
	 * The first child element of each attribute element is taken as its type, so every attribute
	 * needs at least one child element.
	 */
	private OpenMBeanAttributeInfoSupport[] parseAttributeInfo(Element element) throws OpenDataException {
		List children = element.getChildren(ATTRIBUTE_NODE);
		OpenMBeanAttributeInfoSupport[] infos = 
			new OpenMBeanAttributeInfoSupport[children.size()];
		for (int i = 0 ; i <  children.size(); i++ ) {
			Element attribute = (Element) children.get(i);
			String name = getMandatoryAttribute(attribute, ATTRIBUTE_NAME);
			String description = getMandatoryAttribute(attribute, ATTRIBUTE_DESCRIPTION);
			boolean isReadable = getMandatoryBooleanAttribute(attribute, ATTRIBUTE_ISREADABLE);
			boolean isWritable = getMandatoryBooleanAttribute(attribute, ATTRIBUTE_ISWRITABLE);
			boolean isIs = getMandatoryBooleanAttribute(attribute, ATTRIBUTE_ISIS);
			OpenType type = parseOpenTypeDefinition((Element) attribute.getChildren().get(0));
			infos[i] =  
				   new OpenMBeanAttributeInfoSupport(
						   	name,
						    description,
							type,
							isReadable,
							isWritable,
							isIs);
		}
		return infos;		
	}	
	
	/**
	 * Static because it reads no instance state; each notification must contain a
	 * notification-types element, and an empty one yields an empty type array.
	 */
	private static MBeanNotificationInfo[] parseNotificationInfo(Element element) {
		List children = element.getChildren(NOTIFICATION_NODE);
		MBeanNotificationInfo[] infos = 
			new MBeanNotificationInfo[children.size()];
		for (int i = 0 ; i <  children.size(); i++ ) {
			Element attribute = (Element) children.get(i);
			String name = getMandatoryAttribute(attribute, NOTIFICATION_NAME_ATTRIBUTE);
			String description = getMandatoryAttribute(attribute, NOTIFICATION_DESCRIPTION_ATTRIBUTE);
			Element notificationTypesNode = attribute.getChild(NOTIFICATION_NOTIFTYPES_NODE);
			List notificationTypesList = notificationTypesNode.getChildren(NOTIFICATION_NOTIFTYPE_NODE);
			String[] notificationTypes = new String[notificationTypesList.size()];
			for (int j = 0; j < notificationTypesList.size(); j++) {
				Element child = (Element) notificationTypesList.get(j);
				notificationTypes[j]= getMandatoryAttribute(child, NOTIFICATION_NOTIFTYPE_ATTRIBUTE);
			}
			infos[i] =  
				   new MBeanNotificationInfo(
						   	notificationTypes,
						   	name,
						    description);
		}
		return infos;		
	}
	
	 /**
	  * Each operation needs a params element and at least two child elements; impact is matched
	  * case-sensitively, so "INFO" gives INFO while "info" falls through to ACTION.
	  */
	 private OpenMBeanOperationInfoSupport[] parseOperationInfo(Element element) throws OpenDataException {
			List children = element.getChildren(OPERATION_DESCRIPTOR_NODE);
			OpenMBeanOperationInfoSupport[] infos = 
				new OpenMBeanOperationInfoSupport[children.size()];
			for (int i = 0 ; i <  children.size(); i++ ) {
				Element operation = (Element) children.get(i);
				String name = getMandatoryAttribute(operation, OPERATION_NAME_ATTRIBUTE);
				String description = getMandatoryAttribute(operation, OPERATION_DESCRIPTION_ATTRIBUTE);
				// The return type is the operation's second child element.
				OpenType returnType = parseOpenTypeDefinition((Element) operation.getChildren().get(1));
				String impactString = getMandatoryAttribute(operation, OPERATION_IMPACT_ATTRIBUTE);
				// Stays ACTION unless one of the three exact strings below matches.
				int impact = MBeanOperationInfo.ACTION;
				if (OPERATION_IMPACT_ACTIONINFO.equals(impactString)) {
					impact = MBeanOperationInfo.ACTION_INFO;
				} else if (OPERATION_IMPACT_INFO.equals(impactString)) {
					impact = MBeanOperationInfo.INFO;
				} else if (OPERATION_IMPACT_UNKNOWN.equals(impactString)){
					impact = MBeanOperationInfo.UNKNOWN;
				}
				
				// A params element with no param children yields an empty parameter array, which
				// the library constructor accepts.
				Element parametersElement = operation.getChild(PARAMETERS_NODE);
				OpenMBeanParameterInfoSupport[] parameters = parseParameterInfo(parametersElement);				
				infos[i] =  
					   new OpenMBeanOperationInfoSupport(
						   	name,
						    description,
							parameters,
							returnType,
							impact);
			}
			return infos;		
	}
	
	 /**
	  * Same layout as operations minus return type and impact; the params element is still
	  * required here.
	  */
	 private OpenMBeanConstructorInfoSupport[] parseConstructorInfo(Element element) throws OpenDataException {
		List children = element.getChildren(CONSTRUCTOR_NODE);
		OpenMBeanConstructorInfoSupport[] infos = 
			new OpenMBeanConstructorInfoSupport[children.size()];
		for (int i = 0 ; i <  children.size(); i++ ) {
			Element operation = (Element) children.get(i);
			String name = getMandatoryAttribute(operation, CONSTRUCTOR_NAME_ATTRIBUTE);
			String description = getMandatoryAttribute(operation, CONSTRUCTOR_DESCRIPTION_ATTRIBUTE);				
			Element parametersElement = operation.getChild(PARAMETERS_NODE);
			OpenMBeanParameterInfoSupport[] parameters = parseParameterInfo(parametersElement);				
			infos[i] =  new OpenMBeanConstructorInfoSupport(
						   	name,
						    description,		
							parameters);
					}
					return infos;		
	 }
				
	
	/**
	 * As with attributes, the first child element of each param element is its type.
	 */
	private OpenMBeanParameterInfoSupport[] parseParameterInfo(Element element) throws OpenDataException {
		List children = element.getChildren(PARAMETER_NODE);
		OpenMBeanParameterInfoSupport[] infos = 
			new OpenMBeanParameterInfoSupport[children.size()];
		for (int i = 0 ; i <  children.size(); i++ ) {
			Element operation = (Element) children.get(i);
			String name = getMandatoryAttribute(operation, PARAMETER_NAME_ATTRIBUTE);
			String description = getMandatoryAttribute(operation, PARAMETER_DESCRIPTION_ATTRIBUTE);				
			OpenType type = parseOpenTypeDefinition((Element) operation.getChildren().get(0));			

			infos[i] =  new OpenMBeanParameterInfoSupport(
						   	name,
						    description,		
							type);
			
					}
					return infos;		
		
	}

	/**
	 * Loads the class with Class.forName and creates it through its no-argument constructor, so
	 * the class needs an accessible one; a new instance is made for every custom-type element and
	 * it is never registered by name unless it sits in open-types.
	 */
	private OpenType parseCustomType(Element element) {
		String classname = getMandatoryAttribute(element, CUSTOM_TYPE_CLASSNAME_ATTRIBUTE);
		
		try {
			Class openTypeClass = Class.forName(classname);
			OpenType ot =  (OpenType) openTypeClass.newInstance(); 
			return ot;
		} catch (ClassCastException e) {
			// A class that loads and instantiates but is not an OpenType fails at the cast and
			// lands here.
			throw new RuntimeException("Class is not an open type");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("OpenType custom class not found: " + classname);
		} catch (InstantiationException e) {
			throw new RuntimeException("Unable to instantiate Class is not an open type");
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Unable to access Class is not an open type");
		}
	}

	
	/**
	 * A non-numeric dimension becomes a RuntimeException; the ArrayType constructor itself rejects
	 * a dimension below 1 with IllegalArgumentException.
	 */
	private ArrayType parseArrayType(Element element) throws OpenDataException {
		String dimensionString = getMandatoryAttribute(element, ARRAY_TYPE_DIMENSION);
		
		int dimension;
		try {
			dimension = Integer.parseInt(dimensionString);
		} catch (NumberFormatException e) {
			throw new RuntimeException("invalid int");
		}
		// Only the first child element is used as the element type, which may itself be an array,
		// composite or tabular type.
		Element openType = (Element)element.getChildren().get(0);
		if (openType == null) {
			throw new RuntimeException("Missing opentype in array type declaration");
		}
		
		return new ArrayType(dimension, parseOpenTypeDefinition(openType));
	}
	
	/**
	 * Builds three parallel arrays indexed by item position, so item i's name, description and
	 * type stay aligned; for example items x:integer and y:string give names [x, y] and types
	 * [INTEGER, STRING].
	 */
	private CompositeType parseCompositeType(Element element) throws OpenDataException {
		String name = getMandatoryAttribute(element, OPEN_TYPE_NAME);
		String description = getMandatoryAttribute(element, OPEN_TYPE_DESCRIPTION);
		List itemList = element.getChildren(COMPOSITE_TYPE_ITEM_NODE);
		if (itemList == null) {
			throw new RuntimeException("Missing itemList");
		}
		String[] itemNames = new String[itemList.size()];
		String[] itemDescriptions = new String[itemList.size()];
		OpenType[] itemTypes = new OpenType[itemList.size()];

		for (int i = 0; i < itemList.size(); i++) {
			Element item = (Element) itemList.get(i);
			itemNames[i] =  getMandatoryAttribute(item, COMPOSITE_TYPE_ITEM_NAME);
			itemDescriptions[i] = getMandatoryAttribute(item, COMPOSITE_TYPE_ITEM_DESCRIPTION);
			// Each composite-item's first child element is its type.
			Element openType = (Element)item.getChildren().get(0);
			if (openType == null) {
				throw new RuntimeException("Missing opentype");
			}
			itemTypes[i] =  parseOpenTypeDefinition(openType);
		}
		return new CompositeType(name, description, itemNames, itemDescriptions, itemTypes);
	}
	
	/**
	 * Returns the very instance stored under the name, so every reference shares one OpenType
	 * object; a name that was not registered throws.
	 */
	private OpenType parseOpenTypeRef(Element element) throws OpenDataException {
		String refName = getMandatoryAttribute(element, OPEN_TYPE_REFNAME_ATTRIBUTE);
		OpenType type = (OpenType) openTypeMap.get(refName);
		if (type == null) {
			throw new RuntimeException("No Matching ref type");
		}
		return type;
	}
	
	/**
	 * The row type is found as the composite-type child by name, not by position, and an
	 * index-names element must be present.
	 */
	private TabularType parseTabularType(Element element) throws OpenDataException {
		String name = getMandatoryAttribute(element, OPEN_TYPE_NAME);
		String description = getMandatoryAttribute(element, OPEN_TYPE_DESCRIPTION);
		Element compositeType = element.getChild(COMPOSITE_TYPE_NODE);
		if (compositeType == null) {
			throw new RuntimeException("Missing compositeType");
		}
		CompositeType type = parseCompositeType(compositeType);
		Element indexNamesNode = element.getChild(TABULAR_TYPE_INDEXNAMES);
		List indexNamesList = indexNamesNode.getChildren();
		String[] indexNames = new String[indexNamesList.size()];
		for (int i = 0; i < indexNamesList.size(); i++) {
			Element child = (Element) indexNamesList.get(i);
			indexNames[i]= getMandatoryAttribute(child, TABULAR_TYPE_INDEXNAME_ATTRIBUTE);
		}
		// The library requires every index name to be an item name of the row composite type.
		return new TabularType(name, description, type, indexNames);
		
	}
	
	/**
	 * Children are parsed in document order and registered as they go, so a reference can only
	 * name a type defined earlier in this section or inherited from the ancestor.
	 */
	private void parseOpenTypes(Element element) throws OpenDataException {
		if (element != null) {
			List children = element.getChildren();
			for (int i = 0 ; i <  children.size(); i++ ) {
				Element child = (Element) children.get(i);
				String name = child.getAttributeValue(OPEN_TYPE_NAME);
				OpenType type = parseOpenTypeDefinition(child);
				// A type without a name attribute is still parsed, and so checked, but is not
				// registered; a repeated name replaces the earlier entry.
				if (name != null) {
					openTypeMap.put(name, type);
				}
			}
		}
	}
	
	/**
	 * Simple names are checked first, then the five structured forms; any other element name
	 * throws with that name in the message.
	 */
	private OpenType parseOpenTypeDefinition(Element element) throws OpenDataException {
		OpenType type;
		if (SIMPLE_TYPES_MAP.containsKey(element.getName())) {
			type = (OpenType)SIMPLE_TYPES_MAP.get(element.getName());
		} else if (CUSTOM_TYPE_NODE.equals(element.getName())) {
			type = parseCustomType(element);
		} else if (ARRAY_TYPE_NODE.equals(element.getName())) {
			type = parseArrayType(element);
		} else if (COMPOSITE_TYPE_NODE.equals(element.getName())) {
			type = parseCompositeType(element);
		} else if (TABULAR_TYPE_NODE.equals(element.getName())) {
			type = parseTabularType(element);
		} else if(OPEN_TYPE_REF_NODE.equals(element.getName())) {
			type = parseOpenTypeRef(element);
		} else {
			throw new RuntimeException("Unknown open type: " + element.getName());
		}
		return type;
	}
	
	
	
		
		
	/**
	 * An empty value counts as missing, so an attribute written as name="" is rejected the same as
	 * an absent one.
	 */
	private static String getMandatoryAttribute(Element element, String attributeName) {
		String attribute = element.getAttributeValue(attributeName);
		if ((attribute == null) || (attribute.length() == 0)) {
			throw new IllegalArgumentException("Element [" 
					+ element.toString() 
					+ "] does not contain attribute " 
					+ attributeName);
		} else {
			return attribute;
		}		
	}
	
	/**
	 * Only the exact lowercase strings are accepted, so "TRUE" or "yes" throws rather than
	 * becoming false as Boolean.valueOf would.
	 */
	private static boolean getMandatoryBooleanAttribute(Element element, String attributeName) {
		String attribute = getMandatoryAttribute(element, attributeName);
		if ("true".equals(attribute)) {
			return true;
		} else if ("false".equals(attribute)) {
			return false;
		} else {
			throw new RuntimeException("Invalid boolean value " + attribute + " in element: " + element);
		}		
	}
	
}
