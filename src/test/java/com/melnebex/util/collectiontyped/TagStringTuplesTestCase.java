package com.melnebex.util.collectiontyped;

import junit.framework.TestCase;

public class TagStringTuplesTestCase
    extends TestCase
{
	/**
	 * The count picks among the tuples of one tag; a tuple past the last one reads as null until
	 * setValue creates it.
	 */
	public void testValueByCount()
	{
		TagStringTuples tuples = new TagStringTuples();
		tuples.setValue( 5, "a" );

		assertEquals( "a", tuples.getValue( 5 ) );
		assertNull( tuples.getValue( 5, 1 ) );
		assertNull( tuples.getValue( 6 ) );

		tuples.setValue( 5, 1, "b" );
		assertEquals( "a", tuples.getValue( 5, 0 ) );
		assertEquals( "b", tuples.getValue( 5, 1 ) );
	}

	/**
	 * A value set on a copy leaves the original as it was.
	 */
	public void testCloneIsIndependent()
	{
		TagStringTuples tuples = new TagStringTuples();
		tuples.setValue( 5, "a" );
		TagStringTuples copy = (TagStringTuples) tuples.clone();
		copy.setValue( 5, "b" );

		assertEquals( "a", tuples.getValue( 5 ) );
		assertEquals( "b", copy.getValue( 5 ) );
	}
}
