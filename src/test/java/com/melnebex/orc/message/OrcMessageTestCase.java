/*
 * Exercises OrcMessage and OrcDictionary by building messages through direct setters, constructors
 * and dotted path setters, then reading them back through getters and comparing toString output.
 * The expected strings are the body wrapped by addLength, so each comparison also checks the
 * length prefix. Keys set in upper case are found again in lower case and print in lower case. In
 * setPath and getIntegerFromPath, "#" creates the next numbered entry and "^" reuses the highest
 * existing one. Each test builds its own message, so no state passes between tests.
 */
package com.melnebex.orc.message;

import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;

import java.text.DecimalFormat;
import java.text.ParseException;

import junit.framework.TestCase;

/**
 * OrcMessageTestCase </br>
 * <p>
 * This test case tests the interface offer by {@link OrcMessage}
 * </p>
 */
public class OrcMessageTestCase extends TestCase {

    public void testCreation() throws BadDataException, MissingDataException {
        OrcMessage message = new OrcMessage();
        assertTrue(message.isEmpty());

        // message_info is a nested dictionary holding message_type, and getMessageType below reads
        // the type from it.
        OrcDictionary dict = new OrcDictionary();
        dict.set("message_type", "PING");
        message.set("message_info", dict);
        assertEquals(1, message.size());

        assertNotNull(message.getDictionary("message_info", null));

        // The expected text for this message is 34 characters long, so addLength yields
        // "0000000034" followed by the braces.
        assertEquals(
                addLength("{message_info={message_type=PING}}"),
                message.toString());

        assertEquals("PING", message.getMessageType());
        assertFalse(message.isReply());
    }

    /**
     * Prefixes the string with its length as ten zero-padded digits, which is the form the
     * assertions expect toString to produce.
     */
    private String addLength(String str) {
        DecimalFormat df = new DecimalFormat("0000000000");
        StringBuffer buffer = new StringBuffer();
        buffer.append(df.format(str.length()));
        buffer.append(str);
        return buffer.toString();
    }

    public void testCreationToo() throws BadDataException, MissingDataException {
        // The two-argument constructor fills message_info with message_type and private, as the
        // expected string below shows.
        OrcMessage message = new OrcMessage("PING", "Hello World!");

        assertEquals("PING", message.getMessageType());
        assertFalse(message.isReply());

        assertEquals(
                addLength("{message_info={message_type=PING|private=Hello World!}}"),
                message.toString());

    }

    public void testOrdering() throws BadDataException, MissingDataException {
        OrcMessage message = new OrcMessage("PING", "foo");
        message.set("a", true);
        message.set("b", 1);
        // AAA is added after private but is expected to print as lowercase aaa ahead of private,
        // so the printed order is not insertion order. The top-level a and b follow message_info.
        message.getRequiredDictionary("message_info").set("AAA", 3);

        assertEquals(
                addLength("{message_info={message_type=PING|aaa=3|private=foo}|a=true|b=1}"),
                message.toString());
    }

    public void testPutGet() throws BadDataException, MissingDataException {
        OrcMessage msg = new OrcMessage();
        msg.set("AAA", "BBB");
        assertEquals(1, msg.size());
        assertEquals("BBB", msg.getStringValue("AAA", null));
        // The lowercase lookup finds the value stored under "AAA", so lookups are
        // case-insensitive.
        assertEquals("BBB", msg.getStringValue("aaa", null));
        assertEquals("BBB", msg.getRequiredStringValue("AAA"));

        msg.set("b", true);
        assertEquals(true, msg.getRequiredBooleanValue("b"));

        // Setting an existing key again replaces its value rather than adding a second entry.
        msg.set("b", false);
        assertEquals(false, msg.getRequiredBooleanValue("b"));

        msg.set("i", 2);
        assertEquals(2, msg.getRequiredIntegerValue("i"));
    }

    public void testPathSetters() throws BadDataException, MissingDataException,
            ParseException {
        OrcMessage msg = new OrcMessage("ORDER_INSERT");

        // The type-only constructor already holds one top-level entry. setPath then adds order as
        // a second entry by creating the intermediate dictionary.
        assertEquals(1, msg.size());
        msg.setPath("order.buy_or_sell", "Buy");
        assertEquals(2, msg.size());

        assertNotNull(msg.getDictionary("order", null));
        assertTrue(msg.getDictionary("order", null) instanceof OrcDictionary);
        assertEquals("Buy", msg.getDictionary("order", null)
                .getRequiredStringValue("buy_or_sell"));

        msg.setPath("order.instrument_id.feedcode", "BHP");
        assertEquals(
                "BHP",
                msg.getRequiredDictionary("order").getRequiredDictionary(
                        "instrument_id").getRequiredStringValue("feedcode"));
    }

    public void testNumberedPathSetters() throws BadDataException,
            ParseException, MissingDataException {
        OrcMessage msg = new OrcMessage("ORDER_INSERT");
        // "#" numbers the entry from 1 when none exists, so this creates additional_data_entry1
        // holding key.
        msg.setPath("order.additional_data.additional_data_entry#.key", "AC");
        OrcDictionary n1 = msg.getDictionary("order", null);
        assertTrue(n1 instanceof OrcDictionary);
        OrcDictionary n2 = n1.getDictionary("additional_data", null);
        assertTrue(n2 instanceof OrcDictionary);
        OrcDictionary n3 = n2.getDictionary("additional_data_entry1", null);
        assertTrue(n3 instanceof OrcDictionary);
        assertEquals("AC", n3.getRequiredStringValue("key"));
        assertEquals(1, n3.size());

        // "^" resolves to the current highest entry, entry1, so value joins key there and its size
        // becomes 2.
        msg.setPath("order.additional_data.additional_data_entry^.value", 5);
        assertEquals(2, n3.size());
        assertEquals(5, n3.getRequiredIntegerValue("value"));

        // A second "#" moves on to entry2, and the following "^" now targets entry2 rather than
        // entry1.
        msg.setPath("order.additional_data.additional_data_entry#.key", "SP");
        msg.setPath("order.additional_data.additional_data_entry^.value", 5.0d);
        OrcDictionary n4 = n2.getDictionary("additional_data_entry2", null);
        assertTrue(n4 instanceof OrcDictionary);
        assertEquals("SP", n4.getRequiredStringValue("key"));
        assertEquals(5.0d, n4.getRequiredDoubleValue("value"), 0.000001d);
    }

    public void testMultiNumberedPathSetters() throws BadDataException,
            ParseException, MissingDataException {
        OrcMessage msg = new OrcMessage();
        // Each "#" is numbered on its own level, so this yields a.b1.c1.
        msg.setPath("a.b#.c#", 1);

        OrcDictionary a = msg.getRequiredDictionary("a");
        OrcDictionary b1 = a.getRequiredDictionary("b1");
        assertEquals(1, b1.getRequiredIntegerValue("c1"));
        assertEquals(1, b1.size());

        // "^" stays on b1 while the inner "#" adds c2 beside c1.
        msg.setPath("a.b^.c#", 2);
        assertEquals(2, b1.getRequiredIntegerValue("c2"));
        assertEquals(2, b1.size());

        msg.setPath("a.b#.c#", 3);
        OrcDictionary b2 = a.getRequiredDictionary("b2");
        assertEquals(3, b2.getRequiredIntegerValue("c1"));

        msg.setPath("a.b^.c#", 4);
        assertEquals(4, b2.getRequiredIntegerValue("c2"));
        assertEquals(2, b2.size());

        // Both markers reuse existing entries, so b2.c2 is overwritten with 44 and the size stays
        // 2.
        msg.setPath("a.b^.c^", 44);
        assertEquals(2, b2.size());
        assertEquals(44, b2.getRequiredIntegerValue("c2"));
    }

    public void testAnotherMultiPathSetters() throws BadDataException,
            ParseException, MissingDataException {
        OrcMessage msg = new OrcMessage();
        try {
            // On an empty message "^" has no existing entry to refer to, and an
            // IllegalArgumentException from that case is accepted.
            msg.setPath("a.b^.c^", 1);
        } catch (IllegalArgumentException iae) {
            // this is expected
        }

    }

    public void testMultiPathGetters() throws BadDataException, ParseException,
            MissingDataException {
        OrcMessage msg = new OrcMessage();
        msg.setPath("a.b#.c#", 1);
        assertEquals(1, msg.getIntegerFromPath("a.b1.c1"));

        msg.setPath("a.b^.c#", 2);
        assertEquals(2, msg.getIntegerFromPath("a.b1.c2"));

        // In a getter "^" picks the highest number at each level, here b1 and then c2.
        assertEquals(2, msg.getIntegerFromPath("a.b^.c^"));

    }

    public void testAnotherMultiPathGetters() throws BadDataException,
            ParseException, MissingDataException {
        OrcMessage msg = new OrcMessage();
        // Entries written with explicit numbers are still found by "^" in the getter.
        msg.setPath("a.b1.c1", 1);
        assertEquals(1, msg.getIntegerFromPath("a.b^.c^"));

        msg.setPath("a.b1.c2", 2);
        assertEquals(2, msg.getIntegerFromPath("a.b^.c^"));
    }
}
