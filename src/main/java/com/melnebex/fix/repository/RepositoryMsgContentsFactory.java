/*
 * Builds message-content entries from hierarchical configuration nodes and keeps one instance per
 * tag text and message id pair. create checks that its argument is a HierarchicalConfiguration.
 * getMessageContents reads Indent, Position, TagText, Reqd, Description and MsgID from the root
 * node's children into a new MsgContents, and create then looks the pair up in the inherited
 * registry. The first entry for a pair is registered and returned; later entries for the same pair
 * are built and dropped, and the registered one is returned.
 */
package com.melnebex.fix.repository;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class RepositoryMsgContentsFactory extends AbstractClassInstanceFactory {

	public static final String ELEMENT_INDENT = "Indent";
	public static final String ELEMENT_POSITION = "Position";
	public static final String ELEMENT_TAG_TEXT = "TagText";
	public static final String ELEMENT_REQUIRED = "Reqd";
	public static final String ELEMENT_DESCRIPTION = "Description";
	public static final String ELEMENT_MSG_ID = "MsgID";

	/**
	 * Read once when the class loads: any value of the debug system property, even an empty one,
	 * enables the per-call messages together with the logger's debug level.
	 */
	private static boolean debugging =
		(System.getProperty("debug") != null);
	private ILogger logger =
		LoggerManager.getLogger(
			repositoryMsgContentsFactoryClass == null
				? repositoryMsgContentsFactoryClass =
					classForName("com.melnebex.fix.repository.RepositoryMsgContentsFactory")
				: repositoryMsgContentsFactoryClass);

	// Lazily cached class lookups.
	static Class repositoryMsgContentsFactoryClass;
	static Class iMsgContentsClass;
	static Class hierarchicalConfigurationClass;

	/**
	 * Hands the IMsgContents interface to the base factory, resolving and caching it on first
	 * construction.
	 */
	public RepositoryMsgContentsFactory() {
		super(iMsgContentsClass == null
				? iMsgContentsClass = classForName("com.melnebex.fix.repository.IMsgContents")
				: iMsgContentsClass);
		if (logger.isDebugEnabled()) {
			logger.debug("<init>() called");
		}
	}

	/**
	 * Every element except Description must be present, or get(0) throws
	 * IndexOutOfBoundsException. Only the first child of each name is read.
	 */
	private IMsgContents getMessageContents(HierarchicalConfiguration config) {
		HierarchicalConfiguration.Node rootNode = config.getRoot();

		String indent =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_INDENT).get(0)).getValue();
		String position =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_POSITION).get(0)).getValue();
		String tagText =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_TAG_TEXT).get(0)).getValue();
		// Only the exact value "1" marks the entry required; "0", "Y", an empty value or null all
		// give false.
		boolean reqd =
			"1".equals(((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_REQUIRED).get(0)).getValue());
		// A missing Description gives null instead of an exception.
		String description;
		if(rootNode.getChildren(ELEMENT_DESCRIPTION).size() == 0)
			description = null;
		else
			description =
				(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_DESCRIPTION).get(0)).getValue();

		String msgID =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_MSG_ID).get(0)).getValue();

		// Indent and Position must be plain decimal text such as "2" and "10". Anything else,
		// including surrounding spaces, makes parseInt throw NumberFormatException, which create
		// passes on to its caller.
		return new MsgContents(Integer.parseInt(indent), Integer.parseInt(position), tagText, reqd, description, msgID);
	}

	/**
	 * Returns the registered entry for the pair, so repeated input yields the same object. A null
	 * argument fails the instanceof test, and getClass() in the message then throws
	 * NullPointerException.
	 */
	public Object create(Object obj) throws Exception {
		if (logger.isDebugEnabled() && debugging) {
			logger.debug("create(" + obj + ") called");
		}

		if (!(obj instanceof HierarchicalConfiguration)) {
			throw new Exception(
				"Expected a: "
					+ (hierarchicalConfigurationClass == null
						? hierarchicalConfigurationClass = classForName("org.apache.commons.configuration.HierarchicalConfiguration")
						: hierarchicalConfigurationClass).getName()
					+ " found a: "
					+ obj.getClass().getName());
		}

		IMsgContents aMsgContents = getMessageContents((HierarchicalConfiguration) obj);
		String msgID = aMsgContents.getMsgID();
		// Tag text and MsgID joined by a separator: tag text "55" and MsgID "1" give key "55|1".
		String key = aMsgContents.getTagText() + "|" + msgID;

		// A null result means this tag text and MsgID pair has not been registered yet.
		IMsgContents oldMessageContents = (IMsgContents) find(key);
		if(oldMessageContents ==  null) {
			register(key, aMsgContents);
			return aMsgContents;
		} else {
			return oldMessageContents;
		}
	}

	// Loads a class by name, turning a missing class into an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// NoClassDefFoundError is unchecked, so the initialisers and constructor calling this
			// need no exception handling.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
