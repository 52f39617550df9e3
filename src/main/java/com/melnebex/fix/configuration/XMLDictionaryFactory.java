package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IDictionaryFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/** This class is used for reading an XML-based dictionary and returning a List of dictionary objects.
 */
public class XMLDictionaryFactory implements IDictionaryFactory
{
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ELEMENT_DICTIONARY = "Dictionary";


	private IClassInstanceFactory dictionaryFactory;
	/**
	 * Holds every dictionary name found in the file. A null value means that dictionary has not
	 * been built yet.
	 */
	private Map dictionaryMap;
	private ILogger logger;
	private String fileName;

	/** Creates a new instance of XMLDictionaryFactory
	 * @param fileName Name of the dictionary file
	 * @throws Exception If there's a problem creating the XML dictionary factory
	 */
	public XMLDictionaryFactory(String fileName) throws Exception
	{
		this.dictionaryMap = new HashMap();
		this.logger = LoggerManager.getLogger(XMLDictionaryFactory.class);

		if(logger.isDebugEnabled())
		{
			logger.debug("<init>("+fileName+") called");
		}

		this.dictionaryFactory = new HierarchicalConfigurationDictionaryFactory();
		this.fileName = fileName;

		// The file is parsed here only for names. Each createDictionary call parses the whole file
		// again.
		createDictionaryKeys(fileName);
	}

	
	/** Creates a List of dictionary objects for the specified dictionary file.
	 * @return A List of dictionary objects.
	 * @throws Exception If there's a problem creating the dictionaries.
	 */
	public List getDictionaries() throws Exception
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("getDictionaries() called");
		}

		// Create any dictionaries that haven't been created yet. Note
		// dictionaries could also be created using getDictionary(String).
		Iterator iter = dictionaryMap.keySet().iterator();

		// Replacing the value of an existing key is not a structural change to the HashMap, so
		// this loop does not get a ConcurrentModificationException.
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			IDictionary value = (IDictionary)dictionaryMap.get(key);

			if(value == null)
			{
				dictionaryMap.put(key,createDictionary(key));
			}
		}

		// Return a copy of the values of the dictionary map.
		return(new ArrayList(dictionaryMap.values()));
	}
	
	/** Returns the dictionary named "default".
	 * @return A dictionary object.
	 * @throws Exception If there's a problem creating the dictionary.
	 * @see #getDictionary(String)
	 */
	public IDictionary getDictionary() throws Exception
	{
		return(getDictionary("default"));
	}
	
	/** Returns a dictionary object for the specified dictionary name.
	 * @param dictionaryName Name of the dictionary whose object is to be created.
	 * @return A dictionary object.
	 * @throws Exception If there's a problem creating the dictionary.
	 * @see #getDictionary()
	 */
	public IDictionary getDictionary(String dictionaryName) throws Exception
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("getDictionary("+dictionaryName+") called");
		}

		// For a name not in the file, createDictionary throws "Unable to create dictionary" before
		// the null check below is reached.
		IDictionary dictionary = (IDictionary)dictionaryMap.get(dictionaryName);

		if(dictionary == null)
		{
			// We haven't created this dictionary yet. Create it now.
			dictionary = createDictionary(dictionaryName);

			if(dictionary == null)
			{
				throw new Exception("Unknown dictionary: "+dictionaryName);
			}

			dictionaryMap.put(dictionaryName,dictionary);
		}

		return(dictionary);
	}
	
	private IDictionary createDictionary(String dictionaryName) throws Exception
	{
		// Go through the Dictionary sections looking for one with the specified name.
		XMLConfiguration root = new XMLConfiguration(fileName);
		Iterator elements = root.getRoot().getChildren(ELEMENT_DICTIONARY).iterator();
		

		while (elements.hasNext())
		{
			HierarchicalConfiguration.Node dictionaryConfiguration = (HierarchicalConfiguration.Node)elements.next();
			// Wraps the element node as its own root so its attributes can be read with
			// configuration keys.
			XMLConfiguration xmlConfig = new XMLConfiguration();
			xmlConfig.setRoot(dictionaryConfiguration);		
			// "[@name]" reads the name attribute of this Dictionary element.
			String attrValue = xmlConfig.getString("[@"+ATTRIBUTE_NAME+"]");

			// When several Dictionary elements share a name, the first one in the file is used.
			if(dictionaryName.equals(attrValue))
			{
				return((IDictionary)dictionaryFactory.create(xmlConfig));
			}
		}

		throw new Exception("Unable to create dictionary: "+dictionaryName);
	}

	/**
	 * Add all the dictionary keys to the dictionaryMap (value set to null)
	 */ 
	private void createDictionaryKeys(String fileName) throws Exception
	{
		XMLConfiguration root = new XMLConfiguration(fileName);
		Iterator elements = root.getRoot().getChildren(ELEMENT_DICTIONARY).iterator();
		
		while (elements.hasNext())
		{
			HierarchicalConfiguration.Node dictionaryConfiguration = (HierarchicalConfiguration.Node)elements.next();
			XMLConfiguration xmlConfig = new XMLConfiguration();
			xmlConfig.setRoot(dictionaryConfiguration);		
			String attrValue = xmlConfig.getString("[@"+ATTRIBUTE_NAME+"]");
			// Duplicate names collapse into a single key. Each key starts null and is built on
			// first use.
			dictionaryMap.put(attrValue, null);
		}
	}
}
