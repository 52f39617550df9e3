/*
 * Turns a HierarchicalConfiguration describing one enum entry into an IEnums by reading its Tag,
 * Enum and Description child nodes. create only checks that the key is a configuration and then
 * builds from its root node. Unlike the components factory, it registers nothing, so each call
 * returns a new Enums.
 */
package com.melnebex.fix.repository;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class RepositoryEnumsFactory extends AbstractClassInstanceFactory {    
    public static final String ELEMENT_ENUMS = "Enums";
    public static final String ELEMENT_TAG = "Tag";
    public static final String ELEMENT_ENUM = "Enum";
    public static final String ELEMENT_DESCRIPTION = "Description";

    private static boolean debugging = System.getProperty("debug") != null;
    private ILogger logger = LoggerManager.getLogger(RepositoryEnumsFactory.class);

    public RepositoryEnumsFactory( ) {
        super(IEnums.class);
        if (logger.isDebugEnabled()) logger.debug("<init>() called");
    }

    public Object create(Object key) throws Exception {
        if (logger.isDebugEnabled() && debugging) logger.debug("create("+key+") called");

        // A null key is not an instance of the type, so building this message then fails on
        // key.getClass() with a NullPointerException.
        if (!(key instanceof HierarchicalConfiguration))
            throw new Exception("Expected a: "+HierarchicalConfiguration.class.getName()+" found a: "+key.getClass().getName());

        HierarchicalConfiguration config = (HierarchicalConfiguration)key;
        return getEnum(config.getRoot());
    }

    private IEnums getEnum (HierarchicalConfiguration.Node rootNode) {
        String tag = (String)((HierarchicalConfiguration.Node)rootNode.getChildren(ELEMENT_TAG).get(0)).getValue();
        String en = (String)((HierarchicalConfiguration.Node)rootNode.getChildren(ELEMENT_ENUM).get(0)).getValue();
        // The description is read like the other two, so a node without a Description child throws
        // IndexOutOfBoundsException.
        String description = (String)((HierarchicalConfiguration.Node)rootNode.getChildren(ELEMENT_DESCRIPTION).get(0)).getValue();
        return new Enums(tag, en, description);
    }
}
