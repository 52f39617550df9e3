package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.UndefinedReferenceException;
import com.melnebex.fix.repository.IMsgContents;
import com.melnebex.fix.repository.IMsgType;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.Vector;

/**
 * Factory class for creating an IFieldGroupInfo object from data in the Repository
 */
public class RepositoryBodyFieldGroupInfoFactory extends AbstractClassInstanceFactory {

	/**
	 * For log entries
	 */
	private ILogger logger = LoggerManager.getLogger(RepositoryBodyFieldGroupInfoFactory.class);

	/**
	 * Construct a new RepositoryBodyFieldGroupInfoFactory object with a repository
	 * @param repos The Repository to read from 
	 * @param fieldGroupInfoFactory The FieldGroupInfoFactory to read the IFieldGroupInfo from
	 */
	public RepositoryBodyFieldGroupInfoFactory(IRepository repos, IClassInstanceFactory fieldGroupInfoFactory) throws Exception {
		// The factory produces IFieldGroupInfo instances. The class is loaded once and cached in a
		// static field.
		super(fieldGroupInfoClass == null ? (fieldGroupInfoClass = loadClass("com.melnebex.fix.dictionary.IFieldGroupInfo")) : fieldGroupInfoClass);
		if (logger.isDebugEnabled()) {
			logger.debug("<init>() called");
		}
		repository = repos;
		this.fieldGroupInfoFactory = fieldGroupInfoFactory;
		// Field definitions are read from the repository once, at construction.
		fieldInfos = (IFieldInfos) new RepositoryFieldInfosFactory().create(repos);
	}

	/**
	 * Create a MessageFieldInfo object from an IMsgContents
	 * @param contents Contents from the Repository
	 * @return IMessageFieldInfo The MessageFieldInfo
	 * @throws UndefinedReferenceException If we can't find the tag in the fields
	 */
	private IMessageFieldInfo createMessageFieldInfo(IMsgContents contents) throws UndefinedReferenceException {
		
		String required = contents.getRequired() ? "true" : "false";
		String description = contents.getDescription();
		IMessageFieldInfo mfi = null;

		String tagText = contents.getTagText();

		IFieldInfo fieldInfo = fieldInfos.getFieldInfo(tagText);
		// A tag with no field definition, or one named "?", is treated as a field group reference.
		// It is looked up in this factory first, then in fieldGroupInfoFactory.
		if (fieldInfo == null || "?".equals(fieldInfo.getName())) {
			IFieldGroupInfo container = (IFieldGroupInfo) find(tagText);
			if (container == null) {
				container = (IFieldGroupInfo) fieldGroupInfoFactory.find(tagText);
			}
			if (container == null) {
				throw new UndefinedReferenceException(tagText, "Undefined field group referenced in message field definition in field group: " + contents.getTagText());
			}
			mfi = new MessageFieldInfo(required, description, container);
		}
		else {
			mfi = new MessageFieldInfo(required, description, fieldInfo);
		}

		return mfi;
		
	}

	/**
	 * Create a FieldGroupInfo object from an IMsgType
	 * @param mt Input message type from the repository
	 * @return IFieldGroupInfo The IFieldGroupInfo
	 */
	private IFieldGroupInfo getFieldGroup(IMsgType mt) throws Exception {
		
		String msgId = mt.getMsgID();
		// Every call scans the repository's whole contents list, so the cost grows with the total
		// number of entries.
		List contentsList = repository.getMsgContents();
		int numItems = contentsList.size();
		List fieldElements = new Vector();
		
		for (int i = 0; i < numItems; i++) {
			
			IMsgContents contents = (IMsgContents) contentsList.get(i);
			String contentsMsgId = contents.getMsgID();
			String tagText = contents.getTagText();
			
			// Header and trailer groups are left out, so the result holds body fields only.
			if (!FIELD_GROUP_HEADER.equals(tagText) && !FIELD_GROUP_TRAILER.equals(tagText)) {

				// Fields keep the order of the repository list.
				if (msgId.equals(contentsMsgId)) {
					IMessageFieldInfo mfi = createMessageFieldInfo(contents);
					fieldElements.add(mfi);
				}

			}
			
		}

		// The group name is the compressed form of the message name plus "Body". The description
		// appends " fields" to it.
		String constructed = mt.getMessageName() + "Body";
		String compressedTag = descriptionCompressor.getCompressedString(constructed);
		String description = compressedTag + " fields";
		IFieldGroupInfo fgi = new FieldGroupInfo(compressedTag, description, fieldElements, null);

		return fgi;
		
	}

	/**
	 * Create the FieldGroupInfo object from an IMsgType
	 * @param source The IMsgType to build the IFieldGroupInfo from
	 * @return Object as an IFieldGroupInfo
	 */
	public Object create(Object source) throws Exception {
		
		// Debug output needs both debug logging and the "debug" system property.
		if (logger.isDebugEnabled() && debugging) {
			logger.debug("create(" + source + ") called");
		}

		if (!(source instanceof IMsgType)) {
			throw new Exception("Expected a: " + (msgTypeClass == null ? (msgTypeClass = loadClass("com.melnebex.fix.repository.IMsgType")) : msgTypeClass).getName() + " found a: " + source.getClass().getName());
		}
		
		IFieldGroupInfo fieldGroupInfo = getFieldGroup((IMsgType) source);
		String name = fieldGroupInfo.getName();
		// The first group registered under a name wins. Later calls with the same name return it
		// and discard the group just built.
		IFieldGroupInfo existingGroupInfo = (IFieldGroupInfo) find(name);
		if (existingGroupInfo == null) {
			register(name, fieldGroupInfo);
			return fieldGroupInfo;
		}

		return existingGroupInfo;
		
	}

	/**
	 * Loads a class, rethrowing a ClassNotFoundException as a NoClassDefFoundError.
	 * @param name String of the class to find
	 * @return Class to load
	 * @see java.lang.Class
	 * @see java.lang.ClassNotFoundException
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Tag text of the standard header field group
	 */
	public static final String FIELD_GROUP_HEADER = "StandardHeader";
	
	/**
	 * Tag text of the standard trailer field group
	 */
	public static final String FIELD_GROUP_TRAILER = "StandardTrailer";
	
	/**
	 * Cached class, loaded on first use.
	 */
	static Class fieldGroupInfoClass;
	
	/**
	 * Cached class, loaded on first use.
	 */
	static Class msgTypeClass;

	private IClassInstanceFactory fieldGroupInfoFactory;

	private IFieldInfos fieldInfos;

	private IRepository repository;

	private DescriptionCompressor descriptionCompressor = new DescriptionCompressor();

	/**
	 * Read once, when the class is loaded.
	 */
	private static boolean debugging = System.getProperty("debug") != null;

}
