/*
 * Builds message dictionary entries from hierarchical configuration nodes and keeps one per
 * message type in the inherited registry. getMessage reads the message attributes and has the
 * injected field group factory build each FieldGroup child. It then derives the required field
 * list from those groups and collects the Alias names. create registers the result, or returns an
 * entry already registered for that type, and clear empties both this registry and the field group
 * factory's.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldGroupInfo;
import com.melnebex.fix.dictionary.IMessageComponent;
import com.melnebex.fix.dictionary.IMessageFieldInfo;
import com.melnebex.fix.dictionary.IMessageInfo;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;
import org.apache.commons.configuration.HierarchicalXMLConfiguration;

public class HierarchicalConfigurationMessageInfoFactory extends AbstractClassInstanceFactory {
    public static final String ATTRIBUTE_NAME        = "name";
    public static final String ATTRIBUTE_DESCRIPTION = "description";
    public static final String ATTRIBUTE_TYPE        = "type";
    public static final String ATTRIBUTE_APPLICATION = "application";
    public static final String ELEMENT_ALIAS         = "Alias";
    public static final String ELEMENT_FIELD_GROUP   = "FieldGroup";
    public static final String FIELD_GROUP_HEADER    = "Header";
    public static final String FIELD_GROUP_TRAILER   = "Trailer";
    private static boolean debugging = System.getProperty("debug")!=null;
    /**
     * Supplied by the constructor; it builds every field group and is cleared along with this
     * factory.
     */
    private IClassInstanceFactory fieldGroupFactory;
    private ILogger logger = LoggerManager.getLogger(HierarchicalConfigurationMessageInfoFactory.class);

    public HierarchicalConfigurationMessageInfoFactory(IClassInstanceFactory fieldGroupFactory)
    {
        super(IMessageInfo.class);

        if(logger.isDebugEnabled()) logger.debug("<init>() called");
        this.fieldGroupFactory = fieldGroupFactory;
    }

    public void clear()
    {
        if(logger.isDebugEnabled()) logger.debug("clear() called");
        super.clear();
        fieldGroupFactory.clear();
    }

    /**
     * Walks a group depth first, appending the reference of every field marked required. A
     * required nested group is expanded instead of added, while a group not marked required is
     * skipped along with everything in it. For example, a group holding required A, required group
     * G (with required B and optional C) and optional group H (with required D) yields [A, B]. The
     * flag must equal "true" exactly, so null or any other spelling counts as optional.
     */
    private void addRequiredFields(IFieldGroupInfo group, List list)
    {
        List myList = group.getMessageFields();

        int length = myList.size();

        for(int i=0;i<length;i++) {
            IMessageFieldInfo fieldInfo = (IMessageFieldInfo) myList.get(i);

            IMessageComponent childFieldGroup = fieldInfo.getData();

            if(MessageFieldInfo.REQUIRED_TRUE.equals(fieldInfo.getRequired())) {
                if(childFieldGroup instanceof IFieldGroupInfo) {
                    addRequiredFields((IFieldGroupInfo) childFieldGroup,list);
                }
                else {
                    list.add(childFieldGroup.getReference());
                }
            }
        }
    }

    private IMessageInfo getMessage(HierarchicalConfiguration config) throws Exception
    {
        if(logger.isDebugEnabled()&&debugging) logger.debug("getMessage("+String.valueOf(config)+") called");

        Node data = config.getRoot();

        String msgType, msgName;

        msgType = config.getString("[@"+ATTRIBUTE_TYPE+"]");
        msgName = config.getString("[@"+ATTRIBUTE_NAME+"]");

        if(logger.isDebugEnabled()&&debugging) logger.debug("processing message type: "+msgType+" name: "+msgName);

        String description;
        try {
            description = config.getString("[@"+ATTRIBUTE_DESCRIPTION+"]");
        }
        catch(NoSuchElementException e) {
            description = null;
        }

        // getBoolean throws NoSuchElementException when the application attribute is missing, so
        // every message must carry it, unlike the optional description.
        boolean application    = config.getBoolean("[@"+ATTRIBUTE_APPLICATION+"]");

        List fieldGroups = getFieldGroups(data);

        int groupsLength = fieldGroups.size();
        if(logger.isDebugEnabled()&&debugging) logger.debug("field group count: "+groupsLength);

        List myList = new Vector();

        // Header and Trailer still go into the fieldGroups handed to MessageInfo. Only the
        // required list skips them, and the other groups add their references in document order.
        for(int i=0;i<groupsLength;i++) {
            IFieldGroupInfo fieldGroup = (IFieldGroupInfo) fieldGroups.get(i);
            String name = fieldGroup.getName();

            if((FIELD_GROUP_HEADER.equals(name)) || (FIELD_GROUP_TRAILER.equals(name))) {
                // fields defined in Header and Trailer are not collected as required fields here
            }
            else {
                addRequiredFields(fieldGroup,myList);
            }
        }

        // The collected references are copied into a String array, which MessageInfo can later
        // turn into ints on demand.
        int length = myList.size();
        String[] list = new String[length];
        myList.toArray(list);

        List aliases = getAliases(data);

        return new MessageInfo(msgType,msgName,list,fieldGroups,description,application,aliases);
    }

    /**
     * Each FieldGroup child is wrapped in a HierarchicalXMLConfiguration rooted at that node and
     * passed to the field group factory; any exception from it ends the whole message build.
     */
    private List getFieldGroups(Node messageData) throws Exception
    {
        List nodes = messageData.getChildren(ELEMENT_FIELD_GROUP);
        int length = nodes.size();
        List fieldGroups = new Vector();

        for(int i=0;i<length;i++) {
            Node node = (Node) nodes.get(i);
            HierarchicalXMLConfiguration myConfig = new HierarchicalXMLConfiguration();
            myConfig.setRoot(node);
            IFieldGroupInfo fieldGroup = (IFieldGroupInfo) fieldGroupFactory.create(myConfig);

            if(logger.isDebugEnabled()&&debugging) logger.debug("created field group: "+fieldGroup);
            fieldGroups.add(fieldGroup);
        }

        return fieldGroups;
    }

    /**
     * As in the field factory, the message is fully built before the registry lookup by msgType. A
     * type already registered returns the earlier object and discards the new one, and input that
     * is not a HierarchicalConfiguration raises an exception naming both classes.
     */
    public Object create(Object configuration) throws Exception
    {
        if(logger.isDebugEnabled()&&debugging) logger.debug("create("+String.valueOf(configuration)+") called");

        if(configuration instanceof HierarchicalConfiguration) {
            IMessageInfo message = getMessage((HierarchicalConfiguration) configuration);

            String msgType = message.getMsgType();

            IMessageInfo registeredObject = (IMessageInfo) this.find(msgType);

            if(registeredObject==null) {
                this.register(msgType,message);

                return message;
            }

            return registeredObject;
        }
        throw new Exception("Expected a: "+HierarchicalConfiguration.class.getName()+" found a: "+configuration.getClass().getName());
    }

    /**
     * Reads the name attribute of each Alias child through a configuration rooted at that node,
     * returning the names in document order or an empty list.
     */
    private List getAliases(Node messageNode)
    {
        List nodes = messageNode.getChildren(ELEMENT_ALIAS);

        int length = nodes.size();

        List aliases = new Vector();

        for(int i=0;i<length;i++) {
            Node aliasNode = (Node) nodes.get(i);
            HierarchicalConfiguration config = new HierarchicalConfiguration();
            config.setRoot(aliasNode);

            aliases.add(config.getString("[@"+ATTRIBUTE_NAME+"]"));
        }

        return aliases;
    }
}
