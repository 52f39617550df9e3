/*
 * Builds IFieldGroupInfo objects from configuration nodes and keeps them registered by name,
 * returning the registered group when a name is created again. A node with a name defines a group.
 * Each of its MessageField children becomes either a field entry, looked up by numeric tag in the
 * field factory given at construction, or a nested group entry, looked up by name in this factory.
 * A node without a name is a reference resolved through referenceID. Unresolvable references throw
 * UndefinedReferenceException, so targets must be registered before anything refers to them.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.UndefinedReferenceException;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;

public class HierarchicalConfigurationFieldGroupInfoFactory
	extends AbstractClassInstanceFactory {

	public static final String ATTRIBUTE_NAME
		= "name";
	public static final String ATTRIBUTE_REFERENCE_ID
		= "referenceID";
	public static final String ATTRIBUTE_DESCRIPTION
		= "description";
	public static final String ATTRIBUTE_REQUIRED
		= "required";
	/**
	 * MessageField elements name their target with this attribute, while a FieldGroup that only
	 * refers to another group uses referenceID.
	 */
	public static final String ATTRIBUTE_REFERENCE
		= "reference";
	public static final String ELEMENT_ALIAS
		= "Alias";
	public static final String ELEMENT_FIELD_GROUP
		= "FieldGroup";
	public static final String ELEMENT_MESSAGE_FIELD
		= "MessageField";
	public static final String ELEMENT_REQUIREMENTS
		= "Requirements";
	public static final String FIELD_GROUP_HEADER
		= "Header";
	public static final String FIELD_GROUP_TRAILER
		= "Trailer";

	/**
	 * A debug system property, combined with the logger's debug level, enables the per-item debug
	 * messages.
	 */
	private static boolean debugging
		= System.getProperty("debug") != null;

	private IClassInstanceFactory fieldFactory;

	private ILogger logger
		=
			LoggerManager.getLogger(
				HierarchicalConfigurationFieldGroupInfoFactory.class);

	public HierarchicalConfigurationFieldGroupInfoFactory(
		IClassInstanceFactory fieldFactory) {

		super(IFieldGroupInfo.class);

		if (logger.isDebugEnabled()) {
			logger.debug("<init>(" + fieldFactory + ") called");
		}

		this.fieldFactory = fieldFactory;
	}

	/**
	 * Empties this factory's registry and also the field factory it was given.
	 */
	public void clear() {
		if (logger.isDebugEnabled()) {
			logger.debug("clear() called");
		}

		super.clear();
		fieldFactory.clear();
	}

	/**
	 * Returns either an existing group, for a node without a name, or a new group that is not yet
	 * registered; create does the registering. A null referenceID and an unknown reference both
	 * throw UndefinedReferenceException, which the dictionary factory uses to defer and retry the
	 * node.
	 */
	private IFieldGroupInfo getFieldGroup(HierarchicalConfiguration hierarchicalConfiguration)
		throws UndefinedReferenceException {

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("getFieldGroup(" + hierarchicalConfiguration + ") called");
		}

		Node fieldGroupNode
			= hierarchicalConfiguration.getRoot();

		String fieldGroupName;

		try {
			fieldGroupName
				= hierarchicalConfiguration.getString("[@" + ATTRIBUTE_NAME + "]");
		}
		catch (NoSuchElementException noSuchElementException) {
			fieldGroupName = null;
		}

		if (fieldGroupName == null) {
			// this must not be a field group - it must be a
			// reference.

			String reference
				= hierarchicalConfiguration.getString(
					"[@" + ATTRIBUTE_REFERENCE_ID + "]");

			if (reference == null) {
				throw new UndefinedReferenceException(
					null,
					"Expected a reference ID.");
			}

			IFieldGroupInfo fieldGroupInfo
				= (IFieldGroupInfo) find(reference);

			if (fieldGroupInfo == null) {
				throw new UndefinedReferenceException(
					reference,
					"Unknown field group defined.");
			}

			return fieldGroupInfo;
		}

		String description;

		try {
			description
				= hierarchicalConfiguration.getString("[@" + ATTRIBUTE_DESCRIPTION + "]");
		}
		catch (NoSuchElementException noSuchElementException) {
			// ignore - it's optional.
			description = null;
		}

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("creating field group: " + fieldGroupName);
		}

		// The member list keeps document order, which is also the order in which required
		// references are later collected by the dictionary factory.
		List aliases = getAliases(fieldGroupNode);

		List messageFieldConfigurations
			= fieldGroupNode.getChildren(ELEMENT_MESSAGE_FIELD);

		int size = messageFieldConfigurations.size();

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("child count: " + size);
		}

		List messageFields = new Vector();

		for (int index = 0; index < size; index++) {
			Node messageFieldNode
				= (Node) messageFieldConfigurations.get(index);

			HierarchicalConfiguration messageFieldHierarchicalConfiguration
				= new HierarchicalConfiguration();

			messageFieldHierarchicalConfiguration.setRoot(messageFieldNode);

			IMessageFieldInfo messageFieldInfo
				= getMessageField(messageFieldHierarchicalConfiguration);

			messageFields.add(messageFieldInfo);
		}

		IFieldGroupInfo fieldGroupInfo
			= new FieldGroupInfo(
					fieldGroupName,
					description,
					messageFields,
					aliases);

		return fieldGroupInfo;
	}

	/**
	 * Chooses the entry kind by whether the reference parses as an int: "35" gives a field entry,
	 * while "Header" gives a nested group entry. A missing reference also fails parsing and takes
	 * the group route.
	 */
	private IMessageFieldInfo getMessageField(HierarchicalConfiguration hierarchicalConfiguration)
		throws UndefinedReferenceException {

		Node messageFieldNode
			= hierarchicalConfiguration.getRoot();

		String reference
			= hierarchicalConfiguration.getString("[@" + ATTRIBUTE_REFERENCE + "]");

		try {
			Integer.parseInt(reference);
		}
		catch (NumberFormatException exception) {
			return getFieldGroupMessageField(messageFieldNode, reference);
		}

		return getFieldMessageField(messageFieldNode, reference);
	}

	/**
	 * Looks up the field by tag and sets its zone from the enclosing group's name, so only a group
	 * named exactly Header or Trailer gives zone 0 or 2. The parent's name is read before the null
	 * check so that the error can name the group.
	 */
	private IMessageFieldInfo getFieldMessageField(Node messageFieldNode, String tag)
		throws UndefinedReferenceException {

		IFieldInfo fieldInfo = (IFieldInfo) fieldFactory.find(tag);

		HierarchicalConfiguration parentNode
			= new HierarchicalConfiguration();

		parentNode.setRoot(messageFieldNode.getParent());

		String name = parentNode.getString("[@" + ATTRIBUTE_NAME + "]");

		if (fieldInfo == null) {
			throw new UndefinedReferenceException(
				tag,
				"Undefined field referenced in message field definition"
					+ " in field group: " + name);
		}

		// zones: 0 = header, 1 = body, 2 = trailer
		if (FIELD_GROUP_HEADER.equals(name)) {
			fieldInfo.setZone(0);
		}
		else if (FIELD_GROUP_TRAILER.equals(name)) {
			fieldInfo.setZone(2);
		}
		else {
			fieldInfo.setZone(1);
		}

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("tag: " + tag + " field info: " + fieldInfo);
		}

		String required;
		String description;

		List requirements
			= messageFieldNode.getChildren(ELEMENT_REQUIREMENTS);

		// Only the first Requirements child is read. Without one, the entry defaults to required
		// "true". With one, the attribute value is used as is, and any value other than "true" is
		// treated as optional by the dictionary factory.
		if (requirements.size() != 0) {
			Node requirementConfig = (Node) requirements.get(0);

			HierarchicalConfiguration requirementConfiguration
				= new HierarchicalConfiguration();

			requirementConfiguration.setRoot(requirementConfig);

			required
				= requirementConfiguration.getString(
						"[@" + ATTRIBUTE_REQUIRED + "]");

			try {
				description
					= requirementConfiguration.getString(
							"[@" + ATTRIBUTE_DESCRIPTION + "]");
			}
			catch (NoSuchElementException noSuchElementException) {
				// no description - not required.
				description = null;
			}
		}
		else {
			required = "true";
			description = null;
		}

		IMessageFieldInfo messageFieldInfo
			= new MessageFieldInfo(required, description, fieldInfo);

		return messageFieldInfo;
	}

	/**
	 * Handles requirements the same way as for fields. The target group must already be registered
	 * here, either created earlier or registered as inherited by the dictionary factory, and no
	 * zone is set on groups.
	 */
	private IMessageFieldInfo getFieldGroupMessageField(
		Node messageFieldNode, String reference)
		throws UndefinedReferenceException {

		IFieldGroupInfo fieldGroupInfo = (IFieldGroupInfo) find(reference);

		HierarchicalConfiguration parentNode
			= new HierarchicalConfiguration();

		parentNode.setRoot(messageFieldNode.getParent());

		String name = parentNode.getString("[@" + ATTRIBUTE_NAME + "]");

		if (fieldGroupInfo == null) {
			throw new UndefinedReferenceException(
				reference,
				"Undefined field group referenced in message field definition"
					+ " in field group: " + name);
		}

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("field group: " + reference);
		}

		String required;
		String description;

		List requirements
			= messageFieldNode.getChildren(ELEMENT_REQUIREMENTS);

		if (requirements.size() != 0) {
			Node requirementConfig = (Node) requirements.get(0);

			HierarchicalConfiguration requirementConfiguration
				= new HierarchicalConfiguration();

			requirementConfiguration.setRoot(requirementConfig);

			required
				= requirementConfiguration.getString(
						"[@" + ATTRIBUTE_REQUIRED + "]");

			try {
				description
					= requirementConfiguration.getString(
							"[@" + ATTRIBUTE_DESCRIPTION + "]");
			}
			catch (NoSuchElementException noSuchElementException) {
				// no description - not required.
				description = null;
			}
		}
		else {
			required = "true";
			description = null;
		}

		IMessageFieldInfo messageFieldInfo
			= new MessageFieldInfo(required, description, fieldGroupInfo);

		return messageFieldInfo;
	}

	/**
	 * Builds the group and registers it under its name if that name is free. If a group with that
	 * name is already registered, the new one is discarded and the existing one returned, so the
	 * first definition wins.
	 */
	public Object create(Object configuration)
		throws Exception {

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("create(" + configuration + ") called");
		}

		if (!(configuration instanceof HierarchicalConfiguration)) {
			throw new Exception(
				"Expected a: "
					+ HierarchicalConfiguration.class.getName()
					+ " found a: "
					+ configuration.getClass().getName());
		}

		HierarchicalConfiguration hierarchicalConfiguration
			= (HierarchicalConfiguration) configuration;

		IFieldGroupInfo fieldGroupInfo = getFieldGroup(hierarchicalConfiguration);
		String fieldGroupName = fieldGroupInfo.getName();
		IFieldGroupInfo actualFieldGroupInfo = (IFieldGroupInfo) find(fieldGroupName);

		if (actualFieldGroupInfo == null) {
			register(fieldGroupName, fieldGroupInfo);

			return fieldGroupInfo;
		}
		else {
			return actualFieldGroupInfo;
		}
	}

	/**
	 * Collects the name attribute of each Alias child in document order.
	 */
	private List getAliases(Node root) {
		List nodes = root.getChildren(ELEMENT_ALIAS);

		int size = nodes.size();

		List aliases = new Vector();

		for (int index = 0; index < size; index++) {
			Node node = (Node) nodes.get(index);

			HierarchicalConfiguration hierarchicalConfiguration
				= new HierarchicalConfiguration();

			hierarchicalConfiguration.setRoot(node);

			String name
				= hierarchicalConfiguration.getString("[@" + ATTRIBUTE_NAME + "]");

			aliases.add(name);
		}

		return aliases;
	}
}
