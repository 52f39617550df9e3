package com.melnebex.fix.util;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.text.ParseException;
import java.util.Properties;

import junit.framework.TestCase;

public class ConnectionPointNameParserTestCase extends TestCase {


    // Fields
    private static final ILogger logger_ = LoggerManager.getLogger(ConnectionPointNameParserTestCase.class);

    // Methods
    
    /**
     * Parse both parties when the party delimiter is present
     */
    public void testParseCommon() {
        // set outside of try so in scope for the catch stmt
        String name = "Fats Fast Market/Bigbroker";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            // With no ":" the parser builds the point from the combined properties, and the
            // our-party fields must still read back under the plain "compid" key.
            ConnectionPoint cp = parser.parse(name);
            assertTrue("Bigbroker".equals(cp.getOurParty().getIDProperties().getProperty("compid")));
            assertTrue("Fats Fast Market".equals(cp.getExternalParty().getIDProperties().getProperty("compid")));
        }
        catch (ParseException e) {
            logger_.error("Error parsing connection point name. name: " + name, e);
            // Logs the parse error, then fails the test.
            assertTrue(false);
        }
    }
    
    /**
     * Only the target party is parsed when no delimiter is present
     */
    public void testParseTargetOnly() {
        // set outside of try so in scope for the catch stmt
        String name = "Fats Fast Market";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            ConnectionPoint cp = parser.parse(name);
            // Our party must exist even when it is absent from the name; only its compid is
            // missing.
            assertTrue(cp.getOurParty().getIDProperties().getProperty("compid") == null);
            assertTrue("Fats Fast Market".equals(cp.getExternalParty().getIDProperties().getProperty("compid")));
        }
        catch (ParseException e) {
            logger_.error("Error parsing connection point name. name: " + name, e);
            assertTrue(false);
        }
    }
    
    /**
     * Throw an exception when more than 2 parties are found.
     */
    public void testTooManyParties() {
        // set outside of try so in scope for the catch stmt
        String name = "Fats Fast Market/Bigbroker/Extra";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            // Three "/"-separated parties exceed the limit of two.
            parser.parse(name);
            assertTrue(false);
        }
        catch (ParseException e) {
            assertTrue(true);
        }
    }

    /**
     * Throw an exception when no parties are found.
     */
    public void testNoParties() {
        // set outside of try so in scope for the catch stmt
        String name = "";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            // An empty name yields no tokens at all and fails as "Empty name.".
            parser.parse(name);
            assertTrue(false);
        }
        catch (ParseException e) {
            assertTrue(true);
        }
    }
    
    /**
     * Parse succeeds when an empty party is present
     */
    public void testEmptyParty() {
        // set outside of try so in scope for the catch stmt
        String name = "Fats Fast Market/";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            // The trailing "/" is dropped by the tokenizer, so this parses as target only rather
            // than failing.
            parser.parse(name);
            assertTrue(true);
        }
        catch (ParseException e) {
            e.printStackTrace();
            assertTrue(false);
        }
    }
    
    /**
     * Throw an exception when no parties are found.
     */
    public void testEmptyParties() {
        // set outside of try so in scope for the catch stmt
        String name = "appID:";
        ConnectionPointNameParser parser = new ConnectionPointNameParser();
        try {
            // "appID:" splits into exactly two tokens, an ID and a delimiter, with no party after
            // it.
            parser.parse(name);
            assertTrue(false);
        }
        catch (ParseException e) {
            assertTrue(true);
        }
    }
    
    public void testFormat() {
        Properties props = new Properties();
        props.setProperty("compid", "a");
        props.setProperty("subid", "b");
        props.setProperty("locationid", "c");
        Party externalParty = new Party(props);
        // A fresh Properties keeps the two parties' keys apart.
        props = new Properties();
        props.setProperty("compid", "d");
        props.setProperty("subid", "e");
        props.setProperty("locationid", "f");
        Party ourParty = new Party(props);
        
        // Built without an application ID, the point formats with the "default:" prefix.
        ConnectionPoint cp = new ConnectionPoint(externalParty, ourParty);
        assertTrue("default:a.b.c/d.e.f".equals(new ConnectionPointNameParser().format(cp)));
    }
    
    public void testFormatTargetOnly() {
        Properties props = new Properties();
        props.setProperty("compid", "a");
        props.setProperty("subid", "b");
        props.setProperty("locationid", "c");
        Party externalParty = new Party(props);
        props = new Properties();
        // An empty our party must not produce a "/" in the output.
        Party ourParty = new Party(props);
        
        ConnectionPoint cp = new ConnectionPoint(externalParty, ourParty);
        assertTrue("default:a.b.c".equals(new ConnectionPointNameParser().format(cp)));
    }

    public void testFormatTargetOnlyMissingLocationID() {
        Properties props = new Properties();
        props.setProperty("compid", "a");
        props.setProperty("subid", "b");
        Party externalParty = new Party(props);
        props = new Properties();
        Party ourParty = new Party(props);
        
        ConnectionPoint cp = new ConnectionPoint(externalParty, ourParty);
        // A missing location ID is left out entirely, not written as an empty trailing field.
        assertTrue("default:a.b".equals(new ConnectionPointNameParser().format(cp)));
    }
    
    public void testFormatTargetOnlyWithApplicationID() {
        Properties props = new Properties();
        props.setProperty("compid", "a");
        props.setProperty("subid", "b");
        Party externalParty = new Party(props);
        props = new Properties();
        Party ourParty = new Party(props);
        
        // An explicit application ID replaces "default" in the prefix.
        ConnectionPoint cp = new ConnectionPoint(externalParty, ourParty, "appID");
        assertTrue("appID:a.b".equals(new ConnectionPointNameParser().format(cp)));
    }
    
    public void testFormatWithApplicationID() {
        Properties props = new Properties();
        props.setProperty("compid", "a");
        props.setProperty("subid", "b");
        Party externalParty = new Party(props);
        props = new Properties();
        props.setProperty("compid", "d");
        props.setProperty("subid", "e");
        props.setProperty("locationid", "f");
        Party ourParty = new Party(props);
        
        ConnectionPoint cp = new ConnectionPoint(externalParty, ourParty, "appID");
        assertTrue("appID:a.b/d.e.f".equals(new ConnectionPointNameParser().format(cp)));
    }
}
