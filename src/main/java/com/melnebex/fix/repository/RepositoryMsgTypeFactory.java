/*
 * Builds message-type definitions from hierarchical configuration nodes and keeps one instance per
 * message id. create checks that its argument is a HierarchicalConfiguration. getMsgType then
 * reads MsgType, MessageName, ComponentType, Category, MsgID and Section from the root node's
 * children into a new MsgType. The MsgID keys the inherited registry: the first definition for a
 * MsgID is registered and returned, and any later one with the same MsgID yields the registered
 * instance, even if its other values differ.
 */
package com.melnebex.fix.repository;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class RepositoryMsgTypeFactory extends AbstractClassInstanceFactory {

	public static final String ELEMENT_MSG_TYPE = "MsgType";
	public static final String ELEMENT_MESSAGE_NAME = "MessageName";
	public static final String ELEMENT_COMPONENT_TYPE = "ComponentType";
	public static final String ELEMENT_CATEGORY = "Category";
	public static final String ELEMENT_MSG_ID = "MsgID";
	public static final String ELEMENT_SECTION = "Section";

	public static final String CATEGORY_SESSION = "Session";

	/**
	 * Read once when the class loads: any value of the debug system property enables the per-call
	 * messages, alongside the logger's debug level.
	 */
	private static boolean debugging =
		(System.getProperty("debug") != null);
	private ILogger logger =
		LoggerManager.getLogger(
			repositoryMsgTypeFactoryClass == null
				? repositoryMsgTypeFactoryClass =
					classForName("com.melnebex.fix.repository.RepositoryMsgTypeFactory")
				: repositoryMsgTypeFactoryClass);

	// Lazily cached class lookups.
	static Class repositoryMsgTypeFactoryClass;
	static Class iMsgTypeClass;
	static Class hierarchicalConfigurationClass;

	/**
	 * Hands the IMsgType interface to the base factory, resolving and caching it on first
	 * construction.
	 */
	public RepositoryMsgTypeFactory() {
		super(iMsgTypeClass == null
				? iMsgTypeClass = classForName("com.melnebex.fix.repository.IMsgType")
				: iMsgTypeClass);
		if (logger.isDebugEnabled()) {
			logger.debug("<init>() called");
		}
	}

	/**
	 * All six elements are required; any one absent makes get(0) throw IndexOutOfBoundsException
	 * before a MsgType is built. Each value is cast to String, so a node holding another type
	 * fails with ClassCastException.
	 */
	private IMsgType getMsgType(HierarchicalConfiguration config)
		throws Exception {

		if (logger.isDebugEnabled() && debugging) {
			logger.debug("getMsgType(" + config + ") called");
		}

		HierarchicalConfiguration.Node rootNode = config.getRoot();

		String thisMsgType =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_MSG_TYPE).get(0)).getValue();
		String thisMsgName =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_MESSAGE_NAME).get(0)).getValue();
		String component =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_COMPONENT_TYPE).get(0)).getValue();
		String category =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_CATEGORY).get(0)).getValue();
		String msgid =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_MSG_ID).get(0)).getValue();

		String section =
			(String) ((HierarchicalConfiguration.Node) rootNode.getChildren(ELEMENT_SECTION).get(0)).getValue();

		// This message is written only when both the logger's debug level and the debug system
		// property are on.
		if (logger.isDebugEnabled() && debugging) {
			logger.debug(
				"processing message type: "
					+ thisMsgType
					+ " name: "
					+ thisMsgName);
		}

		// Values pass through unparsed, so Category keeps its text as read, for example "Session".
		return new com.melnebex.fix.repository.MsgType(thisMsgType, thisMsgName, component, category, msgid, section);

	}

	/**
	 * Returns the registered definition for the MsgID, so repeated input yields the same object. A
	 * null argument fails the instanceof test, and getClass() in the message then throws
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

		IMsgType aMsgType = getMsgType((HierarchicalConfiguration) obj);
		// MsgID alone is the key. Two definitions with MsgID "1" but different MsgType values
		// resolve to the same registered entry, the first one read.
		String key = aMsgType.getMsgID();
		IMsgType oldMsgType = (IMsgType) find(key);
		if(oldMsgType ==  null) {
			register(key, aMsgType);
			return aMsgType;
		} else {
			return oldMsgType;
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
