package com.melnebex.fix.dictionary;

import java.util.List;

/**
 *  IDictionaryFactory is an interface for classes which make FIX data dictionaries available.  Dictionaries can be retrieved
 *  by name or get the default dictionary, if this factory defines one.
 *  <br><br>
 *  @see IDictionary
 */
public interface IDictionaryFactory
{
	/**
	 *  Retrieves the default FIX data dictionary for this factory.
	 *  <br><br>
	 *  @return the default FIX data dictionary for this factory, or null if there is not a default dictionary.
	 *  @exception Exception if there is problem getting the default dictionary.
	 *
	 */
	public IDictionary getDictionary() throws Exception;

	/**
	 *  Retrieves the FIX data dictionary with a specific name.
	 *  <br><br>
	 *  @param name is the name of the dictionary to get.
	 *  @return the FIX data dictionary with the given name.
	 *  @exception Exception if there is problem getting the dictionary.
	 *
	 */
	public IDictionary getDictionary(String name) throws Exception;

	/**
	 *  Retrieves all the dictionaries defined for this factory.
	 *  <br><br>
	 *  @return the list of FIX data dictionaries defined for this factory.
	 *  @exception Exception if there is problem getting the dictionaries.
	 *
	 */
	public List getDictionaries() throws Exception;
}
