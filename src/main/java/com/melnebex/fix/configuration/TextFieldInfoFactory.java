package com.melnebex.fix.configuration;

import com.melnebex.fix.exception.BadDataException;
import com.melnebex.util.collection.SmallIntSet;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.List;
import java.util.Vector;

/** This class is used for reading a text-based field dictionary and returning a List of field information objects.
 * This is the dictionary format that is used by the FIX specification.
 */
public class TextFieldInfoFactory
{

	// SignatureLength, Signature, CheckSum
	private static SmallIntSet trailerFields = new SmallIntSet(
		new int[] {93, 89, 10} );

	/**
	 * A tag is checked against this set before the trailer set in getTagZone. A tag listed in both
	 * would therefore count as header.
	 */
	private static SmallIntSet headerFields = new SmallIntSet(
		new int[] {8, 9, 35, 49, 56, 115, 128, 90, 91, 34, 50, 142,
			57, 143, 116, 144, 129, 145, 43, 97, 52, 122, 212, 213, 347, 369, 370, 627, 628, 629, 630 });


	private ILogger logger = LoggerManager.getLogger(TextFieldInfoFactory.class);

	private InputStream stream;

	/** Creates a new instance of TextFieldInfoFactory 
	 * @param stream Stream from which the dictionary is read.
	 */
	public TextFieldInfoFactory(InputStream stream)
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("<init>("+stream+") called");
		}

		this.stream = stream;
	}

	/** Creates a List of field information objects for the dictionary stream.
	 * @return A List of field information objects.
	 */
	public List createFieldInfos() throws Exception
	{
		if(logger.isDebugEnabled())
		{
			logger.debug("createFieldInfoList() called");
		}

		DataTypeMap dataTypeMap = new DataTypeMap();
		
		List fieldList = new Vector();
		// The stream is not closed here, so the caller keeps ownership of it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream));
		StreamTokenizer tokenizer = new StreamTokenizer(reader);

		// Each entry is three tokens: a numeric tag, a field name and a data type name. A
		// non-numeric first token raises error 102.
		while(tokenizer.nextToken() != StreamTokenizer.TT_EOF)
		{
			if(tokenizer.ttype != StreamTokenizer.TT_NUMBER)
			{
				throw new BadDataException(102,"Bad tag number ("+tokenizer.sval+") in line "+tokenizer.lineno());
			}

			// StreamTokenizer parses numbers as double, so a fractional tag is truncated here.
			int tag = (int)tokenizer.nval;
			String tagString = Integer.toString(tag);
			// An encoded field links to the tag just before it. For example, 349 links to 348.
			String linkedTagString = Integer.toString(tag-1);

			if(tokenizer.nextToken() == StreamTokenizer.TT_EOF)
			{
				throw new BadDataException(105,"End of file: expecting field name of tag "+tagString);
			}

			String name = tokenizer.sval;

			if(tokenizer.nextToken() == StreamTokenizer.TT_EOF)
			{
				throw new BadDataException(106,"End of file: expecting data type of tag "+tagString);
			}

			// A field counts as encoded only when its type is 2 and its name starts with
			// "Encoded".
			int dataType = dataTypeMap.getDataType(tokenizer.sval);

			// This works only because no one else has a field with a name that starts with "Encoded".
			boolean isEncoded = (dataType == 2) && name.startsWith("Encoded");

			int zone = getTagZone(tag);

			FieldInfo fieldInfo = new FieldInfo(tagString,name,dataType,isEncoded?linkedTagString:null, zone);

			// Fields keep the order in which they appear in the file.
			fieldList.add(fieldInfo);

			if(logger.isDebugEnabled())
			{
				logger.debug("Added field: "+fieldInfo);
			}
		}

		return(fieldList);
	}
	
	/** Returns 0 for header fields, 2 for trailer fields and 1 for body fields. */
	private int getTagZone(int tag)
	{
		// Every branch below overwrites this initial value.
		int zone = 0;
		
		if (headerFields.contains(tag))
		{
			zone = 0;
		}
		else if(trailerFields.contains(tag))
		{
			zone = 2;
		}
		else
		{
			zone = 1;
		}
		
		return zone;
	}

}
