/*
 * Builds selector objects from XML elements through one shared instance, giving its base
 * constructor the ISelector class object. create needs a non-empty "id" attribute and rejects an
 * id that find already returns, before handing the element to the base create.
 */
package com.melnebex.fix.selector;

import com.melnebex.util.xml.ClassInstanceFactory;

import org.w3c.dom.Element;

public class SelectorFactory extends ClassInstanceFactory {
    private static SelectorFactory instance = new SelectorFactory();

    public static final String SELECTOR_REF_ID_KEY = "selectorRefID";

    private SelectorFactory() {
        // The first construction loads the class by name and caches it in iSelectorClass, so later
        // constructions reuse it.
        super(iSelectorClass == null ? (iSelectorClass = classForName("com.melnebex.util.notification.ISelector")) : iSelectorClass);
    }

    public static SelectorFactory getInstance() {
        return instance;
    }

    public Object create(Object configObj) throws Exception {
        // Make sure that the selector has an id and make sure that it isn't already
        // in the list of selectors
        Element elem = (Element) configObj;
        String id = elem.getAttribute("id");
        // A DOM Element returns an empty string for an absent attribute, so the length check is
        // what catches a missing id.
        if ((id != null) && (!(id.length() == 0))) {
            // Does the selector already exist?
            Object selector = find(id);
            if (selector != null) {
                throw new Exception("SelectorFactory.create: Selector already exists with id = " + id);
            } else {
                return super.create(configObj);
            }
        } else {
            throw new Exception("SelectorFactory.create: missing id attribute - " + elem);
        }
    }
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException ex) {
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }

    static Class iSelectorClass;
}
