/*
 * Holds message definitions in two indexes: the inherited Hashtable maps message type to
 * definition, and a separate map sends each message name and alias to the same definition. Every
 * instance starts with a "Common fields" entry under the empty type that lists eight field tags.
 * addMessageInfo is the single path that fills both indexes, so a later definition replaces an
 * earlier one under any shared type, name or alias. getInstance builds one shared instance on
 * first use and copies in the message definitions of the dictionary from DictionaryFactory.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageInfos extends Hashtable implements IMessageInfos {

	// Singleton
	private static MessageInfos instance;

	private ILogger logger = LoggerManager.getLogger(MessageInfos.class);

	/**
	 * Index by name and alias. The index by type is the Hashtable itself.
	 */
	private Map messageNameMap = new HashMap();

	public MessageInfos() {
		super();
		initializeCommonFields();
	}

	public MessageInfos(Collection messageInfos) {
		super();
		initializeCommonFields();
		addAll(messageInfos);
	}

	/**
	 * Add a collection of message infos to this IMessageInfos
	 * @param messageInfos Collection of IMessageInfos
	 */
	public void addAll(Collection messageInfos) {
		if (messageInfos != null) {
			for (Iterator i = messageInfos.iterator(); i.hasNext();) {
				// Each element must be an IMessageInfo, or the cast throws part way through and
				// the earlier elements stay added.
				IMessageInfo messageInfo = (IMessageInfo) i.next();
				addMessageInfo(messageInfo);
			}
		} else {
			logger.warn("addAll(): Given collection was null");
		}
	}

	private void initializeSingleInstance() {
		initializeCommonFields();
		try {
			IMessageInfos msgInfos = DictionaryFactory.getInstance().getDictionary().getMessageInfos();

			for (Iterator i = msgInfos.getMessageInfosAsList().iterator(); i.hasNext();) {
				IMessageInfo mi = (IMessageInfo) i.next();
				addMessageInfo(mi);
			}
		} catch (Exception ex) {
			logger.error("Error creating message definitions.", ex);
		}
	}

	/**
	 * Add the common base fields.
	 */
	private void initializeCommonFields() {
		String[] commonFields = new String[] { "8", "9", "35", "49", "56", "34", "52", "10" };
		MessageInfo m = new MessageInfo("", "Common fields", commonFields);
		addMessageInfo(m);
	}

	public static synchronized MessageInfos getInstance() {
		if (instance == null) {
			MessageInfos created = new MessageInfos();
			created.initializeSingleInstance();
			// The instance is assigned only after it has been filled, so getInstance never hands
			// out a half-populated table.
			instance = created;
		}
		return instance;
	}

	public String typeFromName(String name) {
		boolean found = false;
		MessageInfo current = null;
		// This is a linear scan of the type index that stops at the first entry whose name
		// matches. Hashtable order is unspecified, so if two types share a name, either type may
		// be returned. It returns null when nothing matches.
		for (Enumeration e = elements(); e.hasMoreElements() && !found;) {
			current = (MessageInfo) e.nextElement();
			found = current.getMsgName().equals(name);
		}

		if (found)
			return current.getMsgType();

		return null;
	}

	public IMessageInfo getMessageInfoByName(String msgName) {
		return (IMessageInfo) messageNameMap.get(msgName);
	}

	public void addMessageInfo(IMessageInfo messageInfo) {
		String key = messageInfo.getMsgType();
		IMessageInfo messageInfoOld = (IMessageInfo) put(key, messageInfo);
		// Replacement is silent unless debug logging is on. The old entry is dropped from the type
		// index.
		if (messageInfoOld != null && logger.isDebugEnabled()) {
			logger.debug("Overriding original message definition for message type: " + key + " original message: " + messageInfoOld + " new message: " + messageInfo);
		}

		key = messageInfo.getMsgName();
		messageInfoOld = (IMessageInfo) messageNameMap.put(key, messageInfo);

		if (messageInfoOld != null && logger.isDebugEnabled()) {
			logger.debug("Overriding original message definition for message name: " + key + " original message: " + messageInfoOld + " new message: " + messageInfo);
		}

		// add aliases if needed
		List aliases = messageInfo.getAliases();

		// A null alias list counts as empty. Each alias maps to this definition and replaces any
		// earlier holder of that alias.
		int current = aliases == null ? 0 : aliases.size();
		for (int i = 0; i < current; i++) {
			String alias = (String) aliases.get(i);
			messageInfoOld = (IMessageInfo) messageNameMap.put(alias, messageInfo);
			if (messageInfoOld != null && logger.isDebugEnabled()) {
				logger.debug("Overriding original message definition for message alias: " + alias + " original message: " + messageInfoOld + " new message: "
						+ messageInfo);
			}
		}
	}

	public IMessageInfo getMessageInfoByType(String msgType) {
		return (IMessageInfo) get(msgType);
	}

	public List getMessageInfosAsList() {
		// A fresh list is built on each call, so callers may change it without touching the table.
		List list = new ArrayList();
		for (Enumeration e = elements(); e.hasMoreElements();)
			list.add(e.nextElement());

		return list;
	}
}
