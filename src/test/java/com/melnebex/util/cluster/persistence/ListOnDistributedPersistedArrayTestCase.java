/*
 * Tests ListOnDistributedPersistedArray against a persisted store named by NAME, which setUp
 * clears before each test and tearDown closes after it. Most tests run twice, once as written and
 * once with underlyingUpdate forced on, so that the index offset and next free index are rescanned
 * from the array on every access. The recovery tests close the list and reopen the same name to
 * check that entries, and the delimiters left by removals, rebuild the same list. testFailOver
 * puts a dummy cluster server into ClusterHandle and flips its primary status to drive the list's
 * primary-status listener.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.ClusterPrimaryStatusEvent;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * ListOnDistributedPersistedArrayTestCase class is the JUnit test case for ListOnDistributedPersistedArray.
 */
public class ListOnDistributedPersistedArrayTestCase extends TestCase {
	/**
	 * NAME is the file path passed to CachedArray.getInstance, so every test and every reopen with
	 * it works on the same persisted data.
	 */
	String NAME = "ListOnDistributedPersistedArray";
	ListOnDistributedPersistedArray testList;

    /**
	 * Constructor for ListOnDistributedPersistedArrayTestCase.
	 * @param s the name of the test
	 */

	public ListOnDistributedPersistedArrayTestCase(String s) {
		super(s);
	}

	protected void setUp() {
		testList = new ListOnDistributedPersistedArray(NAME);
		// Data persists from earlier tests and runs, so this clear is what starts each test from
		// an empty list.
		testList.clear();
	}

	protected void tearDown() {
		// Tests that replace testList close the old instance first, so this closes the latest one,
		// dropping its cluster listener if it registered one.
		testList.close();
	}

	public void testAddRemoveWithUnderlyingUpdate() {
		// setUnderlyingUpdate also marks the value as overridden, so later primary-status events
		// leave it unchanged.
		testList.setUnderlyingUpdate(true);
		testAddRemove();
	}

	public void testAddRemove() {
		List l = testList;

		assertEquals(0, l.size());

		l.add("item 0");
		l.add("item 1");
		l.add("item 4");
		// The list is [item 0, item 1, item 4]; add(2, ...) shifts item 4 right, giving [0, 1, 3,
		// 4], and the next call gives [0, 1, 2, 3, 4].
		l.add(2, "item 3");
		l.add(2, "item 2");

		assertEquals(5, l.size());

		for (int i = 0; i < l.size(); i++) {
			assertEquals("item " + i, (String) l.get(i));
		}

		// A null element still counts, because size is nextFreeIndex minus indexOffset, not a
		// count of non-null values.
		l.add(null);

		assertEquals(6, l.size());

		// A removal at a non-zero index shifts the later entries left and writes a delimiter into
		// the old last slot, so "item 3" moves to index 2.
		l.remove(2);

		assertEquals(5, l.size());
		assertEquals(((String) l.get(1)), "item 1");
		assertEquals(((String) l.get(2)), "item 3");

		testList.close();

		// The new instance rebuilds its offsets by scanning for delimiters at both ends of the
		// array, so the five entries come back.
		l = testList = new ListOnDistributedPersistedArray(NAME);

		assertEquals(5, l.size());
		assertEquals(((String) l.get(1)), "item 1");
		assertEquals(((String) l.get(2)), "item 3");
	}

	public void testCollectionConstructorWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testCollectionConstructor();
	}

	public void testCollectionConstructor() {
		List l = new ArrayList();
		int nLoops = 10;

		for (int i = 0; i < nLoops; i++) {
			l.add("item " + i);
		}

		testList.close();
		// This constructor clears the store, sets a placeholder at index len - 1 (9 here) and then
		// calls addAll.
		testList = new ListOnDistributedPersistedArray(NAME, l);

		for (int i = 0; i < nLoops; i++) {
			assertEquals(((String) testList.get(i)), "item " + i);
		}
	}

	public void testIndexCheckingWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testIndexChecking();
	}

	public void testIndexChecking() {
		assertEquals(0, testList.size());

		testList.add(0, "one");
		assertEquals(1, testList.size());

		testList.clear();

		try
		{
			// After clear the size is 0, so rangeCheck rejects index 0 because it is not less than
			// the size.
			testList.set(0, "one");
			assertTrue("Expected out of bounds exception", false);
		}
		catch (IndexOutOfBoundsException e)
		{
			//ok
		}

		assertEquals(0, testList.size());
	}

	public void testIteratorWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testIterator();
	}

	public void testIterator() {
		int nLoops = 10;

		for (int i = 0; i < nLoops; i++) {
			testList.add("item " + i);
		}

		int index = 0;

		// The iterator is AbstractList's, which walks the list through size() and get().
		Iterator i = testList.iterator();

		while (i.hasNext()) {
			assertEquals((String) i.next(), "item " + index++);
		}
	}

	public void testMemoryUseWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testMemoryUse();
	}

	/**
	 * Prints the change in free memory after the second 2000 adds and asserts nothing.
	 */
	public void testMemoryUse() {
		Runtime runtime = Runtime.getRuntime();

		int nLoops = 2000;
		
		for (int i = 0; i < nLoops; i++) {
			testList.add("item                     " + i);
		}
		
		runtime.gc();
		long memstart = runtime.freeMemory();
		
		for (int i = 0; i < nLoops; i++) {
			testList.add("item extra               " + i);
		}
		
		runtime.gc();
		long memend = runtime.freeMemory();

		System.out.println("Grew " + (memstart-memend));
	}

	public void testQueueWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testQueue();
	}

	public void testQueue() {
		testList.add("one");
		testList.add("two");
		testList.add("three");

		// Removing index 0 writes a delimiter into the head slot and raises indexOffset from 0 to
		// 1 instead of shifting entries, so the size becomes 3 - 1 = 2.
		testList.remove(0);

		assertTrue(testList.get(0).equals("two"));
		assertEquals(testList.size(), 2);

		testList.remove(0);

		assertTrue(testList.get(0).equals("three"));
		assertEquals(testList.size(), 1);

		// When the size reaches 0, remove calls clear, which resets both indices to 0.
		testList.remove(0);

		assertEquals(0, testList.size());
	}

	public void testQuickState() throws Exception {
		// The state is built from the data file's length and last-modified time; the sleeps give
		// the add time to change the file before it is sampled again.
		Object state = testList.getQuickState();
		assertNotNull(state);

		System.out.println("State1 " + state);

		Thread.sleep(2000);

		Object state2 = testList.getQuickState();

		assertNotNull(state2);
		assertEquals(state, state2);

		testList.add("one");

		Thread.sleep(3000);

		state2 = testList.getQuickState();
		assertNotNull(state2);
		assertTrue(!state.equals(state2));

		System.out.println("State2 " + state2);

		Thread.sleep(3000);

		state = testList.getQuickState();

		assertNotNull(state);
		assertTrue(state.equals(state2));
	}

	public void testRecoveryWithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testRecovery();
	}

	public void testRecovery() {
		assertTrue(testList.size() == 0);

		int nLoops = 10;

	    for (int i = 0; i < nLoops; i++) {
	        testList.add("item " + i);
	    }

	    assertTrue(testList.size() == nLoops);

	    for (int i = 0; i < nLoops; i++) {
	        assertTrue(testList.get(i).equals("item " + i));
	    }

	    testList.close();

	    List sameList = testList = new ListOnDistributedPersistedArray(NAME);

	    assertEquals(sameList.size(), nLoops);

	    for (int i = 0; i < nLoops; i++) {
	        assertTrue(sameList.get(i).equals("item " + i));
	    }
	}

	public void testRecovery2WithUnderlyingUpdate() {
		testList.setUnderlyingUpdate(true);
		testRecovery2();
	}

	public void testRecovery2() {
		testList.add("one");
		testList.add("two");
		testList.add("three");

		testList.remove(0);

		testList.close();

		List sameList = testList = new ListOnDistributedPersistedArray(NAME);

		// On reload the leading delimiter gives an offset of 1, so "two" is at index 0.
		assertTrue(sameList.get(0).equals("two"));
		assertTrue(sameList.get(1).equals("three"));
		assertEquals(sameList.size(), 2);
	}

	public void testRecovery3() {
	    int nLoops = 100;
	    testList.add(Integer.toString(-1));

	    for (int i = 0; i < nLoops; i++) {
	        // Each set overwrites the same slot, so after reload the size is 1 and the value is
	        // the last one written, "99".
	        testList.set(0, Integer.toString(i));
	    }

	    testList.close();

	    List sameList = testList = new ListOnDistributedPersistedArray(NAME);

	    assertEquals(sameList.size(), 1);
	    assertEquals(Integer.toString(nLoops - 1), sameList.get(0));
	}

	/**
	 * Tests fail over case
	 */

	public void testFailOver() {
		DummyClusterServer server1 = new DummyClusterServer(true);
		DummyClusterServer server2 = new DummyClusterServer(false);

		// The instance must be set before construction, because the constructor registers its
		// listener with ClusterHandle.getInstance() and sets underlyingUpdate to the opposite of
		// isPrimary().
		ClusterHandle.setInstance(server1);
		ListOnDistributedPersistedArray list1 = new ListOnDistributedPersistedArray(NAME + "1");

		ClusterHandle.setInstance(server2);
		ListOnDistributedPersistedArray list2 = new ListOnDistributedPersistedArray(NAME + "2");

		assertFalse("List1 underlyingUpdate", list1.isUnderlyingUpdate());
		assertTrue("List2 underlyingUpdate", list2.isUnderlyingUpdate());

		// setPrimary fires a ClusterPrimaryStatusEvent to the registered listeners; neither list
		// was overridden, so each flips its underlyingUpdate.
		server1.setPrimary(false);
		server2.setPrimary(true);

		assertTrue("List1 underlyingUpdate", list1.isUnderlyingUpdate());
		assertFalse("List2 underlyingUpdate", list2.isUnderlyingUpdate());

		list1.close();
		list2.close();
	}

	public void testClusteredList() {
		// Both instances open the store at NAME; with underlyingUpdate on, sharedList rescans the
		// array on each size() call and so sees the adds made through testList.
		ListOnDistributedPersistedArray sharedList =  new ListOnDistributedPersistedArray(NAME);

		testList.setUnderlyingUpdate(false);
		sharedList.setUnderlyingUpdate(true);

		for (int i = 0; i < 10; i++) {
			testList.add(new Integer(i));
		}

		assertEquals("list sizes same", testList.size(), sharedList.size());

		sharedList.close();
	}

	/**
	 * Dummy cluster server implementation
	 */

	private class DummyClusterServer implements IClusterServer {
		private boolean primary;
		/**
		 * Holds the lists' primary-status listeners so that setPrimary can notify them.
		 */
		private DefaultNotifySupport notifySupport = new DefaultNotifySupport();

		/**
		 * Constructor
		 *
		 * @param primary whether this server starts as primary
		 */

		public DummyClusterServer(boolean primary) {
			// The event fired here reaches no list, because none can register until the server
			// exists.
			setPrimary(primary);
		}

		public void init(String sTopic, String sHostname, Element dom) throws Exception{}
		public String getFilePath() {return null;}
		public INode[] getAllNodes() {return new INode[0];}
		public DistributedTransaction[] distribute(DistributedTransaction dt) {return new DistributedTransaction[0];}
		public void waitForNodes(DistributedTransaction[] dts) {}
		public void waitForNodes(DistributedTransaction[] dts, long lTimeout) {}
		public void addPrimaryStatusEventListener(ICSEventListener listener) { notifySupport.addListener(listener); }
		public void removePrimaryStatusEventListener(ICSEventListener listener) { notifySupport.removeListener(listener); }
		public String getClusterID() {return null;}
		public String getID() {return null;}
		public boolean isActive() {return true;}
		public boolean isPrimary() {return primary;}
		void setPrimary(boolean primary) {
			this.primary = primary;
			notifySupport.fireNotify(new ClusterPrimaryStatusEvent(this,primary));
		}
		public void setActive(boolean active){}
		public void shutdown(boolean shutdown){}
	}
}
