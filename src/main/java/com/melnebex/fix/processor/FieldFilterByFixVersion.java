package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.Config;
import com.melnebex.fix.configuration.DictionaryFactory;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.dictionary.IDictionary;
import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IFieldInfos;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.fix.dictionary.IMessageInfos;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFields;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;

import java.util.List;

/**
 * FIXSourceListener that filters (i.e. removes) incoming or outgoing message fields by checking against the dictionary of the
 * session's FIX version. By default, any message field that is not defined in the dictionary is removed. If the
 * "filterByMessageDefinition" attribute is set, only fields in the message definition are kept.
 * 
 */
public class FieldFilterByFixVersion extends FIXSourceListenerBase
{
    /** filter flag attribute name */
    public static final String ATTRIBUTE_FILTER_BY_MESSAGE_DEFINITION =
	"filterByMessageDefinition";
    /** default filter flag setting */
    public static final boolean DEFAULT_FILTER_BY_MESSAGE_DEFINITION = false;

    /** when running in debug mode, log debugging information */
    private static final boolean debugging = System.getProperty("debug") != null;
    /** logger */
    private ILogger logger = LoggerManager.getLogger(fieldFilterClass == null ? (fieldFilterClass = loadClass("com.melnebex.fix.processor.FieldFilterByFixVersion"))
                                                                             : fieldFilterClass);
    /** message info objects */
    private IMessageInfos messageInfos;
    /** field info objects */
    private IFieldInfos fieldInfos;
    /** filter by message definition flag setting */
    private boolean filterByMessageDefinition;

    /**
     * @see com.melnebex.util.component.IComponent#openComponent()
     */
    public boolean openComponent() throws Exception
    {
	// Debug output from this class uses the instance logger, which hides the static loggers of the
	// base classes.
	if (logger.isDebugEnabled())
	{
	    logger.debug("openComponent() called");
	}

	// Returns early when already open, so the dictionary is not reloaded on repeated opens.
	if (isComponentOpen())
	{
	    return true;
	}

	// Definitions are loaded before the base open, so filtering works for the first message.
	refreshComponent();
	return super.openComponent();
    }

    /**
     * @throws Exception
     * @see com.melnebex.util.component.IComponent#refreshComponent()
     */
    public void refreshComponent() throws Exception
    {
	if (logger.isDebugEnabled())
	{
	    logger.debug("refreshComponent() called");
	}

	// The flag must be read before initializeDefinitions, because it decides which definitions are
	// loaded.
	filterByMessageDefinition =
	    AttributeUtility.getBooleanAttribute(
		ATTRIBUTE_FILTER_BY_MESSAGE_DEFINITION,
		this,
		DEFAULT_FILTER_BY_MESSAGE_DEFINITION);

	IConnectionPoint connectionPoint =
	    getSessionManager().getConnectionPoint();
	SessionConfiguration sessionConfiguration =
	    Config.getInstance().getSession(connectionPoint);
	// For example, fixversion "4.2" gives the dictionary name "FIX.4.2".
	String dictionaryName = "FIX." + sessionConfiguration.getString("fixversion") ;
	initializeDefinitions(dictionaryName);

	super.refreshComponent();
    }

    /**
     * Initializes the message or field info objects for the specified dictionary name.
     * 
     * @param dictionaryName
     *            the name of the dictionary to use
     */
    private void initializeDefinitions(String dictionaryName)
    {
	IDictionary dictionary;

	// get the dictionary
	try
	{
	    // Any exception from the factory is treated as a missing dictionary.
	    dictionary = DictionaryFactory.getInstance().getDictionary(dictionaryName);
	}
	catch (Exception e)
	{
	    logger.error("No dictionary found for: " + dictionaryName + ". Message fields will not be filtered.", e);

	    // in case this is a refresh situation, clear out the old references
	    messageInfos = null;
	    // With both references null, every filter method returns without changing the message.
	    fieldInfos = null;
	    return;
	}

	if (logger.isDebugEnabled())
	{
	    logger.debug("Using dictionary: " + dictionary);
	    logger.debug("Using message definitions: " + filterByMessageDefinition);
	}

	// Only the structure the active filter mode uses is loaded.
	if (filterByMessageDefinition)
	{
	    // get message field groups and field info objects for those groups
	    messageInfos = dictionary.getMessageInfos();
	}
	else
	{
	    // get field info objects
	    fieldInfos = dictionary.getFieldInfos();
	}
    }

    /**
     * Event handler for outgoing messages
     */
    public void onMessageToFix(MessageEvent messageEvent, Message message) throws Exception
    {
	if (logger.isDebugEnabled())
	{
	    logger.debug("onMessageToFix(" + messageEvent + ", " + message.toString(false) + ") called");
	}

	// Filtering is the same in both directions. Fields are removed from the message in place.
	filterFields(message);
    }

    /**
     * Event handler for incoming messages
     */
    public void onMessageFromFix(MessageEvent messageEvent, Message message) throws Exception
    {
	if (logger.isDebugEnabled())
	{
	    logger.debug("onMessageFromFix(" + messageEvent + ", " + message.toString(false) + ") called");
	}

	filterFields(message);
    }

    /**
     * Scans the fields in the message object and removes any field that is not part of the message definition (group 0, 1, or 2).
     * 
     * @param message
     *            the FIX message to filter
     */
    private void filterByMessageDefinition(Message message)
    {
	// A null value means no dictionary was found. The message passes through unchanged.
	if (messageInfos == null)
	{
	    // can't filter because no message definitions were found
	    return;
	}

	// get the message info object for the message type
	String type = message.getMsgType();
	IMessageInfo messageInfo = messageInfos.getMessageInfoByType(type);
	if (messageInfo == null)
	{
	    // Unknown message types pass through unchanged; only an error is logged.
	    logger.error("No definition found for message type: " + type + ". Message fields will not be filtered for this message type.");
	    return;
	}

	// get all of the message's fields and delete ones not in the special groups
	MessageFields fields = message.getFieldObjects();
	// The loop walks from the last index down, so removing index i never shifts a field not yet
	// visited. For example, with 5 fields, removing index 3 moves only index 4, which was already
	// checked.
	int fieldCount = fields.size();

	// The definition must supply at least three groups. get throws IndexOutOfBoundsException
	// otherwise.
	List fieldGroups = messageInfo.getFieldGroups();
	IFieldGroupInfo grp0 = (IFieldGroupInfo) fieldGroups.get(0);
	IFieldGroupInfo grp1 = (IFieldGroupInfo) fieldGroups.get(1);
	IFieldGroupInfo grp2 = (IFieldGroupInfo) fieldGroups.get(2);

	// loop through the message fields and remove the ones that are not section members
	for (int i = fieldCount - 1; i >= 0; i--)
	{
	    Field field = (Field) fields.get(i);

	    // check if the field is in the right section
	    if (!isMember(field, grp0, grp1, grp2))
	    {
		// it's not - remove it
		if (debugging && logger.isDebugEnabled())
		{
		    logger.debug("Filtering field: " + field);
		}
		fields.remove(i);
	    }
	}
    }

    /**
     * Determines if the specified field is defined in the group matching its zone (0, 1, or 2).
     * 
     * @param field
     *            the field to assess
     * @param infoG0
     *            the group zero fields
     * @param infoG1
     *            the group one fields
     * @param infoG2
     *            the group two fields
     * @return true if the field is part of the group for its zone
     */
    private static boolean isMember(Field field, IFieldGroupInfo infoG0, IFieldGroupInfo infoG1, IFieldGroupInfo infoG2)
    {
	// A zone other than 0, 1 or 2 leaves member false, so the field is removed.
	int zone = field.getFieldInfo().getZone();
	String tag = field.getTag();
	boolean member = false;

	// determine which group should contain this field and then check it
	switch (zone)
	{
	    case 0:
	    {
		member = infoG0.getField(tag) != null;
		break;
	    }
	    case 1:
	    {
		member = infoG1.getField(tag) != null;
		break;
	    }
	    case 2:
	    {
		member = infoG2.getField(tag) != null;
		break;
	    }
	}

	return member;
    }

    /**
     * Determines if the specified field exists in the dictionary defined in the field infos specified.
     * 
     * @param field
     *            the field to assess
     * @param fieldInfos
     *            the list of fields defined in the dictionary
     * @return true if the field exists in the dictionary
     */
    private static boolean isMember(Field field, IFieldInfos fieldInfos)
    {
	// A field is kept only when the dictionary knows its tag and reports a non-null tag for it.
	IFieldInfo fieldInfo = fieldInfos.getFieldInfo(field.getTag());
	if (fieldInfo == null)
	{
	    // don't recognize the tag in the dictionary
	    return false;
	}

	// the definition came from a dictionary - it is valid
	return (fieldInfo.getTag() != null);
    }

    /**
     * Scans the fields in the message object and removes any field that is not defined in the dictionary.
     * 
     * @param message
     *            the FIX message to filter
     */
    private void filterByDictionary(Message message)
    {
	// A null value means no dictionary was found. The message is left untouched.
	if (fieldInfos == null)
	{
	    // can't filter because no field definitions were found
	    return;
	}

	// get all of the message's fields and delete ones not in the dictionary
	MessageFields fields = message.getFieldObjects();
	// Reverse iteration keeps the indices still to be visited valid while fields are removed.
	int fieldCount = fields.size();

	// loop through the message fields and remove the ones that are not in the dictionary
	for (int i = fieldCount - 1; i >= 0; i--)
	{
	    Field field = (Field) fields.get(i);

	    // check if the field exists in the dictionary
	    if (!isMember(field, fieldInfos))
	    {
		// it is not defined in the dictionary - remove it
		if (debugging && logger.isDebugEnabled())
		{
		    logger.debug("Filtering field: " + field);
		}
		fields.remove(i);
	    }
	}
    }

    /**
     * Filters the specified FIX message. The method used to filter the message is determined by the value of filterByMessageDefinition.
     * 
     * @param message
     *            the FIX message to filter
     */
    private void filterFields(Message message)
    {
	// The mode set at the last refresh decides which filter runs.
	if (filterByMessageDefinition)
	{
	    filterByMessageDefinition(message);
	}
	else
	{
	    filterByDictionary(message);
	}
    }

    static Class loadClass(String name)
    {
	try
	{
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    // cached class reference used to create the logger
    static Class fieldFilterClass;
}
