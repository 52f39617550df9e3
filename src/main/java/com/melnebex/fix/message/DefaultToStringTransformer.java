/*
 * Renders one Message as a String in one of four layouts chosen by the integer format: 1 joins
 * every field's raw bytes, 2 lists name=value pairs, 3 builds a readable line per message type,
 * and any other value gives only the sequence number and message name. The format comes from the
 * constructor or from setAttributes, and toObject(Message) reads it on each call. The default
 * constructor leaves it at 0, which selects the summary layout. For format 3, getPrettyString
 * picks a helper by message type and appends that helper's text after the summary line. All other
 * conversions in the interface throw UnsupportedOperationException.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.configuration.DictionaryFactory;
import com.melnebex.fix.configuration.FieldInfo;
import com.melnebex.fix.configuration.FieldInfos;
import com.melnebex.fix.configuration.MessageInfo;
import com.melnebex.fix.configuration.ValueInfo;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Transforms a single message to a string.
 */
public class DefaultToStringTransformer implements ITransformer
{

	/**
	 * Dictionary entry for tag 150, loaded once when the class initialises and shared by all
	 * instances; its value names turn codes such as those passed to getPrettyFillString and
	 * getPrettyExecAckString into readable words.
	 */
	private static FieldInfo execTypeInfo = FieldInfos.getInstance().getFieldInfo("150");
	/**
	 * Chooses the layout in toObject; only 1, 2 and 3 have their own cases, and every other value
	 * falls through to the summary.
	 */
	private int format;
	private static final String UNSUPPORTED = "Only supports single Message to String";
	private static ILogger logger = LoggerManager.getLogger(DefaultToStringTransformer.class);

	public DefaultToStringTransformer()
	{
	}

	public DefaultToStringTransformer(int format)
	{
		this.format = format;
	}

	public int getFormat()
	{
		return format;
	}

	/**
	 * Returns the dictionary name for the field's value when one is defined, otherwise the raw
	 * string value; a null field or a MessageException gives null, which the callers'
	 * StringBuffer.append writes as the text null.
	 */
	private String getPrettyField(Field field)
	{
		String result = null;
		try
		{
			if (field != null)
			{
				ValueInfo value = field.getValueInfo();
				if (value == null)
				{
					result = field.getStringFieldValue();
				}
				else
				{
					result = value.getName();
				}
			}
		}
		catch (MessageException me)
		{
		}
		return result;
	}

	/**
	 * Joins tag 45, the named value of tag 380 when present, and tag 58, separated by spaces; like
	 * the other helpers, any exception ends the text early with the exception's own string
	 * appended, so one bad field never stops the line from being built.
	 */
	private String getPrettyBusinessMessageRejectString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(msg.getStringFieldValue(45));
			sb.append(' ');
			Field field = msg.getField(380);
			if (field != null)
			{
				sb.append(getPrettyField(field));
				sb.append(' ');
			}
			sb.append(msg.getStringFieldValue(58));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Named value of tag 127, then the trade layout from getPrettyTradeString.
	 */
	private String getPrettyDKString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(getPrettyField(msg.getField(127)));
			sb.append(' ');
			sb.append(getPrettyTradeString(msg));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Names the code through the tag 150 dictionary, falling back to the raw code when the
	 * dictionary has no entry, then appends the order layout.
	 */
	private String getPrettyExecAckString(String execAck, Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			ValueInfo vi = execTypeInfo.getValueInfo(execAck);
			if (vi == null)
			{
				sb.append(execAck);
			}
			else
			{
				sb.append(vi.getName());
			}
			sb.append(' ');
			sb.append(getPrettyOrderString(msg));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Same naming step as getPrettyExecAckString, but followed by the trade layout instead of the
	 * order layout.
	 */
	private String getPrettyFillString(String fill, Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			ValueInfo vi = execTypeInfo.getValueInfo(fill);
			if (vi == null)
			{
				sb.append(fill);
			}
			else
			{
				sb.append(vi.getName());
			}
			sb.append(' ');
			sb.append(getPrettyTradeString(msg));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Shows tag 112 only when present; when it is absent the result is empty, so the caller's line
	 * ends with a trailing space.
	 */
	private String getPrettyHeartbeatString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			String res = msg.getStringFieldValue(112);
			if (res != null)
			{
				sb.append(res);
			}
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Named values of tags 28, 54 and 27, then the raw tag 55, each separated by one space.
	 */
	private String getPrettyIOIString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(getPrettyField(msg.getField(28)));
			sb.append(' ');
			sb.append(getPrettyField(msg.getField(54)));
			sb.append(' ');
			sb.append(getPrettyField(msg.getField(27)));
			sb.append(' ');
			sb.append(msg.getStringFieldValue(55));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Shows tag 58 only when present, otherwise an empty string.
	 */
	private String getPrettyLogoutString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			String res = msg.getStringFieldValue(58);
			if (res != null)
			{
				sb.append(res);
			}
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * The fixed word OrderAck stands in front of the order layout.
	 */
	private String getPrettyOrderAckString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append("OrderAck");
			sb.append(' ');
			sb.append(getPrettyOrderString(msg));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	private String getPrettyOrderCancelString(Message msg)
	{
		return getPrettyOrderString(msg);
	}

	/**
	 * Named value of tag 102, then tag 58 only when present.
	 */
	private String getPrettyOrderCancelRejectString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(getPrettyField(msg.getField(102)));
			sb.append(' ');
			String res = msg.getStringFieldValue(58);
			if (res != null)
			{
				sb.append(res);
			}
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Always names the code 8 through the tag 150 dictionary, then adds the named tag 103 and the
	 * tag 58 text only when each is present, each followed by a space, and ends with the order
	 * layout.
	 */
	private String getPrettyOrderRejectString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			String execAck = "8";
			ValueInfo vi = execTypeInfo.getValueInfo(execAck);
			if (vi == null)
			{
				sb.append(execAck);
			}
			else
			{
				sb.append(vi.getName());
			}
			sb.append(' ');
			Field field = msg.getField(103);
			if (field != null)
			{
				sb.append(getPrettyField(field));
				sb.append(' ');
			}
			String res = msg.getStringFieldValue(58);
			if (res != null)
			{
				sb.append(res);
				sb.append(' ');
			}
			sb.append(getPrettyOrderString(msg));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	private String getPrettyOrderReplaceString(Message msg)
	{
		return getPrettyOrderString(msg);
	}

	/**
	 * Order layout: named tag 54, then tag 38 or tag 152, then tag 55, then tag 44 or the named
	 * tag 40, all separated by single spaces.
	 */
	private String getPrettyOrderString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(getPrettyField(msg.getField(54)));
			sb.append(' ');
			// Tag 152 is read only when tag 38 is absent, e.g. tag 38 missing and tag 152 holding
			// 1000 makes the second word 1000; if both are absent the word null is written.
			String res = msg.getStringFieldValue(38);
			if (res == null)
			{
				res = msg.getStringFieldValue(152);
			}
			sb.append(res);
			sb.append(' ');
			sb.append(msg.getStringFieldValue(55));
			sb.append(' ');
			// When tag 44 is absent, the named value of tag 40 takes its place as the last word.
			String resPrice = msg.getStringFieldValue(44);
			if (resPrice != null)
			{
				sb.append(resPrice);
			}
			else
			{
				sb.append(getPrettyField(msg.getField(40)));
			}
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Same shape as getPrettyBusinessMessageRejectString, with tag 373 as the optional middle
	 * field.
	 */
	private String getPrettyRejectString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(msg.getStringFieldValue(45));
			sb.append(' ');
			Field field = msg.getField(373);
			if (field != null)
			{
				sb.append(getPrettyField(field));
				sb.append(' ');
			}
			sb.append(msg.getStringFieldValue(58));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Tags 7 and 16, separated by a space.
	 */
	private String getPrettyResendRequestString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(msg.getStringFieldValue(7));
			sb.append(' ');
			sb.append(msg.getStringFieldValue(16));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Tag 123 picks the word, true giving gap fill and false giving reset, followed by tag 36.
	 */
	private String getPrettySequenceResetString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			boolean reason = msg.getBooleanFieldValue(123);
			sb.append(reason ? "gap fill" : "reset");
			sb.append(' ');
			sb.append(msg.getStringFieldValue(36));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Unlike getPrettyHeartbeatString, an absent tag 112 is written as the text null.
	 */
	private String getPrettyTestRequestString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(msg.getStringFieldValue(112));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Trade layout: named tag 54, then raw tags 32, 55 and 31, separated by single spaces.
	 */
	private String getPrettyTradeString(Message msg)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(getPrettyField(msg.getField(54)));
			sb.append(' ');
			sb.append(msg.getStringFieldValue(32));
			sb.append(' ');
			sb.append(msg.getStringFieldValue(55));
			sb.append(' ');
			sb.append(msg.getStringFieldValue(31));
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}

	/**
	 * Starts from the summary line and, for each recognised message type, appends one space and
	 * that type's detail; e.g. type 5 with tag 58 holding bye and sequence 7 gives 7, the message
	 * name, then bye. Types not listed return the summary alone.
	 */
	private String getPrettyString(Message msg)
	{
		String res = getSummaryString(msg);
		String type = msg.getMsgType();
		if ("0".equals(type))
		{
			res = res + " " + getPrettyHeartbeatString(msg);
		}
		else if ("1".equals(type))
		{
			res = res + " " + getPrettyTestRequestString(msg);
		}
		else if ("2".equals(type))
		{
			res = res + " " + getPrettyResendRequestString(msg);
		}
		else if ("3".equals(type))
		{
			res = res + " " + getPrettyRejectString(msg);
		}
		else if ("4".equals(type))
		{
			res = res + " " + getPrettySequenceResetString(msg);
		}
		else if ("5".equals(type))
		{
			res = res + " " + getPrettyLogoutString(msg);
		}
		else if ("6".equals(type))
		{
			res = res + " " + getPrettyIOIString(msg);
		}
		else if ("D".equals(type))
		{
			res = res + " " + getPrettyOrderString(msg);
		}
		else if ("8".equals(type))
		{
			// This try catches a MessageException raised while reading tags 150, 20 or 39 and
			// appends its string instead of the detail.
			try
			{
				// prefer ExecType; fall back to ExecTransType/OrdStatus for older messages
				String execAck = msg.getStringFieldValue(150);
				// When tag 150 is present it alone decides the detail, and a code outside the
				// listed groups adds nothing to the line.
				if (execAck != null)
				{
					if ("0".equals(execAck))
					{
						res = res + " " + getPrettyOrderAckString(msg);
					}
					else if ("8".equals(execAck))
					{
						res = res + " " + getPrettyOrderRejectString(msg);
					}
					else if ("2".equals(execAck) || "1".equals(execAck) || "F".equals(execAck))
					{
						res = res + " " + getPrettyFillString(execAck, msg);
					}
					else if ("4".equals(execAck) || "5".equals(execAck) || "6".equals(execAck)
							|| "E".equals(execAck) || "A".equals(execAck))
					{
						res = res + " " + getPrettyExecAckString(execAck, msg);
					}
				}
				else
				{
					// The fallback adds detail only when tag 20 is 0; any other value, or an
					// absent tag, leaves the summary without detail.
					String execTransType = msg.getStringFieldValue(20);
					String ordStatus = msg.getStringFieldValue(39);
					if ("0".equals(execTransType))
					{
						if ("0".equals(ordStatus))
						{
							res = res + " " + getPrettyOrderAckString(msg);
						}
						else if ("8".equals(ordStatus))
						{
							res = res + " " + getPrettyOrderRejectString(msg);
						}
						else if ("1".equals(ordStatus) || "2".equals(ordStatus))
						{
							// Status 1 or 2 is copied into execAck so getPrettyFillString can name
							// it through the tag 150 dictionary.
							if ("2".equals(ordStatus))
							{
								execAck = "2";
							}
							else
							{
								execAck = "1";
							}
							res = res + " " + getPrettyFillString(execAck, msg);
						}
						else
						{
							// execAck is still null in this branch, so only statuses 4, 5, 6, E
							// and A set it; any other status adds no detail.
							if ("4".equals(ordStatus))
							{
								execAck = "4";
							}
							else if ("5".equals(ordStatus))
							{
								execAck = "5";
							}
							else if ("6".equals(ordStatus))
							{
								execAck = "6";
							}
							else if ("E".equals(ordStatus))
							{
								execAck = "E";
							}
							else if ("A".equals(ordStatus))
							{
								execAck = "A";
							}
							if (execAck != null)
							{
								res = res + " " + getPrettyExecAckString(execAck, msg);
							}
						}
					}
				}
			}
			catch (MessageException me)
			{
				res = res + " " + me.toString();
			}
		}
		else if ("F".equals(type))
		{
			res = res + " " + getPrettyOrderCancelString(msg);
		}
		else if ("G".equals(type))
		{
			res = res + " " + getPrettyOrderReplaceString(msg);
		}
		else if ("Q".equals(type))
		{
			res = res + " " + getPrettyDKString(msg);
		}
		else if ("9".equals(type))
		{
			res = res + " " + getPrettyOrderCancelRejectString(msg);
		}
		else if ("j".equals(type))
		{
			res = res + " " + getPrettyBusinessMessageRejectString(msg);
		}
		return res;
	}

	/**
	 * Builds the sequence number and the message name joined by a space, e.g. sequence 12 and a
	 * type found in the dictionary give 12 followed by that message's name.
	 */
	private String getSummaryString(Message msg)
	{
		String type = null;
		String msgType;
		try
		{
			// If reading tag 35 throws, the exception's message is used as the type and looked up
			// like any other value.
			type = msg.getStringFieldValue("35");
		}
		catch (Exception e)
		{
			type = e.getMessage();
		}
		int seq = msg.getMessageSeq();
		if (type == null)
		{
			msgType = "Missing message type";
		}
		else
		{
			MessageInfo msType = null;
			try
			{
				// A failure to load the dictionary is only logged, so it ends up in the Unknown
				// message type branch below.
				msType = (MessageInfo) DictionaryFactory.getInstance().getDictionary().getMessageInfos().getMessageInfoByType(type);
			}
			catch (Exception e)
			{
				logger.error("getSummaryString(): Could not retrieve default dictionary.", e);
			}
			if (msType == null)
			{
				msgType = "Unknown message type";
			}
			else
			{
				msgType = msType.getMsgName();
			}
		}
		return seq + " " + msgType;
	}

	// end private helpers

	// implement interface methods:
	public void setAttributes(Hashtable attrs) throws Exception
	{
		// Expects the key format holding a decimal string; a missing key throws, and a non-numeric
		// value makes parseInt throw NumberFormatException, leaving the earlier format unchanged.
		String formatStr = (String) attrs.get("format");
		if (formatStr == null)
			throw new Exception("DefaultToStringTransformer.setAttributes: Missing format attribute");
		format = Integer.parseInt(formatStr);
	}

	public Message toMessage(Object o) throws IllegalArgumentException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	public List toMessageList(Object o) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	/**
	 * Every case assigns a non-null String, so the result is never null.
	 */
	public Object toObject(Message msg) throws IllegalArgumentException, UnsupportedOperationException
	{
		String res = "";
		switch (format)
		{
		case 1:
		{
			StringBuffer sb = new StringBuffer("");
			MessageFields fs = msg.getFieldObjects();
			int i = 0;
			int size = fs.size();
			while (i < size)
			{
				Field f = fs.getFieldAtIndex(i);
				// Each field's raw bytes are decoded with the platform default charset and joined
				// with no separator.
				sb.append(new String(f.getBytes()));
				i++;
			}
			res = sb.toString();
		}
			break;
		case 2:
		{
			StringBuffer sb = new StringBuffer("");
			// Emits name=value for each field, with a comma only between entries, never after the
			// last.
			Enumeration fs = msg.getFieldObjects().elements();
			while (fs.hasMoreElements())
			{
				Field f = (Field) fs.nextElement();
				FieldInfo fi = f.getFieldInfo();
				sb.append(fi.getName() + "=");
				String value = "";
				// data type 2 is shown as hex bytes
				if (fi.getDataType() == 2)
				{
					// Each byte is masked to 0..255 and written in lowercase hex without padding,
					// each followed by a space, e.g. bytes 0x0A and 0xFF give a ff with a trailing
					// space.
					byte[] tmp = f.getValueBytes();
					for (int i = 0; i < tmp.length; i++)
					{
						value = value + Integer.toHexString(tmp[i] & 0xff) + " ";
					}
				}
				else
				{
					try
					{
						value = f.getStringFieldValue();
						// When the dictionary names this value, the name replaces the raw value;
						// any failure writes the exception's string as the value.
						ValueInfo vi = fi.getValueInfo(value);
						if (vi != null)
						{
							value = vi.getName();
						}
					}
					catch (Exception e)
					{
						value = e.toString();
					}
				}
				sb.append(value);
				if (fs.hasMoreElements())
				{
					sb.append(",");
				}
			}
			res = sb.toString();
		}
			break;
		case 3:
		{
			res = getPrettyString(msg);
		}
			break;
		default:
		{
			res = getSummaryString(msg);
		}
		}
		return res;
	}

	public Object toObject(Message[] msgs) throws IllegalArgumentException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

	public List toObjectList(Message[] msgs) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException(UNSUPPORTED);
	}

}
