/*
 * Turns one repository component into a field group, or returns one already registered under the
 * same name. getFieldGroup selects every MsgContents row whose MsgID equals the component's
 * MessageID. createMessageFieldInfo resolves each row's tag text first against the field infos
 * built in the constructor, and otherwise against groups registered earlier through this factory.
 * A component that refers to another group therefore needs that group created first, or an
 * UndefinedReferenceException is thrown.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.UndefinedReferenceException;
import com.melnebex.fix.repository.IComponents;
import com.melnebex.fix.repository.IMsgContents;
import com.melnebex.fix.repository.IRepository;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.Vector;

/**
 * Creates {@link IFieldGroupInfo}s from the components of a repository.
 */
public class RepositoryFieldGroupInfoFactory extends AbstractClassInstanceFactory {
	
	private static boolean debugging = (System.getProperty("debug") != null);

	private ILogger logger = LoggerManager.getLogger(RepositoryFieldGroupInfoFactory.class);

	private IRepository repository;
	private IFieldInfos fieldInfos;
	private DescriptionCompressor descriptionCompressor = new DescriptionCompressor();
	
	/**
	 * Returns a <code>RepositoryFieldGroupInfoFactory</code>.
	 */
	public RepositoryFieldGroupInfoFactory(IRepository repository) throws Exception {
		super(IFieldGroupInfo.class);
		if (logger.isDebugEnabled())
			logger.debug("<init>() called");
		this.repository = repository;
		// Field infos are built once per factory from the same repository, so every tag-text
		// lookup in createMessageFieldInfo resolves against this repository's fields.
		fieldInfos      = (IFieldInfos) new RepositoryFieldInfosFactory().create(repository);
	}
	private IMessageFieldInfo createMessageFieldInfo(IMsgContents msgContents) throws UndefinedReferenceException {
		// determine if the field is required
		String required = (msgContents.getRequired()) ? "true" : "false";
		// get the description
		String description = msgContents.getDescription();
		// get the tagText
		String tagText = msgContents.getTagText();
		// look up the field info
		IFieldInfo fieldInfo = fieldInfos.getFieldInfo(tagText);
		IMessageFieldInfo mfi = null;
		// A missing field info, or one whose name is "?", is not treated as a plain field. The tag
		// text is instead taken as the name of a field group.
		if ( (fieldInfo == null) || ("?".equals(fieldInfo.getName())) ) {
			// look up the field group
			IFieldGroupInfo fieldGroupInfo = (IFieldGroupInfo) find(tagText);
			if (fieldGroupInfo == null)
				throw new UndefinedReferenceException(tagText, "Undefined field group " +
													  "referenced in message field definition in field group: " +
													  msgContents);
			mfi = new MessageFieldInfo(required, description, fieldGroupInfo);
		} else
			mfi = new MessageFieldInfo(required, description, fieldInfo);
		return mfi;
	}
	private IFieldGroupInfo getFieldGroup(IComponents components) throws Exception {
		String messageID = components.getMessageID();
		List /*IMsgContents*/ msgContents = repository.getMsgContents();
		int i;
		int n = msgContents.size();
		IMsgContents mc;
		List /*IMessageFieldInfo*/ list = new Vector();
		for (i = 0; i < n; i++) {
			mc = (IMsgContents) msgContents.get(i);
			// Rows keep their order in the repository's MsgContents list, so the group's members
			// follow file order.
			if (messageID.equals(mc.getMsgID()))
				list.add(createMessageFieldInfo(mc));
		}
		String name = descriptionCompressor.getCompressedString(components.getName());
		// Category and type are joined with one space, e.g. category "Common" and type "Block"
		// give "Common Block".
		String type = components.getCategory() + " " + components.getType();
		IFieldGroupInfo fi = new FieldGroupInfo(name, type, list, null);
		return fi;
	}
	/* (non-Javadoc)
	 * @see com.melnebex.util.collection.AbstractClassInstanceFactory#create(java.lang.Object)
	 */
	public Object create(Object o) throws Exception {
		if (logger.isDebugEnabled() && debugging)
			logger.debug("create(" + o + ") called");
		if (!(o instanceof IComponents))
			throw new Exception("Expected a: " + IComponents.class.getName() + " found a: " + o.getClass().getName());
		IComponents components = (IComponents) o;
		// The group is built before the name check, so even when a group of this name already
		// exists, its rows are still scanned and may throw for an unresolved reference.
		IFieldGroupInfo fieldGroupInfo = getFieldGroup(components);
		String name = fieldGroupInfo.getName();
		// check the parent first
		IFieldGroupInfo fi = (IFieldGroupInfo) find(name);
		if (fi == null) {
			register(name, fieldGroupInfo);
			return fieldGroupInfo;
		}
		return fi;
	}
}
