/*
 * Exercises ConfigurationObject's cached size, deep cloning, Java serialization, attribute export
 * and string form. setUp gives each test a fresh empty configuration, so no test depends on
 * another's keys. The clone test checks that a copy stays the same after the original changes,
 * including multi-valued keys and configurations stored as values. The string test fixes the exact
 * output format, with keys in insertion order.
 */
package com.melnebex.util.configuration;

import com.melnebex.util.dataactive.HasAttributesHelper;
import com.melnebex.util.dataactive.IHasAttributes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import junit.framework.TestCase;

public class ConfigurationObjectTestCase extends TestCase {

	/**
	 * Replaced before each test by setUp and dropped by tearDown.
	 */
	private ConfigurationObject config = null;

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		config = new ConfigurationObject();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		config = null;
		super.tearDown();
	}

	public void testClear() throws Exception {
		config.setProperty("oliver", "was");
		config.setProperty("nora", "is");
		config.setProperty("mabel", "has");
		config.setProperty("victor", "can");
		// Four distinct keys give a size of 4, and this call stores 4 as the cached size.
		assertEquals(4, config.size());
		config.clear();
		// Passes only if clearing discards the size cached above; otherwise size() would still
		// return 4.
		assertEquals(0, config.size());
	}
	
	public void testClone() throws Exception {
		ConfigurationObject cfg1 = (ConfigurationObject)config.clone();
		assertEquals(0, cfg1.size());
		config.setProperty("oliver", "nora");
		cfg1 = (ConfigurationObject)config.clone();
		assertEquals(1, cfg1.size());
		assertEquals("nora", (String)cfg1.getProperty("oliver"));
		config.setProperty("oliver", "victor");
		// Setting the original's key to "victor" after cloning leaves the copy's "nora", so the
		// copy does not share the original's nodes.
		assertEquals("nora", (String)cfg1.getProperty("oliver"));
		config.addProperty("females", "greta");
		config.addProperty("females", "mabel");
		cfg1 = (ConfigurationObject)config.clone();
		// Keys are "oliver" and "females"; the second addProperty on "females" adds a value, not a
		// key, so the size is 2.
		assertEquals(2, cfg1.size());
		// Test multivalued key copy
		Object value = cfg1.getProperty("females");
		assertTrue(value instanceof List);
		List list = (List)value;
		assertEquals(2, list.size());
		assertEquals("greta", list.get(0));
		assertEquals("mabel", list.get(1));
		config.addProperty("females", "ingrid");
		list = (List)cfg1.getProperty("females");
		assertEquals(2, list.size());
		config.setProperty("females", "wanda");
		list = (List)cfg1.getProperty("females");
		// Adding "ingrid" and then setting "wanda" on the original leaves the copy's two values
		// untouched.
		assertEquals(2, list.size());
		assertEquals("greta", list.get(0));
		assertEquals("mabel", list.get(1));
		
		// Test child configuration
		ConfigurationObject child = new ConfigurationObject();
		child.addProperty("males", "oliver");
		child.addProperty("males", "victor");
		child.setProperty("dog", "argylle");
		config.setProperty("subconfig", child);
		cfg1 = (ConfigurationObject)config.clone();
		// "subconfig" is a third key holding one configuration as its value.
		assertEquals(3, cfg1.size());
		value = cfg1.getProperty("subconfig");
		assertTrue(value instanceof ConfigurationObject);
		ConfigurationObject subconfig = (ConfigurationObject)value;
		assertEquals(2, subconfig.size());
		assertEquals("argylle", (String)subconfig.getProperty("dog"));
		child.setProperty("dog", "jedda");
		// The copy's "dog" stays "argylle" because the node clone also clones a
		// CSBaseConfiguration value instead of sharing the child.
		assertEquals("argylle", (String)subconfig.getProperty("dog"));
		Object value2 = subconfig.getProperty("males");
		assertTrue(value2 instanceof List);
		// Test multi-valued child configuration
		child = new ConfigurationObject();
		child.setProperty("car", "buster");
		config.addProperty("subconfig", child);
		cfg1 = (ConfigurationObject)config.clone();
		// addProperty on "subconfig" turns its value into a list of two configurations, so there
		// are still three keys.
		assertEquals(3, cfg1.size());
		value = cfg1.getProperty("subconfig");
		assertTrue(value instanceof List);
		list = (List)value;
		assertEquals(2, list.size());
		assertTrue(list.get(0) instanceof ConfigurationObject);
		assertTrue(list.get(1) instanceof ConfigurationObject);
		subconfig = (ConfigurationObject)list.get(1);
		assertEquals("buster", (String)subconfig.getProperty("car"));
		child.setProperty("car", "pot");
		list = (List)cfg1.getProperty("subconfig");
		subconfig = (ConfigurationObject)list.get(1);
		// The second child, changed after cloning, is still "buster" in the copy, so each
		// configuration in the list was copied.
		assertEquals("buster", (String)subconfig.getProperty("car"));
	}
	
	public void testSerialization() throws Exception {
		config.setProperty("oliver", "felix");
		config.setProperty("mabel", "lena");
		
		// -- Put the configuration into an object stream.
		ByteArrayOutputStream bytez = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytez);
		out.writeObject(config);
		
		// -- Get the configuration back from the object stream.
		ByteArrayInputStream inBytes = 
			new ByteArrayInputStream(bytez.toByteArray());
		ObjectInputStream in = new ObjectInputStream(inBytes);
		Object object = in.readObject();
		
		assertTrue(object instanceof ConfigurationObject);
		ConfigurationObject copy = (ConfigurationObject)object;
		System.out.println(copy);
		// The values read back show that the node tree survives the object stream round trip.
		assertEquals("felix", copy.getProperty("oliver"));
		assertEquals("lena", copy.getProperty("mabel"));
	}

	public void testToAttributes() {
		IHasAttributes hasAttributes = new HasAttributesHelper();
		config = new ConfigurationObject();
		config.setProperty("oliver", "felix");
		config.setProperty("mabel", "lena");
		// Only String and Boolean values are copied to the attributes; both values here are
		// strings.
		config.toAttributes(hasAttributes);
		assertEquals("felix", hasAttributes.getAttribute("oliver"));
		assertEquals("lena", hasAttributes.getAttribute("mabel"));
	}

	public void testToString() {
		config = new ConfigurationObject();
		// With no keys, only the braces are written.
		assertEquals("{}", config.toString());
		config = new ConfigurationObject();
		config.setProperty("oliver", "felix");
		config.setProperty("mabel", "lena");
		assertEquals("{oliver=felix, mabel=lena}", config.toString());
		ConfigurationObject subconfig = new ConfigurationObject();
		subconfig.setProperty("oliver", "hugo");
		config.setProperty("pa", subconfig);
		// A nested configuration prints through its own toString, giving nested braces.
		assertEquals("{oliver=felix, mabel=lena, pa={oliver=hugo}}", config.toString());
		config = new ConfigurationObject();
		config.addProperty("oliver", "felix");
		config.addProperty("oliver", "bruno");
		config.addProperty("oliver", "harlow");
		config.addProperty("victor", "simon");
		String value = config.toString();
		System.out.println(value);
		// Three values under one key print as the list's own "[a, b, c]" form.
		assertEquals("{oliver=[felix, bruno, harlow], victor=simon}", value);
	}
}
