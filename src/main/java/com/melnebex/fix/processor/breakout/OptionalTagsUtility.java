package com.melnebex.fix.processor.breakout;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.message.Message;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.StringTokenizer;

public class OptionalTagsUtility
{
	private static ILogger			logger					= LoggerManager.getLogger(OptionalTagsUtility.class);
	public static final String			OPTIONAL_TAGS_ATTR	= "optionalTagsToPersist";

	public OptionalTagsUtility()
	{
		super();
	}

	/**
	 * Copies any optional tags to persist from the original message to the log
	 * message to be logged if the optionalTagsToPersist attribute has a non-null
	 * value. If the attribute value is null then nothing is done. The attribute
	 * value is expected to be in the format: "<tag>[, <tag>]" where tag is a
	 * positive integer tag value. Spaces and commas separate the tags. Here is
	 * one example value: "37, 11, 1, 48". Bad values are logged at ERROR level
	 * and skipped.
	 * 
	 * @param sessionMgr
	 * @param origMsg
	 * @param logMsg
	 * @throws MessageException
	 *           if there is a problem operating with the messages
	 */
	public static void copyOptionalTags( ISessionManager sessionMgr, Message origMsg, Message logMsg ) throws MessageException
	{
		// A null attribute means no tags are configured, and nothing is copied.
		String optionalTags = AttributeUtility.getStringAttribute(OPTIONAL_TAGS_ATTR, sessionMgr, true, null);
		if ( optionalTags != null )
		{
			if ( logger.isDebugEnabled() )
				logger.debug("copyOptionalTags: copying tags: " + optionalTags);
			// Commas and spaces both separate, and runs of them produce no empty tokens. For
			// example "37, 11,,x, -5" gives 37, 11, x and -5: 37 and 11 are copied, x is logged as
			// a parse error and -5 is logged as not positive.
			StringTokenizer st = new StringTokenizer(optionalTags, ", ");
			while (st.hasMoreTokens())
			{
				String strTag = st.nextToken();
				try
				{
					// A bad token is logged and skipped, and the remaining tags are still
					// processed. A MessageException from either message is not caught and stops
					// the loop.
					int tagNum = Integer.parseInt(strTag);
					if ( tagNum > 0 )
					{
						String tagValue = origMsg.getStringFieldValue(tagNum);
						// Tags absent from the original message are skipped without logging.
						if ( tagValue != null )
						{
							logMsg.setField(tagNum, tagValue);
						}
					}
					else
					{
						logger.error("Tag number: " + tagNum + " must be greater than zero in " + OPTIONAL_TAGS_ATTR + " attribute: " + optionalTags);
					}
				}
				catch (NumberFormatException e)
				{
					logger.error("Error parsing tag number: " + strTag + " in " + OPTIONAL_TAGS_ATTR + " attribute: " + optionalTags);
				}
			}
		}
	}

}
