package com.melnebex.util.component;

import com.melnebex.util.component.rmi.ComponentImpl;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.ICSEventListener;

import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The test drives the single manager returned by getInstance through one sequence. Its first
 * assertions need that manager to start empty, and it ends with named1 and duplicateNamed1 still
 * registered.
 */
public class ComponentManagerTestCase extends TestCase {
	private ComponentHelper named1;
	private static final String NAME1 = "name1";
	private ComponentHelper duplicateNamed1;
	private ComponentHelper unnamed1;
	/**
	 * An auto name is a running counter plus the simple class name. The first unnamed registration
	 * gets 0, so this value holds only if unnamed1 is registered first.
	 */
	private static final String AUTO_NAME1 = "0_ComponentHelper";
	private MyComponent unnamed2;
	/**
	 * This holds only if unnamed2 is the second auto-named registration. Reordering the
	 * registrations swaps the counters.
	 */
	private static final String AUTO_NAME2 = "1_MyComponent";

	protected void setUp() throws Exception {
		// Make up some sample components to play with
		named1 = new ComponentHelper();
		named1.setAttribute(IComponent.NAME_KEY, NAME1);
		duplicateNamed1 = new ComponentHelper();
		// This is a different object given the same name as named1. It is used at the end to show
		// that a shared name is accepted.
		duplicateNamed1.setAttribute(IComponent.NAME_KEY, NAME1);
		unnamed1 = new ComponentHelper();
		unnamed2 = new MyComponent();
	}

	/**
	 * Each step relies on the state left by the one before it, so steps cannot be reordered or run
	 * alone.
	 */
	public void testRegistration() throws Exception {
		// Get the instance
		ComponentManager componentManager = ComponentManager.getInstance();
		// Initial settings
		IComponent[] comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(0, comps.length);
		assertNull(componentManager.findComponentByID(NAME1));
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(0, comps.length);
		// Register an unnamed component
		componentManager.register(unnamed1);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		// Confirm auto assigned component name
		String x = (String)unnamed1.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME1, x);
		// Confim lookups
		assertNotNull(componentManager.findComponentByID(AUTO_NAME1));
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		// Double register without change should do nothing
		componentManager.register(unnamed1);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		// Confirm auto assigned component name
		x = (String)unnamed1.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME1, x);
		// Confim lookups
		IComponent comp = componentManager.findComponentByID(AUTO_NAME1);
		assertNotNull(comp);
		assertTrue(comp == unnamed1);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		// Register another
		componentManager.register(unnamed2);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(2, comps.length);
		// All registered components come back newest first. The type lookup at the end of the test
		// returns the same pair oldest first.
		assertTrue(comps[0] == unnamed2);
		assertTrue(comps[1] == unnamed1);
		// Confirm auto assigned component names
		x = (String)unnamed1.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME1, x);
		comp = componentManager.findComponentByID(AUTO_NAME1);
		assertNotNull(comp);
		assertTrue(comp == unnamed1);
		x = (String)unnamed2.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME2, x);
		comp = componentManager.findComponentByID(AUTO_NAME2);
		assertNotNull(comp);
		assertTrue(comp == unnamed2);
		// Confim lookups
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		comps = componentManager.findComponentByType(MyComponent.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed2);
		// Double register without change should do nothing
		componentManager.register(unnamed2);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(2, comps.length);
		assertTrue(comps[0] == unnamed2);
		assertTrue(comps[1] == unnamed1);
		// Confirm auto assigned component names
		x = (String)unnamed1.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME1, x);
		comp = componentManager.findComponentByID(AUTO_NAME1);
		assertNotNull(comp);
		assertTrue(comp == unnamed1);
		x = (String)unnamed2.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME2, x);
		comp = componentManager.findComponentByID(AUTO_NAME2);
		assertNotNull(comp);
		assertTrue(comp == unnamed2);
		// Confim lookups
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		comps = componentManager.findComponentByType(MyComponent.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed2);
		// Unregister a component
		componentManager.unregister(unnamed2);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		// Confirm auto assigned component list
		x = (String)unnamed1.getAttribute(IComponent.NAME_KEY);
		assertNotNull(x);
		assertEquals(AUTO_NAME1, x);
		comp = componentManager.findComponentByID(AUTO_NAME1);
		assertNotNull(comp);
		assertTrue(comp == unnamed1);
		// Once unnamed2 is unregistered, its auto name no longer finds anything.
		comp = componentManager.findComponentByID(AUTO_NAME2);
		assertNull(comp);
		// Confim lookups
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == unnamed1);
		comps = componentManager.findComponentByType(MyComponent.class);
		assertNotNull(comps);
		assertEquals(0, comps.length);
		// Unregister last component
		componentManager.unregister(unnamed1);
		// Confirm no components left
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(0, comps.length);
		assertNull(componentManager.findComponentByID(AUTO_NAME1));
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(0, comps.length);
		// Register a named component
		componentManager.register(named1);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		comp = componentManager.findComponentByID(NAME1);
		assertNotNull(comp);
		assertTrue(comp == named1);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		// Double register without change should do nothing
		componentManager.register(named1);
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		comp = componentManager.findComponentByID(NAME1);
		assertNotNull(comp);
		assertTrue(comp == named1);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		// Register named component with different name
		named1.setAttribute(IComponent.NAME_KEY, "alternateName");
		// Run a test to prove an exception is thrown for duplicate registration
		boolean exceptionThrown = false;
		// Registering an already registered object under a changed name throws
		// IllegalStateException. The registration stays under the old name, which is why restoring
		// the name makes the checks below pass again.
		try {
			// This should throw an exception as the names are mismatching
			componentManager.register(named1);
		} catch (IllegalStateException expected) {
			// This is what we expect, mark the exception for later
			exceptionThrown = true;
		}
		// Assert that the exception was thrown
		assertTrue(exceptionThrown);
		// Set the name back to what it was originally
		named1.setAttribute(IComponent.NAME_KEY, NAME1);
		// Confirm the registration is unchanged
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		comp = componentManager.findComponentByID(NAME1);
		assertNotNull(comp);
		assertTrue(comp == named1);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		// Test null attribute ID
		named1.setAttribute(IComponent.NAME_KEY, null);
		// This should not cause an exception
		componentManager.register(named1);
		// Set the name back to what it was
		named1.setAttribute(IComponent.NAME_KEY, NAME1);
		// Confirm the registration is still unchanged
		comps = componentManager.getAllRegisteredComponents();
		// A null name on an already registered object is accepted with no exception and no new
		// auto name. These checks show the entry kept NAME1.
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		comp = componentManager.findComponentByID(NAME1);
		assertNotNull(comp);
		assertTrue(comp == named1);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(1, comps.length);
		assertTrue(comps[0] == named1);
		// Register a different component with the same name (this is allowed)
		componentManager.register(duplicateNamed1);
		// Confim both are still registered
		comps = componentManager.getAllRegisteredComponents();
		assertNotNull(comps);
		assertEquals(2, comps.length);
		assertTrue(comps[0] == duplicateNamed1);
		assertTrue(comps[1] == named1);
		// When two components share a name, the lookup returns one of them. The test does not pin
		// down which.
		comp = componentManager.findComponentByID(NAME1);
		assertNotNull(comp);
		comps = componentManager.findComponentByType(ComponentHelper.class);
		assertNotNull(comps);
		assertEquals(2, comps.length);
		// The type lookup is oldest first here, while the list of all components above is newest
		// first.
		assertTrue(comps[0] == named1);
		assertTrue(comps[1] == duplicateNamed1);
	}

	/**
	 * A component's listeners still see the component as the source of its events after the
	 * remote wrapper has forwarded them.
	 */
	public void testRemoteWrapperKeepsEventSource() throws Exception {
		ComponentImpl.getProxy(unnamed1);
		final List sources = new Vector();
		unnamed1.addAttributeChangeListener(new ICSEventListener() {
			public void onEvent(CSEventObject e) {
				sources.add(e.getSource());
			}
		});
		unnamed1.setAttribute("colour", "blue");
		assertEquals(1, sources.size());
		assertSame(unnamed1, sources.get(0));
	}

}
