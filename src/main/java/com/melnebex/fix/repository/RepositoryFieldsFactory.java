/*
 * Builds field definitions from hierarchical configuration nodes and keeps one instance per tag.
 * create checks that its argument is a HierarchicalConfiguration. getField then reads the Tag,
 * FieldName, Type, Desc and LenRefers children of its root node into a new Fields. The tag keys
 * the inherited registry: the first definition seen for a tag is registered and returned, and any
 * later one with the same tag is built but the registered instance is returned instead.
 */
package com.melnebex.fix.repository;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class RepositoryFieldsFactory extends AbstractClassInstanceFactory {

	public static final String ELEMENT_FIELDS = "Fields";

	public static final String ELEMENT_TAG = "Tag";
	public static final String ELEMENT_FIELD_NAME = "FieldName";
	public static final String ELEMENT_TYPE = "Type";
	public static final String ELEMENT_DESCRIPTION = "Desc";
	public static final String ELEMENT_LENREFERS = "LenRefers";

	/**
	 * Read once when the class loads: any value of the debug system property, even an empty one,
	 * turns on the per-call messages, which also need the logger's debug level.
	 */
	private static boolean debugging =
		(System.getProperty("debug") != null);
	/**
	 * Resolves this class by name on first use and caches it in the static field, so later
	 * instances skip the lookup.
	 */
	private ILogger logger =
		LoggerManager.getLogger(
			repositoryFieldsFactoryClass == null
				? repositoryFieldsFactoryClass =
					classForName("com.melnebex.fix.repository.RepositoryFieldsFactory")
				: repositoryFieldsFactoryClass);

	// Lazily cached class lookups.
	static Class repositoryFieldsFactoryClass;
	static Class iFieldsClass;
	static Class hierarchicalConfigurationClass;

	/**
	 * Hands the IFields interface to the base factory, resolving and caching it on first
	 * construction.
	 */
	public RepositoryFieldsFactory() {
		super(iFieldsClass == null
				? iFieldsClass = classForName("com.melnebex.fix.repository.IFields")
				: iFieldsClass);
		// Instance initialisers run after the super call, so logger is already set when the
		// constructor body checks it.
		if (logger.isDebugEnabled()) {
			logger.debug("<init>() called");
		}
	}

	/**
	 * Repeated input with the same tag yields the same object. A null argument fails the
	 * instanceof test, and the getClass() call in the message then throws NullPointerException.
	 */
	public Object create(Object object) throws Exception {
		if (logger.isDebugEnabled() && debugging) {
			logger.debug("create(" + object + ") called");
		}

		if (!(object instanceof HierarchicalConfiguration)) {
			throw new Exception(
				"Expected a: "
					+ (hierarchicalConfigurationClass == null
						? hierarchicalConfigurationClass = classForName("org.apache.commons.configuration.HierarchicalConfiguration")
						: hierarchicalConfigurationClass).getName()
					+ " found a: "
					+ object.getClass().getName());
		}

		IFields aFields = getField(((HierarchicalConfiguration) object).getRoot());
		String key = aFields.getTag();

		// A null result means no definition has been registered under this tag yet.
		IFields oldFields = (IFields) find(key);
		if(oldFields ==  null) {
			register(key, aFields);
			return aFields;
		} else {
			return oldFields;
		}
	}

	/**
	 * A required child that is absent makes get(0) throw IndexOutOfBoundsException. Only the first
	 * child of each name is read, so repeated elements beyond the first are ignored.
	 */
	private IFields getField(HierarchicalConfiguration.Node node) {
		// Tag, FieldName and Type are required; Desc and LenRefers are optional.
		String tag =
			(String) ((HierarchicalConfiguration.Node) node.getChildren(ELEMENT_TAG).get(0)).getValue();
		String fieldName =
			(String) ((HierarchicalConfiguration.Node) node.getChildren(ELEMENT_FIELD_NAME).get(0)).getValue();
		String type =
			(String) ((HierarchicalConfiguration.Node) node.getChildren(ELEMENT_TYPE).get(0)).getValue();
		String desc;
		List nodeList = node.getChildren(ELEMENT_DESCRIPTION);
		if(nodeList.size() == 0)
			desc = null;
		else
			desc = (String) ((HierarchicalConfiguration.Node) nodeList.get(0)).getValue();

		String lenRefers;
		nodeList = node.getChildren(ELEMENT_LENREFERS);
		if(nodeList.size() == 0)
			lenRefers = null;
		else
			lenRefers = (String) ((HierarchicalConfiguration.Node) nodeList.get(0)).getValue();

		return new Fields(tag, fieldName, type, desc, lenRefers);
	}

	// Loads a class by name, turning a missing class into an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// NoClassDefFoundError is unchecked, so the field initialisers and constructor that
			// call this need no exception handling.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
