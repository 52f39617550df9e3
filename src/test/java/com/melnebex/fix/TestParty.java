/*
 * Tests Party's prefix-based descendant check and its parsing of dot-separated strings into ID
 * properties. A Party is built from up to three parts, which the parser reports as the compid,
 * subid and locationid properties.
 */
package com.melnebex.fix;

import java.text.ParseException;
import java.util.Properties;

import junit.framework.TestCase;

public class TestParty extends TestCase {

    private Party party = null;
    
    /**
     * Passes the test name to JUnit's TestCase so that a single test method can be run by name.
     */
    public TestParty(String name) {
        super(name);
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
        this.party = null;
        super.tearDown();
    }
    
    /**
     * A party counts as a descendant when the parent's parts match its own leading parts, with
     * equal parties included.
     */
    public void testIsDescendent() throws Exception {
        Party parent = new Party("A");
        assertTrue(new Party("A").isDescendent(parent));
        assertFalse(new Party("B").isDescendent(parent));
        // ("A","B") starts with the parent's single part "A", so it is a descendant.
        assertTrue(new Party("A", "B").isDescendent(parent));
        
        IParty child = new Party("A", "B", "C");
        assertTrue(child.isDescendent(parent));
        // The second part "B" differs from "X", so the check fails even though the first parts
        // match.
        assertFalse(child.isDescendent(new Party("A", "X")));
        assertTrue(child.isDescendent(new Party("A", "B")));
        
        parent = new Party("A", "B", "C");
        assertTrue(child.isDescendent(parent));
        assertFalse(new Party("B", "B", "C").isDescendent(parent));
        // A party with fewer parts than the parent, such as ("A","B") against ("A","B","C"), is
        // never a descendant.
        assertFalse(new Party("A", "B").isDescendent(parent));
        assertFalse(new Party("A", "B", "D").isDescendent(parent));
    }
    
    public void testParseFileString() throws ParseException {
        // An empty string gives null rather than a party.
        assertNull(Party.parseFileString(""));
        IParty party = Party.parseFileString("john.was.here");
        Properties props = party.getIDProperties();
        assertEquals("john", props.getProperty("compid"));
        assertEquals("was", props.getProperty("subid"));
        assertEquals("here", props.getProperty("locationid"));
        
        // Missing trailing parts leave their properties unset, so getProperty returns null for
        // them.
        party = Party.parseFileString("john");
        props = party.getIDProperties();
        assertEquals("john", props.getProperty("compid"));
        assertNull(props.getProperty("subid"));
        assertNull(props.getProperty("locationid"));

        party = Party.parseFileString("john.was");
        props = party.getIDProperties();
        assertEquals("john", props.getProperty("compid"));
        assertEquals("was", props.getProperty("subid"));
        assertNull(props.getProperty("locationid"));

        // More than three parts is rejected with ParseException, and the assertTrue(false) catches
        // a missing throw.
        try {
            Party.parseFileString("john.was.here.too");
            assertTrue("Expected exception", false);
        } catch (ParseException e) {
            // An exception is expected
        }
        
        // Empty parts between the dots are treated like missing ones, so subid and locationid stay
        // unset instead of holding empty text.
        party = Party.parseFileString("john..");
        props = party.getIDProperties();
        assertEquals("john", props.getProperty("compid"));
        assertNull(props.getProperty("subid"));
        assertNull(props.getProperty("locationid"));        
    }

}
