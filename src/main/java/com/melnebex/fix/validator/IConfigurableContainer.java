package com.melnebex.fix.validator;

import java.util.Iterator;

/**
 * Container encapsulating a dictionary.
 */
public interface IConfigurableContainer {

	/** Adds a parent item */
	void add(Object item) throws Exception;

	/** Gets iterator for parent items */
	Iterator iterator();

	/** Gets number of items in dictionary */
	int size();
}
