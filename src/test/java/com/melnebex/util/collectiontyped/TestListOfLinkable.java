/*
 * Exercises ListOfLinkable with LinkableBase elements under JUnit, each test starting from a fresh
 * empty list made in setUp and dropped in tearDown. The tests check that an element can be added
 * only once, that removing an absent element is harmless and returns false, and that get, indexOf,
 * set, iterator and toArray agree on order. testPerformance only prints timings of repeated
 * remove-and-insert against an ArrayList and asserts nothing. main runs just that test outside a
 * JUnit runner.
 */
package com.melnebex.util.collectiontyped;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class TestListOfLinkable extends TestCase {
	private ListOfLinkable lol = null;

	protected void setUp() throws Exception {
		super.setUp();
		
		lol = new ListOfLinkable();
	}

	protected void tearDown() throws Exception {
		lol = null;
		
		super.tearDown();
	}

	/**
	 * A second add of the same element must throw IllegalArgumentException and leave the size at
	 * 1.
	 */
	public void testAddingTwice() {
		lol.setDebug(true);
		assertEquals(0, lol.size());
		LinkableBase father = new LinkableBase();
		lol.add(father);
		assertEquals(1, lol.size());
		try {
			lol.add(father);
			// Reached only when no exception was thrown, so the test fails here.
			assertTrue( "Adding existing element did not throw exception", false ); 
		} catch ( IllegalArgumentException expectedException ) {
			assertEquals( 1, lol.size() );
		}
	}
	
	public void testRemovingTwice() {
		lol.setDebug(true);
		assertEquals(0, lol.size());
		LinkableBase father = new LinkableBase();
		lol.add(father);
		assertEquals(1, lol.size());
		lol.remove(father);
		assertEquals(0, lol.size());
		// Removing an element already removed must not throw and must leave the size at 0.
		lol.remove(father);
		assertEquals(0, lol.size());
	}
	
	public void testClear() {
		lol.setDebug(true);
		LinkableBase father = new LinkableBase();
		lol.add(father);
		assertEquals(1, lol.size());
		lol.clear();
		assertEquals(0, lol.size());
	}


	public void testPerformance() {
		// ListOfLinkable runs ten times as many cycles as the ArrayList.
		final long MAX_LOL_ITERATIONS   = 10000000;
		final long MAX_LIST_ITERATIONS  = 1000000;

		List list = new ArrayList();
		String one   = "0";
		String two   = "1";
		String three = "2";
		String four  = "3";
		String five  = "4";
		list.add(one);
		list.add(two);
		list.add(three);
		list.add(four);
		list.add(five);
		long start = System.currentTimeMillis();
		for (int i = 0; i < MAX_LIST_ITERATIONS; i++) {
			// remove and add to test retrieval efficiency
			list.remove(three);
			list.add(2, three);
		}
		long end        = System.currentTimeMillis();
		long diff       = end - start;
		// Converts milliseconds to cycles per second: 1,000,000 cycles in 500 ms gives 1,000,000 *
		// 1000 / 500 = 2,000,000; a zero elapsed time reports 0 instead of dividing by zero.
		long iterations = diff == 0 ? 0 : (MAX_LIST_ITERATIONS * 1000) / diff;
		System.out.println("LinkedList "  + iterations + " per second");

		LinkableBase lb0 = new LinkableBase();
		LinkableBase lb1 = new LinkableBase();
		LinkableBase lb2 = new LinkableBase();
		LinkableBase lb3 = new LinkableBase();
		LinkableBase lb4 = new LinkableBase();
		lol.add(lb0);
		lol.add(lb1);
		lol.add(lb2);
		lol.add(lb3);
		lol.add(lb4);
		start = System.currentTimeMillis();
		for (int i = 0; i < MAX_LOL_ITERATIONS; i++) {
			// remove and add to test retrieval efficiency
			lol.remove(lb2);
			// Reinserts lb2 at index 2, its old position, so each cycle ends with the same
			// five-element order.
			lol.add(2, lb2);
		}
		end        = System.currentTimeMillis();
		diff       = end - start;
		iterations = diff == 0 ? 0 : (MAX_LOL_ITERATIONS * 1000) / diff;
		System.out.println("ListOfLinkable "  + iterations + " per second");
	}
	
	public void testGetSetIterator() {
		lol.setDebug(true);
		LinkableBase[] father = new LinkableBase[5];
		for (int i=0; i<father.length; i++) {
			father[i] = new LinkableBase();
			lol.add(father[i]);
		}
		assertEquals(father.length, lol.size());

		// ensure the lol contains the right elements in the right order
		for (int i=0; i<lol.size(); i++) {
			// Both lookups must follow insertion order: element i sits at index i.
			assertEquals(father[i], lol.get(i));
			assertEquals( i, lol.indexOf( father[ i ] ) );

		}
		int count = 0;
		Iterator iter = lol.iterator();
		while (iter.hasNext()) {
			assertEquals(father[count++], iter.next());
		}
		
		LinkableBase[] son = new LinkableBase[5];
		for (int i=0; i<son.length; i++) {
			son[i] = new LinkableBase();
			// set replaces in place, so the size stays 5 and each son takes its father's index.
			lol.set(i, son[i]);
		}
		assertEquals(son.length, lol.size());
		
		// ensure the lol contains the right elements in the right order
		for (int i=0; i<lol.size(); i++) {
			assertEquals(son[i], lol.get(i));
			assertEquals( i, lol.indexOf( son[ i ] ) );
		}
		count = 0;
		iter = lol.iterator();
		while (iter.hasNext()) {
			assertEquals(son[count++], iter.next());
		}
		
		for (int i=0; i<son.length; i++) {
			// remove returns true for each present element, emptying the list.
			assertEquals(true, lol.remove(son[i]));
		}
		assertEquals(0, lol.size());
	}
	
	public void testRemove() {
		lol.setDebug( true );
		LinkableBase element = new LinkableBase();
		assertEquals( 0, lol.size() );
		assertTrue( ! lol.contains( element ) );
		lol.add( element );
		assertEquals( 1, lol.size() );
		assertTrue( lol.contains( element ) );
		assertTrue( lol.remove( element ) );
		assertEquals( 0, lol.size() );
		assertTrue( ! lol.contains( element ) );
		assertTrue( ! lol.remove( element ) );
		assertEquals( 0, lol.size() );
		assertTrue( ! lol.contains( element ) );
	}
	
	public void testToArray() {
		lol.setDebug(true);

		final int arrayCount = 5;
		LinkableBase[] father = new LinkableBase[arrayCount];

		for (int i=0; i<arrayCount; i++) {
			father[i] = new LinkableBase();
			lol.add(father[i]);
		}

		// One slot larger than the list, so toArray must fill this array rather than allocate a
		// new one.
		Object[]    array = new Object[lol.size()+1];
		Object[] outArray = lol.toArray(array);

		// Since the array that was passed in was large enough to hold
		// the entire list, test to make sure the same array was
		// returned.
		assertSame(array, outArray);

		// Test to make sure the the array contains the lol's contents
		for (int i=0; i<lol.size(); i++) {
			assertSame(father[i], array[i]);
		}

		// Test to make sure that the element of the array past the
		// end of the ListOfLinkable is null as specified in the Collections API.
		assertNull(array[lol.size()]);
	}
	
	
	/**
	 * Calls setUp and testPerformance directly, without tearDown, to get timings outside a JUnit
	 * runner.
	 */
	public static void main( String[] args ) throws Exception {
		TestListOfLinkable unitTest = new TestListOfLinkable();
		
		unitTest.setUp();		
		unitTest.testPerformance();
	}
}
