package com.melnebex.fix.selector;

import com.melnebex.util.xml.ClassInstanceFactory;

import org.w3c.dom.Element;

public class XmlSelectorFactory extends ClassInstanceFactory {
    private static XmlSelectorFactory instance = new XmlSelectorFactory();

    private XmlSelectorFactory() {
        // Unlike SelectorFactory, the base factory is given the SelectorRegistry singleton instead
        // of the ISelector class.
        super(SelectorRegistry.getInstance());
    }

    public static XmlSelectorFactory getInstance() {
        return instance;
    }

    /**
     * The same rules as SelectorFactory apply: a non-empty id not already found, otherwise a plain
     * Exception.
     */
    public Object create(Object configObj) throws Exception {
        // Make sure that the selector has an id and make sure that it isn't already
        // in the list of selectors
        Element elem = (Element) configObj;
        String id = elem.getAttribute("id");
        if ((id != null) && (!(id.length() == 0))) {
            // Does the selector already exist?
            Object selector = find(id);
            if (selector != null) {
                throw new Exception("XmlSelectorFactory.create: Selector already exists with id = " + id);
            } else {
                return super.create(configObj);
            }
        } else {
            throw new Exception("XmlSelectorFactory.create: missing id attribute - " + elem);
        }
    }


}
