/*
 * Builds one FIX dictionary from a single repository directory by reading five XML files (MsgType,
 * MsgContents, Enums, Fields, Components) into a Repository, then deriving field, field-group and
 * message infos from it. The directory's last path segment becomes the dictionary name, which is
 * both the key passed to find and register and the dictionary's name. create is the only public
 * entry point. It consults find first and reads files only when that returns null. The five
 * private loaders share one pattern: parse a file, then hand each matching top-level element to
 * its own per-element factory.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldGroupInfos;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.repository.IComponents;
import com.melnebex.fix.repository.IEnums;
import com.melnebex.fix.repository.IFields;
import com.melnebex.fix.repository.IMsgContents;
import com.melnebex.fix.repository.IMsgType;
import com.melnebex.fix.repository.Repository;
import com.melnebex.fix.repository.RepositoryComponentsFactory;
import com.melnebex.fix.repository.RepositoryEnumsFactory;
import com.melnebex.fix.repository.RepositoryFieldsFactory;
import com.melnebex.fix.repository.RepositoryMsgContentsFactory;
import com.melnebex.fix.repository.RepositoryMsgTypeFactory;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Create a {@link IDictionary} from a directory.  If the directory contains all the necessary
 * files to build a dictionary from a FIX repository then they will be read and a dictionary built for
 * that directory.
 */
public class RepositoryDictionaryFactory extends AbstractClassInstanceFactory {
	
	public static final String ELEMENT_DATAROOT = "dataroot";
	public static final String ELEMENT_ENUMS = "Enums"; 
	public static final String ELEMENT_MSG_TYPE = "MsgType"; 
	public static final String ELEMENT_MSG_CONTENTS = "MsgContents"; 
	public static final String ELEMENT_FIELDS = "Fields"; 
	public static final String ELEMENT_COMPONENTS = "Components"; 
	
	public static final String FILE_NAME_ENUMS      = "Enums.xml";
	public static final String FILE_NAME_COMPONENTS = "Components.xml";
	public static final String FILE_NAME_FIELDS     = "Fields.xml";
	public static final String FILE_NAME_MESSAGE_CONTENTS = "MsgContents.xml";
	public static final String FILE_NAME_MESSAGE_TYPE = "MsgType.xml";
	
	/**
	 * Taken from the platform property so it matches what getAbsolutePath produces; it is used
	 * both to join file names onto the directory and to cut the directory name out of the path.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Read once at class load; only when a "debug" system property is set, whatever its value, are
	 * the noisier per-call and per-field messages logged, and then only if the logger also has
	 * debug enabled.
	 */
	private static boolean debugging = (System.getProperty("debug") != null);

	private ILogger logger = LoggerManager.getLogger(RepositoryDictionaryFactory.class);
	
	public RepositoryDictionaryFactory() throws Exception {
		super(IDictionary.class);	
		if (logger.isDebugEnabled())
			logger.debug("<init>() called");
	}
	/* (non-Javadoc)
	 * @see com.melnebex.util.collection.AbstractClassInstanceFactory#create(java.lang.Object)
	 */
	public Object create(Object o)  throws Exception {
		if (logger.isDebugEnabled() && debugging)
			logger.debug("create(" + o + ") called");
		// Only File arguments are accepted; anything else fails at once rather than with a
		// ClassCastException further down.
		if (!(o instanceof File))
			throw new Exception("Expected a: " + File.class.getName() + " found a: " + o.getClass().getName());
		File directory = (File) o;
		// Get the name of the directory
		String name     = directory.getAbsolutePath();
		// Keeps the text after the last separator, e.g. "/data/repository/FIX.4.2" with "/" gives
		// lastIndexOf 16, plus length 1, so substring(17) is "FIX.4.2".
		name            = name.substring(name.lastIndexOf(FILE_SEPARATOR) + FILE_SEPARATOR.length());
		if (logger.isDebugEnabled())
			logger.debug("Creating dictionary for: " + name);
		// get the dictionary from the parent class first
		IDictionary dictionary = (IDictionary) find(name);
		// not found, create a dictionary for this repository
		if (dictionary == null) {
			// Enum files
			String enumFileName      = directory.getAbsolutePath() + FILE_SEPARATOR + FILE_NAME_ENUMS;
			// Component file
			String compFileName      = directory.getAbsolutePath() + FILE_SEPARATOR + FILE_NAME_COMPONENTS;
			// Fields file
			String fieldFileName     = directory.getAbsolutePath() + FILE_SEPARATOR + FILE_NAME_FIELDS;
			// Message Contents file
			String msgContentFileName = directory.getAbsolutePath() + FILE_SEPARATOR + FILE_NAME_MESSAGE_CONTENTS;
			// Message Type file
			String msgTypeFileName = directory.getAbsolutePath() + FILE_SEPARATOR + FILE_NAME_MESSAGE_TYPE;
			
			// All five files must be present and parse, because each loader constructs an
			// XMLConfiguration that throws when its file cannot be loaded. The first failure
			// aborts create, so nothing is registered for that directory.
			List msgTypes  = createMsgTypes(msgTypeFileName);
			List msgContents = createMsgContents(msgContentFileName);
			List enums     = createEnums(enumFileName);
			List fields    = createFields(fieldFileName);
			List components = createComponents(compFileName);
			// The repository is assembled before any info factory runs, because each of the three
			// factories below takes the whole repository as its input.
			Repository repository = new Repository(name, msgTypes, msgContents, enums, fields, components);
			if (logger.isDebugEnabled())
				logger.debug("loaded repository: " + repository);
			IFieldInfos fieldInfos = (IFieldInfos) new RepositoryFieldInfosFactory().create(repository);
			IFieldGroupInfos fieldGroupInfos = (IFieldGroupInfos) new RepositoryFieldGroupInfosFactory().create(repository);
			IMessageInfos messageInfos       = (IMessageInfos) new RepositoryMessageInfosFactory().create(repository);
			// The description is the name plus " Repository", e.g. "FIX.4.2 Repository".
			dictionary = new Dictionary(name, name + " Repository", fieldInfos, fieldGroupInfos, messageInfos);
			// Registering under the same name that find was asked for lets a later create for a
			// directory with the same last segment take the find branch instead of reparsing.
			register(name, dictionary);
		}
		return dictionary;
	}
	private List /*IEnums*/ createEnums(String fileName) throws Exception {
		HierarchicalConfiguration config = new XMLConfiguration(fileName);
		// Only direct children of the document root named "Enums" are taken; a file with none
		// yields an empty list, not an error.
		List nodes                       = config.getRoot().getChildren(ELEMENT_ENUMS);
		int i;
		int n = nodes.size();
		HierarchicalConfiguration.Node node;
		IEnums enums;
		List /*IEnums*/ list = new Vector();
		HierarchicalConfiguration hc;
		for (i = 0; i < n; i++) {
			node = (HierarchicalConfiguration.Node) nodes.get(i);
			// Each element is wrapped as the root of its own empty configuration, so the
			// per-element factory sees one record, not the whole file.
			hc   = new XMLConfiguration();
			hc.setRoot(node);
			enums   = (IEnums) new RepositoryEnumsFactory().create(hc);
			list.add(enums);
		}
		return list;
	}
	private List /*IComponents*/ createComponents(String fileName) throws Exception {
		HierarchicalConfiguration config = new XMLConfiguration(fileName);
		List nodes                       = config.getRoot().getChildren(ELEMENT_COMPONENTS);
		int i;
		int n = nodes.size();
		HierarchicalConfiguration.Node node;
		IComponents components;
		List /*IComponents*/ list = new Vector();
		HierarchicalConfiguration hc;
		for (i = 0; i < n; i++) {
			node = (HierarchicalConfiguration.Node) nodes.get(i);
			hc   = new XMLConfiguration();
			hc.setRoot(node);
			components   = (IComponents) new RepositoryComponentsFactory().create(hc);
			list.add(components);
		}
		return list;
	}
	private List /*IFields*/ createFields(String fileName) throws Exception {
		HierarchicalConfiguration config = new XMLConfiguration(fileName);
		// Same parse-and-wrap pattern as createEnums. A fresh RepositoryFieldsFactory is made for
		// every element, so no state is carried from one field to the next.
		List nodes                       = config.getRoot().getChildren(ELEMENT_FIELDS);
		int i;
		int n = nodes.size();
		HierarchicalConfiguration.Node node;
		IFields fields;
		List /*IFields*/ list = new Vector();
		HierarchicalConfiguration hc;
		for (i = 0; i < n; i++) {
			node = (HierarchicalConfiguration.Node) nodes.get(i);
			hc   = new XMLConfiguration();
			hc.setRoot(node);
			fields   = (IFields) new RepositoryFieldsFactory().create(hc);
			if (logger.isDebugEnabled() && debugging)
				logger.debug("created field: " + fields);
			list.add(fields);
		
		}
		return list;
	}
	private List /*IMsgContents*/ createMsgContents(String fileName) throws Exception {
		HierarchicalConfiguration config = new XMLConfiguration(fileName);
		List nodes                       = config.getRoot().getChildren(ELEMENT_MSG_CONTENTS);
		int i;
		int n = nodes.size();
		HierarchicalConfiguration.Node node;
		IMsgContents msgContents;
		List /*IMsgContents*/ list = new Vector();
		HierarchicalConfiguration hc;
		for (i = 0; i < n; i++) {
			node = (HierarchicalConfiguration.Node) nodes.get(i);
			hc   = new XMLConfiguration();
			hc.setRoot(node);
			msgContents   = (IMsgContents) new RepositoryMsgContentsFactory().create(hc);
			list.add(msgContents);
		}
		return list;
	}
	private List /*IMsgType*/ createMsgTypes(String fileName)  throws Exception  {
		HierarchicalConfiguration config = new XMLConfiguration(fileName);
		List nodes                       = config.getRoot().getChildren(ELEMENT_MSG_TYPE);
		int i;
		int n = nodes.size();
		HierarchicalConfiguration.Node node;
		IMsgType msgType;
		List /*IMsgType*/ list = new Vector();
		HierarchicalConfiguration hc;
		for (i = 0; i < n; i++) {
			node = (HierarchicalConfiguration.Node) nodes.get(i);
			hc   = new XMLConfiguration();
			hc.setRoot(node);
			msgType   = (IMsgType) new RepositoryMsgTypeFactory().create(hc);
			list.add(msgType);
		}
		return list;
	}}
