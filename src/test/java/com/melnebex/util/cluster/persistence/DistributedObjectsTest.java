/*
 * Exercises the distributed hashtable, array list and FIFO queue through their collection-style
 * methods, checking the results against strings built in plain Java. setUp fetches each collection
 * by name from its getInstance factory before every test, and tearDown shuts the ObjectRegistry
 * down afterwards. Each test ends by calling clear() on its collection.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Examples of distributed collections
 */
public class DistributedObjectsTest extends TestCase {
	private DistributedFIFOQueue queue_;
	private DistributedArrayList array_;
	private DistributedHashtable hashtable_;

	/**
	 * Every test builds this many strings, and each one embeds its index t, so no two are equal
	 * even when the time stamps repeat.
	 */
	private static final int ARRAY_LENGTH = 100;
	
	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() {
		System.out.println("setUp called");
		queue_ = (DistributedFIFOQueue) DistributedFIFOQueue.getInstance("DistributedObjectsTest");
		array_=(DistributedArrayList) DistributedArrayList.getInstance("DistributedArrayList");
		hashtable_=(DistributedHashtable) DistributedHashtable.getInstance("DistributedHashtable");
	}
	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() {
		System.out.println("Teardown called");
		ObjectRegistry.getInstance().shutdown();
	}
	/**
	 * Tests hashtable functions
	 */
	public void testHashtable() {
		String tempString[]= new String[ARRAY_LENGTH];
		Object tempData[]= new Object[tempString.length];
		Map map=new HashMap();
		for(int t=0;t<tempString.length;t++){
			// Keys start with "test" and values with "data", so no key can ever equal a value.
			tempString[t]="test " + t + " " + System.currentTimeMillis();
			tempData[t]="data " + t + " " + System.currentTimeMillis();
			map.put(tempString[t],tempData[t]);
			hashtable_.put(tempString[t],tempData[t]);
		}

		assertEquals(hashtable_.size(), ARRAY_LENGTH);
		Enumeration keys= hashtable_.keys();
		int j=0;
		while(keys.hasMoreElements()){
			Object key= (Object)keys.nextElement();
			assertTrue(hashtable_.containsKey(key));
			// contains is expected to search values rather than keys, so a key must not be found
			// here.
			assertFalse(hashtable_.contains(key));
			String rval= (String)hashtable_.remove(key);
			assertEquals(map.get(key),rval);
			j++;
		}
		// Each of the 100 keys is seen and removed once, which must leave the table empty.
		assertEquals(j,ARRAY_LENGTH);
		assertTrue(hashtable_.isEmpty());
		
		
		hashtable_.putAll(map);
		
		Enumeration elements= hashtable_.elements();
		j=0;
		while(elements.hasMoreElements()){
			assertTrue(hashtable_.containsValue(elements.nextElement()));
			j++;
		}
		assertEquals(j,ARRAY_LENGTH);
		
		Set set=hashtable_.keySet();
		Object[] obj=set.toArray();
		for(int t=0;t<obj.length;t++){
			assertEquals(map.get(obj[t]),hashtable_.get(obj[t]));
		}
		
		set=hashtable_.entrySet();
		obj=set.toArray();
		Collection collection=hashtable_.values();
		Object[] col=collection.toArray();
		
		// col comes from values() and obj from entrySet(), whose orders may differ, so col[t] is
		// only checked to be some value of map, not the value of entry t.
		for(int t=0;t<obj.length;t++){
			assertTrue(map.containsValue(col[t]));
			Object entryKey=((Map.Entry)obj[t]).getKey();
			assertEquals(map.get(entryKey),hashtable_.get(entryKey));
		}
		hashtable_.clear();
		assertTrue(hashtable_.isEmpty());
	}
	public void testArrayList() {
		try{
		String tempString[]= new String[ARRAY_LENGTH];
		Collection collection=new ArrayList();
		for(int t=0;t<tempString.length;t++){
			tempString[t]="test " + t + " " + System.currentTimeMillis();
			collection.add(tempString[t]);
		}
		for(int t=0;t<tempString.length;t++){
			array_.add(tempString[t]);
		}
		// Removing from the end leaves the lower indices in place, so remove(t) returns
		// tempString[t] for t from 99 down to 0.
		for(int t=tempString.length-1;t>=0;t--){
			assertEquals(array_.remove(t),tempString[t]);
		}
		assertTrue(array_.isEmpty());
		
		// Inserting at 0 from the last string backwards rebuilds the original order: after
		// inserting 99, 98, ... 0, index 0 holds tempString[0].
		for(int t=tempString.length-1;t>=0;t--){
			array_.add(0,tempString[t]);
		}
		
		for(int t=0;t<tempString.length;t++){
			String rval=(String)array_.remove(0);
			assertEquals(rval,tempString[t]);
		}
		assertTrue(array_.isEmpty());

		for(int t=0;t<tempString.length;t++){
			array_.add(tempString[t]);
		}
		
		for(int t=0;t<tempString.length;t++){
			// All strings are distinct, so lastIndexOf and indexOf both give t.
			assertEquals(array_.lastIndexOf(tempString[t]),t);
		}
		for(int t=0;t<tempString.length;t++){
			assertTrue(array_.contains(tempString[t]));
		}

		for(int t=0;t<tempString.length;t++){
			assertEquals(array_.indexOf(tempString[t]),t);
		}
		
		
		Object[] toArrayTemp=array_.toArray();
		
		for(int t=0;t<toArrayTemp.length;t++){
			assertEquals(toArrayTemp[t],tempString[t]);
		}
		for(int t=0;t<tempString.length;t++){
			assertEquals(array_.get(t),tempString[t]);
		}

		array_.clear();
		assertTrue(array_.isEmpty());
		}catch(Exception e){
			e.printStackTrace();
			fail("Exception:"+e);
		}
	}
	/**
	 * Tests queue functions
	 */
	public void testDistributedFIFOQueue() {
		try{
		String tempString[]= new String[ARRAY_LENGTH];
		for(int t=0;t<tempString.length;t++){
			tempString[t]="test " + t + " " + System.currentTimeMillis();
		}
		// The queue must start empty, so peek returns null before anything is put.
		assertEquals(queue_.peek(),null);
		for(int t=0;t<tempString.length;t++){
			queue_.put(tempString[t]); //place items in the queue
		}
		assertEquals(queue_.peek(), tempString[0]);
		for(int t=0;t<tempString.length;t++){
			assertEquals(queue_.get(),tempString[t]);
		}
		// With the queue drained, the timed get(10L) gives up and returns null instead of
		// blocking.
		assertEquals(queue_.get(10L), null);//test timeout
		for(int t=tempString.length-1;t>=0;t--){
			queue_.put(tempString[t]); //place items in the queue
		}
		// Items put in reverse order come out in that same reverse order, which shows first-in
		// first-out behaviour.
		for(int t=tempString.length-1;t>=0;t--){
			assertEquals(queue_.get(10L),tempString[t]);
		}
		for(int t=0;t<tempString.length;t++){
			queue_.put(tempString[t]); //place items in the queue
		}
		// clear() drops the 100 items just put, so peek has nothing to return.
		queue_.clear();
		assertEquals(queue_.peek(),null);
		}catch(Exception e){
			e.printStackTrace();
			fail("Exception:"+e);
		}
	}
	/**
	 * Start the test
	 * @param args
	 */
	public static void main(String[] args) {
		// Basic logging is set up before the text runner runs every test in this class.
		LoggerManager.setupBasicConfiguration();
		TestRunner.run(DistributedObjectsTest.class);
	}
}
