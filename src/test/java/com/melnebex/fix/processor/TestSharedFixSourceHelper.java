package com.melnebex.fix.processor;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Party;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.selector.FIXMessageSelector;
import com.melnebex.util.messaging.IMessageSource;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Tests of SharedFixSourceHelper.
 * 
 * @see SharedFixSourceHelper#register
 */
public class TestSharedFixSourceHelper extends TestCase
{
	// For simplicity, all parties will follow a notational scheme where 
	// zero means the field isn't looked-at/set, and non-zero means it 
	// holds a value. 
	private IParty emptyParty = new Party(null, null, null);	// 000
	/**
	 * Ordered from least to most specific, so a larger index means more IDs set. Index i here is
	 * 100, 110, 111 for i = 0, 1, 2. There is no empty entry, so loops over this array start at 0.
	 */
	private IParty targetParties[] = {
		new Party("TargetCompID1", null, null),						// 100
		new Party("TargetCompID1", "TargetSubID1", null),			// 110
		new Party("TargetCompID1", "TargetSubID1", 					// 111  
					"TargetLocationID1") };
	/**
	 * Same shape and index meaning as targetParties but with different values. A pair built from
	 * the same indexes has equal specificity and never shares an ID with it.
	 */
	private IParty altTargetParties[] = {
		new Party("TargetCompID2", null, null),						// 100
		new Party("TargetCompID2", "TargetSubID2", null),			// 110
		new Party("TargetCompID2", "TargetSubID2", 					// 111
					"TargetLocationID2") };
	/**
	 * Index j here is the number of IDs set (0 to 3), one ahead of targetParties. Loops that start
	 * at j = 1 skip the empty sender set.
	 */
	private IParty senderParties[] = {
		new Party(null, null, null),								// 000
		new Party("SenderCompID1", null, null),						// 100	
		new Party("SenderCompID1", "SenderSubID1", null),			// 110
		new Party("SenderCompID1", "SenderSubID1", 					// 111  
					"SenderLocationID1") };
	private IParty altSenderParties[] = {
		new Party(null, null, null),								// 000
		new Party("SenderCompID2", null, null),						// 100	
		new Party("SenderCompID2", "SenderSubID2", null),			// 110
		new Party("SenderCompID2", "SenderSubID2", 					// 111
					"SenderLocationID2") };
	
	/**
	 * All four are comp-ID-only parties. tc1/tc2 and sc1/sc2 differ only in their comp ID.
	 */
	private IParty tc1 = targetParties[0];		// Abbreviate to keep dot formatting below palatable
	private IParty tc2 = altTargetParties[0];
	private IParty sc1 = senderParties[1];
	private IParty sc2 = altSenderParties[1];
	private SharedFixSourceHelper helper;
	
	protected void setUp() throws Exception
	{
		// A fresh helper per test. Several tests never unregister, so registrations must not carry
		// over into the next test.
		helper = new SharedFixSourceHelper();
	}
	
	/**
	 * Tests the MultiMap used in SharedFixSourceHelper.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	@SuppressWarnings("unchecked")
	public void testMultiMap() throws Exception
	{
		// Create keys and values to examine MultiMap behavior
		String key1 = new String("key1");
		String key2 = new String("key2");
		String value1 = new String("value1");
		String value2 = new String("value2");
		String value3 = new String("value3");
		MultiMap map = new MultiHashMap();
		
		assertEquals(0, map.size());
		assertEquals(0, map.values().size());
		
		// Map key1 to value1
		map.put(key1, value1);
		assertEquals(1, map.size());
		// get returns the Collection of all values for the key, or null once the key is gone.
		Collection c = (Collection)map.get(key1);
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		assertTrue(map.containsValue(value1));
		c = map.values();
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		
		// Map key1 to value2
		map.put(key1, value2);
		assertEquals(1, map.size());
		c = (Collection)map.get(key1);
		assertEquals(2, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(map.containsValue(value1));
		assertTrue(map.containsValue(value2));
		c = map.values();
		assertEquals(2, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		
		// Map key1 to value1 again
		map.put(key1, value1);
		// Duplicates are kept: a second put of value1 grows key1 to 3 values, while size() still
		// counts keys only.
		assertEquals(1, map.size());
		c = (Collection)map.get(key1);
		assertEquals(3, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(map.containsValue(value1));
		assertTrue(map.containsValue(value2));
		c = map.values();
		assertEquals(3, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		
		// Map key2 to value1
		map.put(key2, value1);
		assertEquals(2, map.size());
		c = (Collection)map.get(key2);
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		assertTrue(map.containsValue(value1));
		assertTrue(map.containsValue(value2));
		c = map.values();
		// values() spans every key, so value1 is counted twice here (once under key1, once under
		// key2) for a total of 4.
		assertEquals(4, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		
		// Map key1 to value3
		map.put(key1, value3);
		assertEquals(2, map.size());
		c = (Collection)map.get(key1);
		assertEquals(4, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(c.contains(value3));
		assertTrue(map.containsValue(value1));
		assertTrue(map.containsValue(value2));
		assertTrue(map.containsValue(value3));
		c = map.values();
		assertEquals(5, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(c.contains(value3));
		
		// Removes one occurrence of value1 from key1 only. key1 drops from 4 to 3 values and still
		// contains value1, and key2 is untouched.
		map.remove(key1, value1);
		assertEquals(2, map.size());
		c = (Collection)map.get(key1);
		assertEquals(3, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(c.contains(value3));
		c = (Collection)map.get(key2);
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		assertTrue(map.containsValue(value1));
		assertTrue(map.containsValue(value2));
		assertTrue(map.containsValue(value3));
		c = map.values();
		assertEquals(4, c.size());
		assertTrue(c.contains(value1));
		assertTrue(c.contains(value2));
		assertTrue(c.contains(value3));
		
		map.remove(key1);
		assertEquals(1, map.size());
		// After removing a key, get gives null rather than an empty collection.
		assertNull(map.get(key1));
		c = (Collection)map.get(key2);
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		assertTrue(map.containsValue(value1));
		assertFalse(map.containsValue(value2));
		assertFalse(map.containsValue(value3));
		c = map.values();
		assertEquals(1, c.size());
		assertTrue(c.contains(value1));
		assertFalse(c.contains(value2));
		assertFalse(c.contains(value3));
		
		map.remove(key2);
		assertEquals(0, map.size());
		assertNull(map.get(key2));
		assertFalse(map.containsValue(value1));
		assertEquals(0, map.values().size());
	}

	/**
	 * Tests that sources can be registered/unregistered, and that we can
	 * then obtain the source from a registered (target, sender party) pair.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testBasicRegistration() throws Exception
	{
		// Register a source for an ID pair
		FIXSourceBase source = new FIXSourceBase();
		ConnectionPoint cp = new ConnectionPoint(tc1, sc1);
		addConnectionPoint(source, cp);
		helper.register(cp, source);
		IFIXSource sources[] = helper.getRegisteredSources();
		assertNotNull(sources);
		assertEquals(1, sources.length);	// 1 source for 1 ID set
		assertEquals(source, helper.getSource(cp));

		// Now unregister it and confirm it's gone
		helper.unregister(source);
		sources = helper.getRegisteredSources();
		assertNotNull(sources);
		assertEquals(0, sources.length);
		
		// Register two sources for a pair of ID pairs that share 1 ID
		// (that is, cp != otherCP, but cp.target == otherCP.target).
		FIXSourceBase otherSource = new FIXSourceBase();
		// Shares target tc1 with cp but has a different sender comp ID, so both lookups must still
		// resolve to their own source.
		ConnectionPoint otherCP = new ConnectionPoint(tc1, sc2);
		addConnectionPoint(otherSource, otherCP);
		helper.register(cp, source);
		helper.register(otherCP, otherSource);
		sources = helper.getRegisteredSources();
		assertNotNull(sources);
		assertEquals(2, sources.length);
		assertEquals(source, helper.getSource(cp));
		assertEquals(otherSource, helper.getSource(otherCP));
		
		// Unregister otherSource and confirm only the original remains
		helper.unregister(otherSource);
		sources = helper.getRegisteredSources();
		assertNotNull(sources);
		assertEquals(1, sources.length);
		assertEquals(source, helper.getSource(cp));
		assertNull(helper.getSource(otherCP));
		
		// Unregister original and confirm no IDs remain
		helper.unregister(source);
		sources = helper.getRegisteredSources();
		assertNotNull(sources);
		assertEquals(0, sources.length);
		assertNull(helper.getSource(cp));
		assertNull(helper.getSource(otherCP));
	}
	
	private void addConnectionPoint(final IMessageSource source, final IConnectionPoint cp)
	{
		// The listener is a separate FIXSourceBase. Only the selector carrying cp ties this entry
		// to the connection point.
		SelectableListenerEntry entry = new SelectableListenerEntry(new FIXMessageSelector(false, cp), new FIXSourceBase());
		source.addMessageListenerEntry(entry);
	}
	
	/**
	 * Tests that a call to getSource() with an "empty" IConnectionPoint returns
	 * the single registered source, and null once a second source is registered.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testEmptyConnectionPoint() throws Exception
	{
		ConnectionPoint cp = new ConnectionPoint(emptyParty, emptyParty);
	
		// Nested loops that should traverse all permutations of possible ID sets
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 0; j < senderParties.length; ++j)
			{	
				// Register a source for an ID pair...
				ConnectionPoint idConnectionPoint = new ConnectionPoint(targetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				addConnectionPoint(source, idConnectionPoint);
				helper.register(idConnectionPoint, source);
				// With exactly one source registered, the all-empty point resolves to it whatever
				// IDs it was registered with.
				assertEquals(source, helper.getSource(cp));
				
				// If there's a second ID set, the lookup just returns null
				ConnectionPoint idConnectionPoint2 = new ConnectionPoint(altTargetParties[i], altSenderParties[j]);
				FIXSourceBase source2 = new FIXSourceBase();
				addConnectionPoint(source2, idConnectionPoint2);
				helper.register(idConnectionPoint2, source2);
				assertNull(helper.getSource(cp));
				
				// Both are removed so each iteration starts with no sources; otherwise the
				// single-source assertion above would fail on the next pass.
				helper.unregister(source);
				helper.unregister(source2);
			}
		}
	}

	/**
	 * Tests basic registration/lookup functionality, where the IFIXSource being
	 * looked-up was registered with the EXACT same IDs.  This verifies that each ID set
	 * (both those extracted from IConnectionPoints and those we query SharedFixSourceHelper
	 * with) has an exact ID match. 
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	@SuppressWarnings("unchecked")
	public void testExactMatch() throws Exception
	{		
		// We maintain a map so we can confirm the connection point mapping like so:
		//		For cp -> source, 
		//		helper.getSource(cp) == source
		Map sourceMap = new HashMap();
		
		// Nested loops that should traverse all permutations of possible ID sets
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 0; j < senderParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				// sourceMap mirrors every registration. validateTestMap rechecks all earlier pairs
				// after each new one, so a registration must never change an exact lookup made
				// before it. The four blocks make 48 registrations and about 1176 lookups, and
				// nothing is unregistered.
				sourceMap.put(cp, source);
				validateTestMap(sourceMap);
			}
		}
		// The mixed blocks pair known targets with alt senders and the reverse, so new points
		// share one whole side with earlier ones.
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 0; j < altSenderParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], altSenderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				sourceMap.put(cp, source);
				validateTestMap(sourceMap);
			}
		}
		for (int i = 0; i < altTargetParties.length; ++i)
		{
			for (int j = 0; j < senderParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(altTargetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				sourceMap.put(cp, source);
				validateTestMap(sourceMap);
			}
		}		
		for (int i = 0; i < altTargetParties.length; ++i)
		{
			for (int j = 0; j < altSenderParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(altTargetParties[i], altSenderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				sourceMap.put(cp, source);
				validateTestMap(sourceMap);
			}
		}		
	}
	

	/**
	 * Uses the passed sourceMap to verify for each connection point key that
	 * helper.getSource(key) == expectedFixSource.
	 * 
	 * @param sourceMap map with keys of type ConnectionPoint and values of type FIXSource.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	@SuppressWarnings("unchecked")
	private void validateTestMap(Map sourceMap) throws Exception
	{
		Set entries = sourceMap.entrySet();
		for (Iterator ei = entries.iterator(); ei.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)ei.next();
			IConnectionPoint key = (IConnectionPoint)entry.getKey();
			IFIXSource expectedFixSource = (IFIXSource)entry.getValue();
			assertEquals(expectedFixSource, helper.getSource(key));
		}		
	}

	/**
	 * Tests the case where an IFIXSource is registered with an unambiguous 
	 * (external) target ID and an unknown sender ID (us), and then queried
	 * with an unambiguous (external) target ID and no sender ID (indicating
	 * it is a new session request).
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testExternalIDsWithAmbiguity() throws Exception
	{
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 1; j < senderParties.length; ++j)
			{	
				// Register a source for an unknown ID pair (same set of external targets,
				// but any set of senders except the empty set).
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				
				// Query with the targets ID set filled in and the senders ID set left empty.
				// Where this creates ambiguity, null is expected.
				for (int k = 0; k < targetParties.length; ++k)
				{
					ConnectionPoint targetOnlyCP = new ConnectionPoint(targetParties[k], emptyParty);
					String testInfo = "Loop (i,j,k)=(" + i + "," + j + "," + k + ")";
					// Registrations pile up across iterations because nothing is unregistered, so
					// each query also runs against every earlier source. A match is expected only
					// for a comp-ID-only sender set and a query target at least as specific. For
					// example, i = 1, j = 1 gives null for k = 0 and the source for k = 1 or 2.
					if ((j == 1) && ((i <= 0) || (k >= i)))
					{
						// The registered sender set holds only a comp ID and the queried
						// target set is at least as specific as the registered one.
						assertEquals(testInfo, source, helper.getSource(targetOnlyCP));
					}
					else
					{
						// Otherwise a request without our ID set is ambiguous, so we get null.
						assertNull(testInfo, helper.getSource(targetOnlyCP));
					}
				}
			}
		}
	}

	/**
	 * Tests the cases where an IFIXSource is registered with a fully-specified ID set, and
	 * then queried with ID sets where the external (target) values partially match the
	 * registered set and the left are blank.  This verifies that handling of empty ID values
	 * is correct. 
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testExternalIDsWithoutAmbiguity() throws Exception
	{
		FIXSourceBase source = new FIXSourceBase();
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 1; j < senderParties.length; ++j)
			{	
				// Register a source for an ID pair (all target sets and all sender
				// sets except the case where the sender set is empty).
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				// The one source is registered for every pair, so overlapping matches cannot
				// conflict. Every target-only query sharing comp ID 1 must find it, even when less
				// specific than the registration.
				helper.register(cp, source);
				
				// Now try requests with each set of target IDs and an empty sender ID set.
				for (int k = 0; k < targetParties.length; ++k)
				{
					ConnectionPoint targetOnlyCP = new ConnectionPoint(targetParties[k], emptyParty);
					assertEquals("Loop (i,j,k)=(" + i + "," + j + "," + k + ")", source, 
							helper.getSource(targetOnlyCP));
				}
				
				// Requests for the alternate targets with an empty sender ID set find nothing.
				for (int k = 0; k < altTargetParties.length; ++k)
				{
					// Alt targets carry a different comp ID, so no registration matches and the
					// result is null.
					ConnectionPoint targetOnlyCP = new ConnectionPoint(altTargetParties[k], emptyParty);
					assertNull("Loop (i,j,k)=(" + i + "," + j + "," + k + ")", 
						helper.getSource(targetOnlyCP));
				}	
			}
		}
	}

	/**
	 * Tests the cases where an IFIXSource is registered with a fully-specified ID set, and
	 * then queried with ID sets where some, but not all, of the internal (sender) values partially 
	 * match the registered set and the remainder are blank.  This verifies that handling of 
	 * empty ID values is correct. 
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testAllIDsWithoutAmbiguity() throws Exception
	{
		// As above, a single shared source means no query with matching comp IDs can be ambiguous.
		FIXSourceBase source = new FIXSourceBase();
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 1; j < senderParties.length; ++j)
			{	
				// Register a source for an ID pair (all target sets and all sender
				// sets except the case where the sender set is empty).
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				helper.register(cp, source);
				
				// Now try requests with the same set of targets IDs and same sender ID sets
				for (int k = 0; k < targetParties.length; ++k)
				{
					for (int l = 1; l < senderParties.length; ++l)
					{	
						ConnectionPoint targetOnlyCP = new ConnectionPoint(targetParties[k], senderParties[l]);
						assertEquals("Loop (i,j,k,l)=(" + i + "," + j + "," + k + "," + l + ")", 
							source, helper.getSource(targetOnlyCP));
					}
				}
			}
		}
	}

	/**
	 * This version of testAllIDsWithoutAmbiguity() enables ambiguity in sources registered
	 * with SharedFixSourceHelper to verify a wide set of ambiguity scenarios are explicitly
	 * handled and tagged to return null when they arise.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testAllIDsWithAmbiguity() throws Exception
	{
		for (int i = 0; i < targetParties.length; ++i)
		{
			for (int j = 1; j < senderParties.length; ++j)
			{	
				// Register a source for an ID pair (all target sets and all sender
				// sets except the case where the sender set is empty).
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				addConnectionPoint(source, cp);
				helper.register(cp, source);
				
				// Now try requests with the same set of targets IDs and same sender ID sets
				for (int k = 0; k < targetParties.length; ++k)
				{
					for (int l = 1; l < senderParties.length; ++l)
					{	
						ConnectionPoint targetOnlyCP = new ConnectionPoint(targetParties[k], senderParties[l]);
						String testInfo = "Loop (i,j,k,l)=(" + i + "," + j + "," + k + "," + l + ")";
						// For example, registering target 110 and sender 110 (i = 1, j = 2): query
						// (111, 111) returns the source, while (100, 111) or (110, 100) returns
						// null.
						if ((k >= i) && (l >= j))
						{
							// The queried target and sender sets are at least as specific
							// as the registered ones, so the registered source matches.
							assertEquals(testInfo, source, helper.getSource(targetOnlyCP));
						}
						else
						{
							// The queried sets are less specific than the registered ones,
							// so no source is returned.
							assertNull(testInfo, helper.getSource(targetOnlyCP));
						}
					}
				}
				
				// Removed each pass so only one source is registered when the checks run.
				helper.unregister(source);
			}
		}
	}

	/**
	 * Tests that an IFIXSource can be registered for a set of (ourParty, externalParty) 
	 * for multiple external parties and all will work, and that when a second IFIXSource
	 * is registered for another set where ourParty is the same but the externalParty is 
	 * different only the second source is returned.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testMultipleExternalParties() throws Exception
	{
		ConnectionPoint cp = new ConnectionPoint(tc1, sc1);
		FIXSourceBase source = new FIXSourceBase();
		addConnectionPoint(source, cp);
		helper.register(cp, source);
		// The two overloads differ in where they start: the sender-array form skips the empty
		// index 0, and the target-array form covers every entry.
		validateFixSource(tc1, senderParties, source);
		validateFixSource(targetParties, sc1, source);
		
		ConnectionPoint cp2 = new ConnectionPoint(tc2, sc1);
		FIXSourceBase source2 = new FIXSourceBase();
		addConnectionPoint(source2, cp2);
		helper.register(cp2, source2);
		// source is still registered here. Only lookups naming tc2 or pairing alt targets with sc1
		// are checked, and those must pick source2.
		validateFixSource(tc2, senderParties, source2);
		validateFixSource(altTargetParties, sc1, source2);
	}
	
	/**
	 * Tests that an IFIXSource can be registered for a set of (ourParty, externalParty) 
	 * for multiple external parties and all will work, and that when a second IFIXSource
	 * is registered for another set where both ourParty and externalParty are different
	 * only the second source is returned.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testMultipleParties() throws Exception
	{
		ConnectionPoint cp = new ConnectionPoint(tc1, sc1);
		FIXSourceBase source = new FIXSourceBase();
		addConnectionPoint(source, cp);
		helper.register(cp, source);
		
		ConnectionPoint cp2 = new ConnectionPoint(tc1, sc2);
		FIXSourceBase source2 = new FIXSourceBase();
		addConnectionPoint(source2, cp2);
		helper.register(cp2, source2);
		
		// The bulk of this test is here...
		validateFixSource(tc1, altSenderParties, source2);
		validateFixSource(targetParties, sc2, source2);
	}
	
	/**
	 * Tests that each of the passed extParties, paired with expectedSource and
	 * ourParty, can be obtained with a call to helper.getSource().
	 * 
	 * @param ourParty				the ourParty in the params of the call.
	 * @param testExtParties		set of external parties
	 * @param expectedSource			the source expected all the time.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	private void validateFixSource(IParty ourParty, IParty testExtParties[], IFIXSource expectedSource)
			throws Exception
	{
		// Starts at 1 because index 0 of the sender arrays is the empty party.
		for (int i = 1; i < testExtParties.length; ++i)
		{
			ConnectionPoint cp = new ConnectionPoint(ourParty, testExtParties[i]);
			assertEquals("Loop i=" + i, expectedSource, helper.getSource(cp));
		}
	}

	/**
	 * Tests that each of testOurParties, paired with the source and extParty, can be
	 * obtained with a call to helper.getSource().
	 * 
	 * @param testOurParties				set of ourParties in args of call.
	 * @param extParty				the externalParty in the params of the call.
	 * @param expectedSource			the source expected all the time.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	private void validateFixSource(IParty testOurParties[], IParty extParty, IFIXSource expectedSource)
			throws Exception
	{
		// Starts at 0 because the target arrays have no empty entry.
		for (int i = 0; i < testOurParties.length; ++i)
		{
			ConnectionPoint cp = new ConnectionPoint(testOurParties[i], extParty);
			assertEquals("Loop i=" + i, expectedSource, helper.getSource(cp));
		}
	}

	/**
	 * Tests that an IFIXSource can be registered with a unique value for the external
	 * party and that no source is returned by a call to helper.getSource() for
	 * the same external party and a null our party. 
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testOurPartiesOnly() throws Exception
	{
		ConnectionPoint cp = new ConnectionPoint(targetParties[0], senderParties[1]);
		FIXSourceBase source = new FIXSourceBase();
		helper.register(cp, source);
		
		// A null reference in the first position, not an empty party. The lookup must return null
		// rather than throw.
		cp = new ConnectionPoint(null, senderParties[1]);
		assertNull(helper.getSource(cp));		
	}
	
	/**
	 * Confirms that the same IFIXSource message source can be registered with 
	 * multiple connection points, and obtained for each one.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testSharedFixSource() throws Exception
	{
		// Similar to testDistinctFixSources, except now I register multiple connection
		// points for the same source.
		ConnectionPoint cp = new ConnectionPoint(targetParties[1], senderParties[1]);
		FIXSourceBase source = new FIXSourceBase();
		helper.register(cp, source);
			
		// A second point for the same source. The query (100, 100) is less specific than each
		// registration on one side, yet both lead to the same source, so it resolves.
		// testDistinctFixSources repeats this with two sources and gets null.
		cp = new ConnectionPoint(targetParties[0], senderParties[2]);
		helper.register(cp, source);
			
		cp = new ConnectionPoint(targetParties[0], senderParties[1]);
		assertEquals(source, helper.getSource(cp));
	}
	
	/**
	 * Confirms that a lookup matching connection points registered for two
	 * different sources returns null.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testDistinctFixSources() throws Exception
	{
		ConnectionPoint cp = new ConnectionPoint(targetParties[1], senderParties[1]);
		FIXSourceBase source = new FIXSourceBase();
		helper.register(cp, source);
			
		cp = new ConnectionPoint(targetParties[0], senderParties[2]);
		FIXSourceBase source2 = new FIXSourceBase();
		helper.register(cp, source2);
			
		cp = new ConnectionPoint(targetParties[0], senderParties[1]);
		assertNull( helper.getSource(cp) );
	}
	
	/**
	 * Tests that when we register two Fix sources for overlapping connection
	 * points, no source is returned (due to ambiguity).
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testAmbiguousDistinctFixSources() throws Exception
	{
		// cp1/cp2 differ only in sender values, and cp3/cp4 only in target values. The query sits
		// below cp1 and cp3, which belong to one source, while cp2 and cp4 belong to the other.
		ConnectionPoint cp1 = new ConnectionPoint(targetParties[0], senderParties[2]);
		ConnectionPoint cp2 = new ConnectionPoint(targetParties[0], altSenderParties[2]);
		ConnectionPoint cp3 = new ConnectionPoint(targetParties[1], senderParties[1]);
		ConnectionPoint cp4 = new ConnectionPoint(altTargetParties[1], senderParties[1]);
		
		FIXSourceBase source1and3 = new FIXSourceBase();
		FIXSourceBase source2and4 = new FIXSourceBase();

		helper.register(cp1, source1and3);
		helper.register(cp2, source2and4);
		helper.register(cp3, source1and3);
		helper.register(cp4, source2and4);
		
		ConnectionPoint cpTest = new ConnectionPoint(targetParties[0], senderParties[1]);
		assertNull( helper.getSource(cpTest) );
	}
	
	/**
	 * Confirms that SharedFixSourceHelper.getConnectionPoint() both sets up an 
	 * IConnectionPoint object, and that it sets the IParty objects contained in the
	 * connection point with the ID fields that are set in the passed message
	 * (and sets the rest to null in the IParties if the message lacks some or all of the
	 * stuff in them).
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testConnectionPointExtraction() throws Exception
	{
		// Too-simple message
		Message msg = new Message();
		// Even a bare message yields a non-null connection point with non-null parties. Only their
		// ID properties are null.
		IConnectionPoint cp = helper.getConnectionPoint(msg);
		validateEmptyParty(cp.getExternalParty());
		validateEmptyParty(cp.getOurParty());
		
		// Message from the boolean constructor
		msg = new Message(true);
		cp = helper.getConnectionPoint(msg);
		validateEmptyParty(cp.getExternalParty());
		validateEmptyParty(cp.getOurParty());
		
		// Message with only a message type
		msg = new Message("D");
		cp = helper.getConnectionPoint(msg);
		validateEmptyParty(cp.getExternalParty());
		validateEmptyParty(cp.getOurParty());
		
		// From here on out, set sender and target party IDs to the same value
		String compID = "compID";
		msg = new Message();
		// The same value is used on both sides, so these checks show that each field is read, not
		// which tag feeds which party.
		msg.setField(56, compID);	// TargetCompID
		msg.setField(49, compID);	// SenderCompID
		cp = helper.getConnectionPoint(msg);
		validateParty(cp.getExternalParty(), compID, null, null);
		validateParty(cp.getOurParty(), compID, null, null);
		
		String subID = "subID";
		msg.setField(57, subID);	// TargetSubID
		msg.setField(50, subID);	// SenderSubID
		cp = helper.getConnectionPoint(msg);
		validateParty(cp.getExternalParty(), compID, subID, null);
		validateParty(cp.getOurParty(), compID, subID, null);
		
		String locID = "locationID";
		msg.setField(143, locID);	// TargetLocationID
		msg.setField(142, locID);	// SenderLocationID
		cp = helper.getConnectionPoint(msg);
		validateParty(cp.getExternalParty(), compID, subID, locID);
		validateParty(cp.getOurParty(), compID, subID, locID);
	}
	
	private void validateEmptyParty(IParty party) throws Exception
	{
		validateParty(party, null, null, null);
	}

	private void validateParty(IParty party, String compID, String subID, String locID) throws Exception
	{
		Properties props = party.getIDProperties();
		// An ID that is not set must be absent from the properties, so get returns null and
		// matches a null expectation.
		assertEquals(compID, props.get("compid"));
		assertEquals(subID, props.get("subid"));
		assertEquals(locID, props.get("locationid"));		
	}
	
	/**
	 * Tests that an external party can send a target ID of only a sub ID (no compID).
	 * The system will honor this if called correctly.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testExternalPartyWithoutOurCompId() throws Exception
	{
		// A party with only a sub ID and no comp ID, placed second in every lookup point.
		Party targetParty = new Party(null, "senderSubID", null);

		for (int i = 0; i < targetParties.length; ++i)
		{
			ConnectionPoint targetCp = new ConnectionPoint(targetParties[i], targetParty);
			for (int j = 0; j < senderParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(targetParties[i], senderParties[j]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				addConnectionPoint(source, cp);
				// Expected to find the source registered for targetParties[i] with any sender set,
				// including the empty one. Unregistering each pass keeps it the only candidate.
				assertEquals(source, helper.getSource(targetCp));
				helper.unregister(source);
			}
		}
	}

	/**
	 * Tests that a connection point whose our party has only a sub ID (no compID)
	 * finds no source.
	 * 
	 * @throws Exception if an unexpected error occurs.
	 */
	public void testOurPartyWithoutExternalCompId() throws Exception
	{
		// The sub-ID-only party is placed first here. Every lookup must give null, even though a
		// source is registered with the same second party.
		Party senderParty = new Party(null, "targetSubID", null);

		for (int i = 1; i < senderParties.length; ++i)
		{
			ConnectionPoint senderCp = new ConnectionPoint(senderParty, senderParties[i]);
			for (int j = 0; j < targetParties.length; ++j)
			{
				ConnectionPoint cp = new ConnectionPoint(targetParties[j], senderParties[i]);
				FIXSourceBase source = new FIXSourceBase();
				helper.register(cp, source);
				addConnectionPoint(source, cp);
				assertNull(helper.getSource(senderCp));
				helper.unregister(source);
			}
		}
	}
}
