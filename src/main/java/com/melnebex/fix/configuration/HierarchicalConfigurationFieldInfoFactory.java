/*
 * Builds field dictionary entries from hierarchical configuration nodes and keeps one entry per
 * tag in the inherited registry. create checks the input type, and getField reads the field's
 * attributes and its child Alias, Deprecation and Value nodes. The helpers wrap each child node in
 * its own configuration so that attribute keys resolve against that node. A field that names a
 * length tag is accepted only if that tag can already be found in the registry, so referenced
 * length fields must be created first.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.dictionary.IFieldInfo;
import com.melnebex.fix.dictionary.IValueInfo;
import com.melnebex.fix.dictionary.UndefinedReferenceException;
import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;

public class HierarchicalConfigurationFieldInfoFactory extends AbstractClassInstanceFactory {
    public static final String ATTRIBUTE_DATA_TYPE =                   "type";
    public static final String ATTRIBUTE_TAG =                         "tag";
    public static final String ATTRIBUTE_DESCRIPTION =                 "description";
    public static final String ATTRIBUTE_LENGTH_TAG =                  "lengthTag";
    public static final String ATTRIBUTE_NAME =                        "name";
    public static final String ATTRIBUTE_VALUE =                       "value";
    public static final String ELEMENT_ALIAS =                         "Alias";
    public static final String ELEMENT_DEPRECATION =                   "Deprecation";
    public static final String ELEMENT_FIELD =                         "Field";
    public static final String ELEMENT_VALUE =                         "Value";
    /**
     * Read once when the class loads; the per-call debug message in create needs both this
     * property and debug logging enabled.
     */
    private static boolean debugging = System.getProperty("debug")!=null;
    /**
     * Turns the type attribute text into the integer data type stored on each field.
     */
    private DataTypeMap typeMap;
    private ILogger logger = LoggerManager.getLogger(HierarchicalConfigurationFieldInfoFactory.class);

    public HierarchicalConfigurationFieldInfoFactory()
    {
        super(IFieldInfo.class);
        if(logger.isDebugEnabled()) logger.debug("<init>() called");
        this.typeMap = new DataTypeMap();
    }

    /**
     * The field is fully built, including the length tag check, before the registry lookup, so a
     * duplicate tag with bad input still throws. When the tag is already registered, the earlier
     * instance is returned and the new one is dropped. Input that is not a
     * HierarchicalConfiguration gets an exception naming both classes, and null input fails with a
     * NullPointerException while that message is built.
     */
    public Object create(Object configuration) throws Exception {
        if(logger.isDebugEnabled()&&debugging) logger.debug("create("+String.valueOf(configuration)+") called");

        if(configuration instanceof HierarchicalConfiguration) {
            IFieldInfo field = getField((HierarchicalConfiguration) configuration);

            String tag = field.getTag();

            IFieldInfo registeredObject = (IFieldInfo) this.find(tag);

            if(registeredObject==null) {
                this.register(tag, field);

                return field;
            }

            return registeredObject;
        }
        throw new Exception("Expected a: "+HierarchicalConfiguration.class.getName()+" found a: "+configuration.getClass().getName());
    }

    private List getAliases(Node fieldNode)
    {
        List nodes = fieldNode.getChildren(ELEMENT_ALIAS);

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

    /**
     * Uses the same per-node wrapping as getAliases, but each Value child becomes an IValueInfo
     * built by getValue.
     */
    private List getValues(Node fieldNode)
    {
        List nodes = fieldNode.getChildren(ELEMENT_VALUE);

        int length = nodes.size();

        List values = new Vector();

        for(int i=0;i<length;i++) {
            Node valueNode = (Node) nodes.get(i);
            HierarchicalConfiguration config = new HierarchicalConfiguration();
            config.setRoot(valueNode);

            values.add(getValue(config));
        }

        return values;
    }

    /**
     * Collects the value and name attributes, plus the description only when present, into the
     * Properties that ValueInfo is built from. A missing description, whether returned as null or
     * signalled by NoSuchElementException, just leaves that key out.
     */
    private IValueInfo getValue(HierarchicalConfiguration config)
    {
        String name =  config.getString("[@"+ATTRIBUTE_NAME+"]");
        String value = config.getString("[@"+ATTRIBUTE_VALUE+"]");

        Properties properties = new Properties();

        // this data could be null and therefore set to null, which is unacceptable
        properties.setProperty(ATTRIBUTE_VALUE, value);
        properties.setProperty(ATTRIBUTE_NAME,  name);

        try {
            String description = config.getString("[@"+ATTRIBUTE_DESCRIPTION+"]");

            if(description!=null) properties.setProperty(ATTRIBUTE_DESCRIPTION, description);
        }
        catch(NoSuchElementException ex) {
        }

        return new ValueInfo(properties);
    }

    private IFieldInfo getField(HierarchicalConfiguration config) throws UndefinedReferenceException {
        Node data = config.getRoot();

        int dataType = typeMap.getDataType(config.getString("[@"+ATTRIBUTE_DATA_TYPE+"]"));
        String tag                = config.getString("[@"+ATTRIBUTE_TAG+"]");
        String name               = config.getString("[@"+ATTRIBUTE_NAME+"]");

        String description;
        try {
            description = config.getString("[@"+ATTRIBUTE_DESCRIPTION+"]");
        }
        catch(NoSuchElementException e) {
            description = null;
        }

        String lengthTag;
        try {
            lengthTag = config.getString("[@"+ATTRIBUTE_LENGTH_TAG+"]");
        }
        catch(NoSuchElementException e) {
            lengthTag = null;
        }

        // A field with no length tag skips the check. Otherwise, a field with lengthTag "95" fails
        // with UndefinedReferenceException until "95" can be found in the registry.
        if(lengthTag==null) {

        // no reference check
        }
        else {

        // fail reference checking
            if(getRegistry().find(lengthTag)==null) {
                throw new UndefinedReferenceException(lengthTag,"Unknown length field defined for field: "+tag);
            }
        }

        List aliases = getAliases(data);
        List deprecationList = data.getChildren(ELEMENT_DEPRECATION);

        String deprecationDescription = null;

        // Only the first Deprecation child is read, and its description becomes the deprecation
        // text; with no Deprecation element that text stays null.
        if(deprecationList.size()!=0) {
            Node deprecationData = (Node) deprecationList.get(0);
            HierarchicalConfiguration deprecationConfig = new HierarchicalConfiguration();
            deprecationConfig.setRoot(deprecationData);
            deprecationDescription = deprecationConfig.getString("[@"+ATTRIBUTE_DESCRIPTION+"]");
        }

        List values = getValues(data);

        // parseInt throws NumberFormatException for a missing or non-numeric tag. Tags below 5000
        // are marked required, so "35" gives true and "5000" gives false.
        int fixId = Integer.parseInt(tag);
        boolean required = (fixId)<5000;

        String groupTag = null;

        // encoded fields of data type 2 are grouped with their length field
        if ((dataType == 2) && (name.startsWith("Encoded")))
            groupTag = lengthTag;

        // For example, a type 2 field named "EncodedText" with lengthTag "354" gets groupTag
        // "354", while any other name or type gets a null groupTag.
        IFieldInfo fieldInfo = new FieldInfo(tag, name, dataType,
                groupTag, lengthTag, 1, required, aliases, deprecationDescription, description, values);

        return fieldInfo;
    }
}
