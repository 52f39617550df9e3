/*
 * One shared registry whose base constructor gets the ISelector class object, loaded by name once
 * and cached in iSelectorClass.
 */
package com.melnebex.fix.selector;

import com.melnebex.util.collection.ClassInstanceRegistry;

public class SelectorRegistry extends ClassInstanceRegistry {
    private static SelectorRegistry instance = new SelectorRegistry();

    public static final String SELECTOR_REF_ID_KEY = "selectorRefID";


    private SelectorRegistry() {
        super(iSelectorClass == null ? (iSelectorClass = classForName("com.melnebex.util.notification.ISelector")) : iSelectorClass);
    }

    public static SelectorRegistry getInstance() {
        return instance;
    }
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException ex) {
    		// The checked lookup failure becomes an Error, so it is raised while the static
    		// instance is being built.
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }

    static Class iSelectorClass;

}
