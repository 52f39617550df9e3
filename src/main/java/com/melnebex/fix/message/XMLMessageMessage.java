package com.melnebex.fix.message;

/**
 * An abstraction of a XML Message.
 */
public class XMLMessageMessage extends Message
{
	public XMLMessageMessage()
	{
		super("n");
	}

	/**
	 * Constructor for a XML Message with the required field of XMLDocument which is populated with the
	 * xmlData passed in and the XMLDocumentLength field of length of the xmlData passed in.
	 * @param xmlData
	 */
	public XMLMessageMessage(String xmlData)
	{
		this();
		// The length is the String's char count, for example 4 for "<a/>". A null xmlData throws
		// NullPointerException here.
		setField("212", xmlData.length());
		setField("213", xmlData);		
	}
}
