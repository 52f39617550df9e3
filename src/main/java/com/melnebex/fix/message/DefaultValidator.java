/*
 * Checks that a message carries the fields its dictionary marks as required: first the list under
 * the empty type key, then the list for the message's own type read from tag 35. The first missing
 * tag ends the check with a MessageException coded 613. A message whose type is not in the
 * dictionary is checked only against the common list.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.configuration.DictionaryFactory;
import com.melnebex.fix.configuration.MessageInfo;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

public class DefaultValidator implements IValidator
{

	private static ILogger logger = LoggerManager.getLogger(DefaultValidator.class);

	public DefaultValidator()
	{
	}

	public void validate(Message msg) throws MessageException
	{
		IMessageInfos msgInfos = null;
		try
		{
			msgInfos = DictionaryFactory.getInstance().getDictionary().getMessageInfos();
		}
		catch (Exception e)
		{
			logger.error("validate(Message): Could not retrieve the default dictionary.", e);
			// A dictionary failure is logged and then stops the whole JVM instead of throwing to
			// the caller.
			System.exit(1);
		}
		// fields required by every message (header/trailer)
		MessageInfo msgInfo = (MessageInfo) msgInfos.getMessageInfoByType("");
		String[] required = msgInfo.getRequiredFields();
		checkForFields(msg, required);
		String msgType = msg.getStringFieldValue("35");
		if (msgType == null)
			throw new MessageException(613,
					"Missing message type field");
		msgInfo = (MessageInfo) msgInfos.getMessageInfoByType(msgType);
		if (msgInfo != null)
		{
			required = msgInfo.getRequiredFields();
			if (required != null)
				checkForFields(msg, required);
		}
	}

	/**
	 * Looks up each tag by its string in the message's fields and throws on the first one absent,
	 * so later tags in the array are never checked.
	 */
	private void checkForFields(Message msg, String[] fields) throws MessageException
	{
		MessageFields msgFields = msg.getFieldObjects();
		for (int i = 0; i < fields.length; i++)
		{
			String field = fields[i];
			if (msgFields.indexOf(field) < 0)
				throw new MessageException(613,
						"Missing required field: " + field);
		}
	}
}
