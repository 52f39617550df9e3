package com.melnebex.util.component;

import com.melnebex.util.dataactive.IHasAttributes;

/**
 * This is a lifecycle object with open, close and active state, plus attributes. The manager keys
 * registrations by the NAME_KEY attribute, whose key string is "id". When that attribute is absent
 * at registration, the manager writes back a generated name such as "0_ComponentHelper". Renaming
 * a component after registration and registering it again throws IllegalStateException. Attribute
 * keys such as "notEffectedByHA" must be matched exactly by the code that reads them.
 */
public interface IComponent extends IHasAttributes {
	/** Attribute that does an open/close of the resource */
	static final String ACTIVE_KEY = "active";

	/** Attribute that assigns the ID/name of this resource */
	static final String NAME_KEY = "id";

	/**
	 * Attribute name for setting up rules for high availability.
	 */
	static final String NOT_EFFECTED_BY_HIGH_AVAILABILITY = "notEffectedByHA";

	/**
	 * Open the component
	 *
	 * @return boolean True if opened
	 * @throws Exception On any problem
	 * @see #isComponentOpen
	 * @see #isComponentActive
	 */
	boolean openComponent() throws Exception;

	/**
	 * Close the component
	 *
	 * @return boolean True if closed
	 * @throws Exception On any problem
	 * @see #isComponentOpen
	 * @see #isComponentActive
	 */
	boolean closeComponent() throws Exception;

	/**
	 * Set the active state of the component
	 *
	 * @param newValue boolean True if it should be active
	 * @return boolean True if value changed
	 * @throws Exception On any problem
	 * @see #isComponentOpen
	 * @see #isComponentActive
	 */
	boolean setComponentActive(boolean newValue) throws Exception;

	/**
	 * Refresh the component (usually done from some remote event). This
	 * usually lets the component deal with cacheing.
	 *
	 * @throws Exception On any problem
	 */
	void refreshComponent() throws Exception;

	/**
	 * Check the active state of the component.
	 *
	 * @return boolean True if the component should be hooked up and passing requests
	 */
	boolean isComponentActive();

	/**
	 * Check the open state of the component. This is avalable in case the
	 * conditions of the component cause the open state to be diffrent from the
	 * active state. One issue is database connections that have failed, the
	 * component could be considered active while the database is down and thus
	 * open would be false.
	 *
	 * @return boolean True if the component can process requests
	 * @see #isComponentActive
	 */
	boolean isComponentOpen();

	// Attributes

	/**
	 * Set an attribute
	 *
	 * @param key    Attribute key
	 * @param newValue Value to set
	 * @see IHasAttributes#addAttributeChangeListener
	 * @see IHasAttributes#removeAttributeChangeListener
	 */
	public void setAttribute(String key, Object newValue);

	/**
	 * Get an attribute
	 *
	 * @param key   Attribute key
	 * @return Object The current value of the attribute
	 * @see IHasAttributes#addAttributeChangeListener
	 * @see IHasAttributes#removeAttributeChangeListener
	 */
	public Object getAttribute(String key);

	/**
	 * Get the component status notification interface for this component
	 *
	 * @return IComponentStatus The reference to the status interface
	 */
	public IComponentStatus getComponentStatus();
}
