package com.melnebex.fix.dictionary;

/**
 *  IDictionary is an interface which defines a general FIX data dictionary.
 *  <br><br>
 *  @see IDictionaryFactory
 */
public interface IDictionary
{
	/**
	 *  Retrieves the name of the dictionary.
	 *  <br><br>
	 *  @return the name of the dictionary, or null if it is not defined.
	 */
	public String         getName();

	/**
	 *  Retrieves the description of the dictionary.
	 *  <br><br>
	 *  @return the description of the dictionary, or null if it is not defined.
	 */
	public String         getDescription();

	/**
	 *  Retrieves the FIX field definitions.
	 *  <br><br>
	 *  @return the FIX field definitions, or null if it is not defined.
	 */
	public IFieldInfos    getFieldInfos();

	/**
	 *  Retrieves the FIX message definitions.
	 *  <br><br>
	 *  @return the FIX message definitions, or null if it is not defined.
	 */
	public IMessageInfos  getMessageInfos();

	/**
	 *  Retrieves the definitions of groups which can be contained in FIX messages.
	 *  <br><br>
	 *  @return the definitions of groups which can be contained in FIX messages, or null if it is not defined.
	 */
	public IFieldGroupInfos getFieldGroupInfos();

}
