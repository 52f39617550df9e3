/*
 * Checks how ConnectionPoint.parseFileString turns a tilde-separated string of the form
 * application~external~ours into an application ID and two parties. Within each party,
 * dot-separated parts become the party's fields.
 */
package com.melnebex.fix;

import java.text.ParseException;

import junit.framework.TestCase;

public class TestConnectionPoint extends TestCase {

    private ConnectionPoint connectionPoint = null;
    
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
        this.connectionPoint = null;
        super.tearDown();
    }
    
    public void testParseFileString() throws ParseException {
        // An empty string gives no connection point at all rather than throwing.
        assertNull(ConnectionPoint.parseFileString(""));
        
        // Three tilde fields: "myapp" is the application ID, "john.was.here" the external party
        // and "alison.is.there" our party.
        IConnectionPoint point = ConnectionPoint.parseFileString("myapp~john.was.here~alison.is.there");
        assertEquals("myapp", point.getApplicationID());
        IParty external = point.getExternalParty();
        assertEquals(new Party("john", "was", "here"), external);
        IParty mine = point.getOurParty();
        assertEquals(new Party("alison", "is", "there"), mine);
        
        // A party given as a single part compares equal to a one-argument Party.
        point = ConnectionPoint.parseFileString("myapp~john~alison");
        assertEquals("myapp", point.getApplicationID());
        external = point.getExternalParty();
        assertEquals(new Party("john"), external);
        mine = point.getOurParty();
        assertEquals(new Party("alison"), mine);
        
        // With no tilde the string has only one field, so parsing must throw ParseException; the
        // assertTrue(false) fails the test if it does not.
        try {
            ConnectionPoint.parseFileString("myapp");
            assertTrue("Expected exception", false);
        } catch (ParseException e) {
            // An exception is expected
        }
        
        // A party with four dot parts may or may not be rejected; the test passes either way.
        try {
            ConnectionPoint.parseFileString("myapp~john.was.here.too~alison.is.there");
        } catch (ParseException e) {
            // an exception may even be expected
        }
    }
    
}
