package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IDictionaryFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * A class that will load the repositories that are defined from a Repository.  Each directory below this directory
 * defines a set of FIX repository files and should match a specific FIX version.
 */
public class RepositoryDictionariesFactory implements IDictionaryFactory {
	public static final String ELEMENT_DICTIONARY = "Dictionary";
	
	private ILogger logger = LoggerManager.getLogger(RepositoryDictionariesFactory.class);
	
	private IClassInstanceFactory dictionaryFactory;
	private List dictionaryList;
	
	/**
	 * Returns a <code>RepositoryDictionariesFactory</code>.
	 * @param repositoryDirectory          {@link String} containing the directory under which all repositories reside that
	 * define FIX versions.
	 */
	public RepositoryDictionariesFactory(String repositoryDirectory) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("<init>(" + repositoryDirectory + ") called");
		// Must be assigned before createDictionaries runs, which uses it to build each dictionary;
		// getDictionary later looks names up in this same factory's registry.
		dictionaryFactory = new RepositoryDictionaryFactory();
		// Create a dictionary for each repository directory below the given directory
		this.dictionaryList = createDictionaries(repositoryDirectory);
	}
	/* (non-Javadoc)
	 * @see com.melnebex.fix.dictionary.IDictionaryFactory#getDictionaries()
	 */
	public List getDictionaries() {
		if (logger.isDebugEnabled())
			logger.debug("getDictionaries() called");
		// Returns the field itself, so a caller's changes to the list change what later callers
		// see.
		return dictionaryList;
	}
	/* (non-Javadoc)
	 * @see com.melnebex.fix.dictionary.IDictionaryFactory#getDictionary()
	 */
	public IDictionary getDictionary() throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("getDictionary() called");
		// Fails with "Unknown dictionary" unless a subdirectory named FIX.4.1 was loaded.
		return getDictionary("FIX.4.1");
	}
	/* (non-Javadoc)
	 * @see com.melnebex.fix.dictionary.IDictionaryFactory#getDictionary(java.lang.String)
	 */
	public IDictionary getDictionary(String name) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("getDictionary(" + name + ") called");
		IDictionary dictionary = (IDictionary) dictionaryFactory.find(name);
		if (dictionary == null) 
			throw new Exception("Unknown dictionary: " + name);	
		return dictionary;
	}
	private List createDictionaries(String repositoryDirectory) throws Exception {
		File   dictDir   = new File(repositoryDirectory);
		File[] files     = dictDir.listFiles();
		List /*IDictionary*/ list = new Vector();
		int i;
		// listFiles gives null for a missing or unreadable path; this counts as empty, so the
		// constructor then yields an empty list instead of failing.
		int n = (files == null) ? 0 : files.length;
		File file;
		IDictionary dictionary;
		for (i = 0; i < n; i++) {
			file = files[i];
			// Plain files in the repository directory are ignored.
			if (file.isDirectory()) {
				try {
					dictionary = (IDictionary) dictionaryFactory.create(file);
					list.add(dictionary);
					if (logger.isDebugEnabled())
						logger.debug("adding dictionary: " + dictionary);
				} catch (Exception e) {
					// A directory that fails to load is logged and skipped, so the list can hold
					// fewer entries than there are subdirectories.
					logger.error("Error creating dictionary for: " + file, e);
				}
			}
		}
		return list;
	}
}
