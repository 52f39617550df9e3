/*
 * Checks PartyLooseMatcher's rule that a value left null on either party, or a whole null party,
 * is ignored, while any position both parties set must be equal.
 */
package com.melnebex.fix.util;

import com.melnebex.fix.Party;

import junit.framework.TestCase;

public class PartyLooseMatcherTestCase extends TestCase {

	public void testLocationMissing() {
		assertTrue(
		   new PartyLooseMatcher().matches(
		   	new Party("a", "b", "c"),
		   	new Party("a", "b", null)
		   )
		);
	}

	public void testSubMissing() {
		assertTrue(
		   new PartyLooseMatcher().matches(
			new Party("a", null, "c"),
			new Party("a", "b", "c")
		   )
		);
	}

	public void testMultipleMissing() {
		assertTrue(
		   new PartyLooseMatcher().matches(
			new Party("a", null, "c"),
			new Party(null, "b", "c")
		   )
		);
	}

	public void testNullParty() {
		assertTrue(
		   new PartyLooseMatcher().matches(
			new Party("a", null, "c"),
			null
		   )
		);
	}

	/**
	 * Only the third values are set on both sides, and c differs from d, so this one conflict
	 * outweighs the two positions that are null on one side.
	 */
	public void testComplexMismatch() {
		assertTrue(
		   !(new PartyLooseMatcher().matches(
			new Party("a", null, "c"),
			new Party(null, "b", "d")
			)
		));
	}

	public void testSimpleMismatch() {
		assertTrue(
		   !(new PartyLooseMatcher().matches(
			new Party("a", "b", "c"),
			new Party("a", "b", "d")
			)));
	}
}
