/*
 * Builds an IDictionary from a hierarchical configuration and caches it by its name attribute, so
 * a later create for the same name returns the first result. Child Dictionary elements must name
 * dictionaries this factory already built. Their fields, field groups and messages are merged in
 * document order, and then local Field, FieldGroup and Message children are added on top. Fields
 * are registered in the field factory before groups are built, because the group factory resolves
 * numeric references through it. Groups are registered before messages are rebuilt from Header, a
 * per-message body group and Trailer. The three helper factories hold state only during one create
 * call and are cleared before it returns.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IMessageComponent;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.IMessageInfo;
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
import org.apache.commons.configuration.XMLConfiguration;

public class HierarchicalConfigurationDictionaryFactory
	extends AbstractClassInstanceFactory {

	public static final String ATTRIBUTE_APPLICATION
		= "application";
	public static final String ATTRIBUTE_DATA_TYPE
		= "type";
	public static final String ATTRIBUTE_DESCRIPTION
		= "description";
	public static final String ATTRIBUTE_ENCODED_LENGTH_TAG
		= "encodedLengthReferenceID";
	public static final String ATTRIBUTE_NAME
		= "name";
	public static final String ATTRIBUTE_REQUIRED
		= "required";
	public static final String ATTRIBUTE_TAG
		= "tag";
	public static final String ATTRIBUTE_TYPE
		= "type";
	public static final String ATTRIBUTE_REFERENCE_ID
		= "referenceID";
	public static final String ELEMENT_ALIAS
		= "Alias";
	public static final String ELEMENT_DEPRECATION
		= "Deprecation";
	public static final String ELEMENT_DICTIONARY
		= "Dictionary";
	public static final String ELEMENT_DICTIONARY_COFNIGURATION
		= "DictionaryConfig";
	public static final String ELEMENT_FIELD
		= "Field";
	public static final String ELEMENT_FIELD_GROUP
		= "FieldGroup";
	public static final String ELEMENT_MESSAGE
		= "Message";
	public static final String ELEMENT_MESSAGE_FIELD
		= "MessageField";
	public static final String ELEMENT_REQUIREMENTS
		= "Requirements";
	public static final String ELEMENT_VALUE
		= "Value";
	public static final String FIELD_GROUP_BODY
		= "Body";

	/**
	 * Set when the JVM has a debug system property with any value. Per-item debug messages need
	 * both this flag and the logger's debug level, while summary messages need only the latter.
	 */
	private static boolean debugging
		= System.getProperty("debug") != null;

	/**
	 * Registries that hold only the current dictionary's entries during create. They are emptied
	 * at its end, so entries from one dictionary do not carry into the next call.
	 */
	private IClassInstanceFactory fieldFactory;
    private IClassInstanceFactory fieldGroupFactory;
	private IClassInstanceFactory messageFactory;

	private ILogger logger
		=
			LoggerManager
				.getLogger(HierarchicalConfigurationDictionaryFactory.class);

	public HierarchicalConfigurationDictionaryFactory()
		throws Exception {

		super(IDictionary.class);

		if (logger.isDebugEnabled()) {
			logger.debug("<init>() called");
		}

		// Builds the chain: the group factory resolves field tags through fieldFactory, and the
		// message factory receives the group factory. Each level can therefore look up names
		// registered one level below it.
		this.fieldFactory = new HierarchicalConfigurationFieldInfoFactory();
		this.fieldGroupFactory
			= new HierarchicalConfigurationFieldGroupInfoFactory(fieldFactory);
		this.messageFactory
			= new HierarchicalConfigurationMessageInfoFactory(fieldGroupFactory);
	}

	/**
	 * Decides the application flag for a rebuilt message. A MessageInfo keeps its own flag. For
	 * any other implementation, the seven MsgType strings below mark a non-application message,
	 * and every other value counts as application, including null, because equals on a literal
	 * with null is false.
	 */
	private boolean isApplicationMessage(IMessageInfo messageInfo) {
		if (messageInfo instanceof MessageInfo) {
			return ((MessageInfo) messageInfo).isApplication();
		}
		else {
			String type = messageInfo.getMsgType();

			if ("2".equals(type)
						||
					"A".equals(type)
						||
					"5".equals(type)
						||
					"4".equals(type)
						||
					"0".equals(type)
						||
					"1".equals(type)
						||
					"3".equals(type)) {

				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Appends the reference of every required member of a group, depth first in declaration order.
	 * Only a required value of exactly "true" counts, so "TRUE" or null is treated as optional. A
	 * required nested group is flattened into the same list. An optional group is skipped with all
	 * of its members, even those it marks required.
	 */
	private void addRequiredFields(
		IFieldGroupInfo info, List messageFields) {

		List fields = info.getMessageFields();

		int size = fields.size();

		for (int index = 0; index < size; index++) {
			IMessageFieldInfo messageFieldInfo
				= (IMessageFieldInfo) fields.get(index);

			IMessageComponent messageComponent
				= messageFieldInfo.getData();

			if ("true".equals(messageFieldInfo.getRequired())) {
				if (messageComponent instanceof IFieldGroupInfo) {
					addRequiredFields((IFieldGroupInfo) messageComponent, messageFields);
				}
				else {
					messageFields.add(messageComponent.getReference());
				}
			}
		}
	}

	/**
	 * Returns the cached dictionary when its name was already built, ignoring the rest of the
	 * configuration; otherwise it builds, registers and returns a new one. It throws for a
	 * non-hierarchical argument, for an include without a resolvable referenceID, and for an entry
	 * whose references still fail after one retry.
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

		Node root = hierarchicalConfiguration.getRoot();

		String dictionaryName
			= hierarchicalConfiguration.getString(
					"[@" + ATTRIBUTE_NAME + "]");

		if (logger.isDebugEnabled()) {
			logger.debug("found dictionary: " + dictionaryName);
		}

		IDictionary dictionaryInfo = (IDictionary) find(dictionaryName);

		if (dictionaryInfo != null) {
			return dictionaryInfo;
		}

		String dictionaryDescription;

		try {
			dictionaryDescription
				= hierarchicalConfiguration.getString(
						"[@" + ATTRIBUTE_DESCRIPTION + "]");
		}
		catch (NoSuchElementException noSuchElementException) {
			// ignore - no description.
			dictionaryDescription = null;
		}

		List fields = new Vector();
		List fieldGroups = new Vector();
		List messages = new Vector();

		List included
			= root.getChildren(ELEMENT_DICTIONARY);

		int includedSize = included.size();

		if (logger.isDebugEnabled()) {
			logger.debug(
				"found "
					+ includedSize
					+ " included dictionaries for: "
					+ dictionaryName);
		}

		// Each include is wrapped in its own configuration so its attributes can be read by key.
		// The included dictionary must have been created by an earlier call on this factory, and
		// includes are merged in document order.
		for (int index = 0; index < includedSize; index++) {
			Node node = (Node) included.get(index);

			HierarchicalConfiguration includedConfiguration
				= new XMLConfiguration();

			includedConfiguration.setRoot(node);

			try {
				String dictionaryReference
					= includedConfiguration.getString(
							"[@" + ATTRIBUTE_REFERENCE_ID + "]");

				IDictionary includedDictionary
					= (IDictionary) find(dictionaryReference);

				if (includedDictionary == null) {
					throw new UndefinedReferenceException(
						dictionaryReference,
						"Unknown dictionary reference found while processing dictionary: "
							+ dictionaryName);
				}

				List includedFields
					= includedDictionary.getFieldInfos().getFieldInfosAsList();

				// Calling removeAll before addAll drops any entry equal to an included one. A
				// later include therefore replaces an earlier include's equal entry, and that
				// entry moves to the end of the list. The same step is repeated for groups and
				// messages.
				fields.removeAll(includedFields);
				fields.addAll(includedFields);

				List includedFieldGroups
					=
						includedDictionary
							.getFieldGroupInfos()
							.getFieldGroupInfosAsList();

				fieldGroups.removeAll(includedFieldGroups);
				fieldGroups.addAll(includedFieldGroups);

				List includedMessages
					=
						includedDictionary
							.getMessageInfos().getMessageInfosAsList();

				messages.removeAll(includedMessages);
				messages.addAll(includedMessages);
			}
			catch (NoSuchElementException noSuchElementException) {
				throw new Exception(
					"Expected attribute: " + ATTRIBUTE_REFERENCE_ID);
			}
		}

		// Local fields are merged last with the same remove-then-append step, so they override
		// inherited ones. Every merged field is then registered by tag so that field groups can
		// resolve it.
		List currentFields = getFields(root, fields);

		fields.removeAll(currentFields);
		fields.addAll(currentFields);

		int size = fields.size();

		for (int index = 0; index < size; index++) {
			IFieldInfo field = (IFieldInfo) fields.get(index);

			fieldFactory.register(field.getTag(), field);
		}

		// Groups are built only after the registration loop above, since a MessageField with a
		// numeric reference is looked up in fieldFactory. The merged groups are then registered by
		// name for the message rebuild below.
		List currentFieldGroups = getFieldGroups(root, fieldGroups);

		fieldGroups.removeAll(currentFieldGroups);
		fieldGroups.addAll(currentFieldGroups);

		size = fieldGroups.size();

		for (int index = 0; index < size; index++) {
			IFieldGroupInfo fieldGroupInfo
				= (IFieldGroupInfo) fieldGroups.get(index);

			fieldGroupFactory.register(fieldGroupInfo.getName(), fieldGroupInfo);
		}

		// Each inherited message is rebuilt against this dictionary's groups, so a locally
		// redefined Header, Trailer or body group takes effect for inherited messages. Entries
		// named "Common fields" are not rebuilt and stay as inherited.
		List actualMessages = new Vector();
		
		size = messages.size();
		
		for (int index = 0; index < size; index++) {
			IMessageInfo messageInfo = (IMessageInfo) messages.get(index);
			
			String name = messageInfo.getMsgName();
			
			if ("Common fields".equals(name)) {
				continue;
			}

			// The body group is found by message name plus "Body"; for example, a message named
			// Order uses the group OrderBody.
			String fieldGroupName = name + FIELD_GROUP_BODY;

			IFieldGroupInfo header
				= (IFieldGroupInfo) fieldGroupFactory.find("Header");

			IFieldGroupInfo body
				= (IFieldGroupInfo) fieldGroupFactory.find(fieldGroupName);

			IFieldGroupInfo trailer
				= (IFieldGroupInfo) fieldGroupFactory.find("Trailer");

			List fieldGroupInfos = new Vector();

			fieldGroupInfos.add(header);
			fieldGroupInfos.add(body);
			fieldGroupInfos.add(trailer);

			boolean application = isApplicationMessage(messageInfo);

			List requiredFields = new Vector();
			
			// Only the body's members feed the required-field list; requirements inside Header and
			// Trailer are not collected here.
			addRequiredFields(body, requiredFields);
			
			String[] requiredFieldArray
				= new String[requiredFields.size()];
			
			requiredFields.toArray(requiredFieldArray);
			
			MessageInfo actualMessageInfo
				= new MessageInfo(
						messageInfo.getMsgType(),
						messageInfo.getMsgName(),
						requiredFieldArray,
						fieldGroupInfos,
						messageInfo.getDescription(),
						application,
						messageInfo.getAliases());

			actualMessages.add(actualMessageInfo);
		}

		// Messages defined in this configuration come from the message factory, which sees the
		// groups registered above, and are appended after the rebuilt ones. Merged entries equal
		// to any new message are then dropped and the new messages appended.
		actualMessages.addAll(getMessages(root));

		messages.removeAll(actualMessages);
		messages.addAll(actualMessages);

		MessageInfos messageInfos = new MessageInfos(messages);
		FieldInfos fieldInfos = new FieldInfos(fields);
		FieldGroupInfos fieldGroupInfos = new FieldGroupInfos(fieldGroups);

		dictionaryInfo
			= new Dictionary(
					dictionaryName,
					dictionaryDescription,
					fieldInfos,
					fieldGroupInfos,
					messageInfos);

		// Registering under the name makes later creates return this instance and lets later
		// dictionaries include it by referenceID.
		register(dictionaryName, dictionaryInfo);

		// Clearing the group factory also clears fieldFactory; the next create re-registers what
		// it needs from its own includes.
		fieldFactory.clear();
		fieldGroupFactory.clear();
		messageFactory.clear();

		return dictionaryInfo;
	}

	/**
	 * Creates each Field child in two passes. A child whose creation throws
	 * UndefinedReferenceException is deferred. After inherited fields are registered, deferred
	 * children are retried once in document order, and a second failure propagates out of create.
	 * Only fields defined here are returned, not the inherited ones.
	 */
	private List getFields(Node root, List inheritedFields)
		throws Exception {

		List fields = root.getChildren(ELEMENT_FIELD);

		int size = fields.size();

		if (logger.isDebugEnabled()) {
			logger.debug("# fields found: " + size);
		}

		List createdFields = new Vector();
		List failedToCreate = new Vector();

		for (int index = 0; index < size; index++) {
			Node fieldConfiguration = (Node) fields.get(index);

			HierarchicalConfiguration fieldHierarchicalConfiguration
				= new XMLConfiguration();

			fieldHierarchicalConfiguration.setRoot(fieldConfiguration);

			try {
				IFieldInfo fieldInfo
					= (IFieldInfo)
						fieldFactory.create(fieldHierarchicalConfiguration);

				if (logger.isDebugEnabled() && debugging) {
					logger.debug("created field: " + fieldInfo);
				}

				createdFields.add(fieldInfo);
			}
			catch (UndefinedReferenceException undefinedReferenceException) {
				failedToCreate.add(fieldHierarchicalConfiguration);
			}
		}

		// Inherited fields that no local field redefines are registered now, so the second pass
		// can resolve references to them.
		for (int index = 0; index < inheritedFields.size(); index++) {
			IFieldInfo field = (IFieldInfo) inheritedFields.get(index);

			if (fieldFactory.find(field.getTag()) == null) {
				fieldFactory.register(field.getTag(), field);
			}
		}

		int c = failedToCreate.size();

		for (int index = 0; index < c; index++) {
			HierarchicalConfiguration hierarchicalConfiguration
				= (HierarchicalConfiguration) failedToCreate.get(index);

			IFieldInfo fieldInfo
				= (IFieldInfo) fieldFactory.create(hierarchicalConfiguration);

			if (logger.isDebugEnabled() && debugging) {
				logger.debug("created field: " + fieldInfo);
			}

			createdFields.add(fieldInfo);
		}

		return createdFields;
	}

	/**
	 * Creates each Message child once, in document order, with no retry pass, so any failure
	 * propagates to create.
	 */
	private List getMessages(Node root)
		throws Exception {

		List messages
			= root.getChildren(ELEMENT_MESSAGE);

		int size = messages.size();

		List messageInfos = new Vector();

		for (int index = 0; index < size; index++) {
			Node messageConfiguration = (Node) messages.get(index);

			HierarchicalConfiguration hierarchicalConfiguration
				= new XMLConfiguration();

			hierarchicalConfiguration.setRoot(messageConfiguration);

			IMessageInfo messageInfo
				= (IMessageInfo)
					messageFactory.create(hierarchicalConfiguration);

			messageInfos.add(messageInfo);
		}

		return messageInfos;
	}

	/**
	 * Works like getFields, but for FieldGroup children keyed by name. The group factory registers
	 * each group it creates, so a group that refers to one defined later fails the first pass and
	 * can succeed on the retry. A retried group can only use groups that exist by the time it is
	 * retried.
	 */
	private List getFieldGroups(Node root, List inheritedFieldGroups)
		throws Exception {

		List fieldGroups
			= root.getChildren(ELEMENT_FIELD_GROUP);

		int size = fieldGroups.size();

		List fieldGroupInfos = new Vector();
		List failedToCreate = new Vector();

		for (int index = 0; index < size; index++) {
			Node fieldGroupConfiguration = (Node) fieldGroups.get(index);

			HierarchicalConfiguration hierarchicalConfiguration
				= new XMLConfiguration();

			hierarchicalConfiguration.setRoot(fieldGroupConfiguration);

			try {
				IFieldGroupInfo fieldGroupInfo
					= (IFieldGroupInfo) fieldGroupFactory.create(
							hierarchicalConfiguration);

				fieldGroupInfos.add(fieldGroupInfo);
			}
			catch (UndefinedReferenceException undefinedReferenceException) {
				failedToCreate.add(hierarchicalConfiguration);
			}
		}

		// Inherited groups that no local group redefines are registered now, so the retry pass
		// can resolve references to them.
		for (int index = 0; index < inheritedFieldGroups.size(); index++) {
			IFieldGroupInfo fieldGroupInfo = (IFieldGroupInfo) inheritedFieldGroups.get(index);

			if (fieldGroupFactory.find(fieldGroupInfo.getName()) == null) {
				fieldGroupFactory.register(fieldGroupInfo.getName(), fieldGroupInfo);
			}
		}

		int c = failedToCreate.size();

		for (int index = 0; index < c; index++) {
			HierarchicalConfiguration hierarchicalConfiguration
				= (HierarchicalConfiguration) failedToCreate.get(index);

			IFieldGroupInfo fieldGroupInfo
				= (IFieldGroupInfo) fieldGroupFactory.create(
						hierarchicalConfiguration);

			fieldGroupInfos.add(fieldGroupInfo);
		}

		return fieldGroupInfos;
	}
}
