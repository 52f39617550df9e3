/*
 * Turns a HierarchicalConfiguration describing one component into an IComponents by reading the
 * ComponentName, ComponentType, Category and MsgID child nodes. create checks the key type, builds
 * a Components through getComponent and then consults the inherited registry by message ID. As a
 * result, repeated configurations with the same ID yield the first instance built.
 */
package com.melnebex.fix.repository;

import com.melnebex.util.collection.AbstractClassInstanceFactory;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import org.apache.commons.configuration.HierarchicalConfiguration;

public class RepositoryComponentsFactory extends AbstractClassInstanceFactory {
    public static final String ELEMENT_COMPONENT_NAME = "ComponentName";
    public static final String ELEMENT_COMPONENT_TYPE = "ComponentType";
    public static final String ELEMENT_CATEGORY = "Category";
    public static final String ELEMENT_MSG_ID = "MsgID";
    /**
     * Read once when the class loads; the per-call logging in create needs both this system
     * property and debug level enabled.
     */
    private static boolean debugging = System.getProperty("debug") != null;
    private ILogger logger = LoggerManager.getLogger(RepositoryComponentsFactory.class);

    public RepositoryComponentsFactory( ) {
        super(IComponents.class);
        if (logger.isDebugEnabled()) logger.debug("<init>() called");
    }

    private IComponents getComponent(HierarchicalConfiguration config) {
        HierarchicalConfiguration.Node node = config.getRoot();
        // Only the first child of each name is taken. A missing child makes get(0) throw
        // IndexOutOfBoundsException, and a non-String value fails the cast.
        String name = (String)((HierarchicalConfiguration.Node)node.getChildren(ELEMENT_COMPONENT_NAME).get(0)).getValue();
        String type = (String)((HierarchicalConfiguration.Node)node.getChildren(ELEMENT_COMPONENT_TYPE).get(0)).getValue();
        String category = (String)((HierarchicalConfiguration.Node)node.getChildren(ELEMENT_CATEGORY).get(0)).getValue();
        String msgID = (String)((HierarchicalConfiguration.Node)node.getChildren(ELEMENT_MSG_ID).get(0)).getValue();
        return new Components(name, type, category, msgID);
    }

    public Object create(Object key) throws Exception {
        if (logger.isDebugEnabled() && debugging) logger.debug("create("+key+") called");

        if (!(key instanceof HierarchicalConfiguration))
            throw new Exception("Expected a: "+HierarchicalConfiguration.class.getName()+" found a: "+key.getClass().getName());

        HierarchicalConfiguration config = (HierarchicalConfiguration)key;
        IComponents mc = getComponent(config);

        // If an instance is already registered under this ID, the new one is dropped in favour of
        // the cached one; for example, two configurations that both have MsgID 7 return the same
        // object.
        String keyStr = mc.getMessageID();
        IComponents cachedObj = (IComponents)find(keyStr);

        if (cachedObj == null) {
            register(keyStr, mc);
            return mc;
        }
        else
            return cachedObj;
    }
}
