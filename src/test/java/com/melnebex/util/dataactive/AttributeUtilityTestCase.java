/*
 * Exercises the emptyIsNull flag of the string attribute getter on a fresh attributes helper.
 */
package com.melnebex.util.dataactive;

import junit.framework.TestCase;

public class AttributeUtilityTestCase extends TestCase {

	/**
	 * Constructor for AttributeUtilityTestCase.
	 * @param arg0
	 */
	public AttributeUtilityTestCase(String arg0) {
		super(arg0);
	}

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	
	public void testGetStringAttributeEmptyIsNull() {
		IHasAttributes helper = new HasAttributesHelper();
		String name = "john";
		String other = "alison";
		String nil = null;
		
		// With the attribute absent, both flag settings return the given default, here null.
		assertEquals(nil, AttributeUtility.getStringAttribute(name, helper, true, nil));
		assertEquals(nil, AttributeUtility.getStringAttribute(name, helper, false, nil));
		
		String def = "jim";
		// A non-null default is likewise returned for an absent attribute.
		assertEquals(def, AttributeUtility.getStringAttribute(name, helper, true, def));
		assertEquals(def, AttributeUtility.getStringAttribute(name, helper, false, def));
		
		helper.setAttribute(name, "");
		// An empty string counts as missing only when emptyIsNull is true; otherwise the empty
		// string itself is returned.
		assertEquals(def, AttributeUtility.getStringAttribute(name, helper, true, def));
		assertEquals("", AttributeUtility.getStringAttribute(name, helper, false, def));
		
		helper.setAttribute(name, other);
		// A non-empty value is returned unchanged regardless of the flag.
		assertEquals(other, AttributeUtility.getStringAttribute(name, helper, true, def));		
		assertEquals(other, AttributeUtility.getStringAttribute(name, helper, false, def));		
	}
	

}
