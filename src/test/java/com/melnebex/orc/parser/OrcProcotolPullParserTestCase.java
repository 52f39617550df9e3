/*
 * Runs OrcProtocolPullParser over hand-written messages and checks the order of tokens that
 * nextToken returns, along with the key and value readable after each one. makeInputStream frames
 * each message as it travels on the wire: ten length digits, then the body in ISO-8859-1. Tests
 * must call nextToken in sequence, because the key and value getters read from the token it last
 * returned. setUp creates a new parser before every test, so tests share no parser state. The
 * tests cover whitespace around keys and values, the "[None]" empty marker, escape sequences and
 * nested dictionaries.
 */
package com.melnebex.orc.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.ParseException;

import junit.framework.TestCase;

/**
 * OrcProcotolPullParserTestCase
 * <p>
 * OrcProcotolPullParserTestCase exercises the functionality of {@link OrcProtocolPullParser}
 * </p>
 */
public class OrcProcotolPullParserTestCase extends TestCase {
	private IOrcProtocolPullParser parser = null;
    /**
     * A nested reply message whose "|" separators are followed by runs of spaces. It has two
     * dictionary levels under order_reply, and instrument_id is the innermost.
     */
    static final String MSG1 = "{message_info={message_type=order_feed}|  order_reply={order_tag=276085|    order={price=50|volume=10|currency=SEK|buy_or_sell=Sell|      validity=Today|market=MPC|customer_reference=O2R1:20060104-2|      instrument_id={instrument_tag=418005|market=MPC|feedcode=ORC|        isincode=SE0000634321|underlying=ORC|kind=Spot|currency=SEK|        multiplier=100|assettype=Equities}}|    active=true|onmarket=true|origin=Orc Protocol|owner=fixgw_alt1|    originator=fixgw_alt1|market_order_status=Active|    exchange_order_id=1074076756|volume_filled=0|    date_created=2006-01-04|time_created=11:28:56|    date_changed=2006-01-04|time_changed=11:28:56|    flags=0000000800000100|action=update}|  error=0}";
    /**
     * Pads keys, values and separators with spaces, so reading price as the int 50 shows that
     * surrounding whitespace is dropped.
     */
    static final String MSG2 = "{ asynch = Yes  | order = { instrument_id = { market = MPC  | currency = SEK  | feedcode = ORC } | buy_or_sell = Sell  | customer_reference = O2R1:20060104-2  | price = 50  | validity = today  | volume = 10  | price_condition = normal } | message_info = { private = O2R1:20060104-2  | message_type = ORDER_INSERT } | activate = exchange }";
    protected void setUp() throws Exception {
        super.setUp();
        parser = new OrcProtocolPullParser();
    }
    
    private void setInput(String s) throws IOException{
    	ByteArrayInputStream bais = makeInputStream(s);
    	parser.setInput(bais);
    }
    
    /**
     * The length prefix is taken from the character count. That matches the byte count because
     * ISO-8859-1 writes every character it can encode as one byte. Flushing and closing the writer
     * pushes all buffered characters into baos before its bytes are copied.
     */
    static ByteArrayInputStream makeInputStream(String s) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // messages are written as latin-1, prefixed with a 10 digit length
        OutputStreamWriter osw = new OutputStreamWriter(baos, "ISO-8859-1");
        osw.write(new DecimalFormat("0000000000").format(s.length()));
        osw.write(s);
        osw.flush();
        osw.close();
        return new ByteArrayInputStream(baos.toByteArray());
    }
    
    public void testSimpleMessage() throws ParseException, IOException {
    	setInput("{ a_tag = 1 }");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	// Top-level entries arrive as SCALAR_VALUE after START_MESSAGE. No dictionary tokens
    	// appear for the outer braces.
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("a_tag");
    	assertValueEquals("1");
        assertEquals(1, parser.getValueAsInt());
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }
    
    public void testTwoValueMessage() throws ParseException, IOException {
    	setInput("{ a_tag = 1 | another_tag=foo}");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("a_tag");
    	assertValueEquals("1");
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("another_tag");
    	assertValueEquals("foo");
        // The text "foo" cannot be read as an int, so NumberFormatException is expected. fail is
        // reached only if a number comes back.
        try{
        	int i = parser.getValueAsInt();
        	fail("Got an integer: " +i);
        } catch (NumberFormatException nfe){
            // this is expected
        }
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }
    
    public void testBooleanValue () throws ParseException, IOException{
    	setInput("{ true_tag = TRUE| false_tag=FALSE}");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("true_tag");
    	assertEquals(true, parser.getValueAsBoolean());
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("false_tag");
    	assertEquals(false, parser.getValueAsBoolean());
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    	
    }
    
    public void testEmptyValue () throws ParseException, IOException{
    	// "[None]" marks an empty value, and isValueEmpty reports true for it.
    	setInput("{ a_tag = [None] | another_tag=foo}");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("a_tag");
    	assertTrue(parser.isValueEmpty());
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("another_tag");
    	assertFalse(parser.isValueEmpty());
    	assertEquals("foo", parser.getValueAsString());
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }
    
    public void testDictionaryValueMessage() throws ParseException, IOException {
    	setInput("{message_info={message_type=order_feed}}");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	assertNextTokenEquals(IOrcProtocolPullParser.START_DICTIONARY);
    	assertKeyEquals("message_info");
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("message_type");
    	assertValueEquals("order_feed");
    	assertNextTokenEquals(IOrcProtocolPullParser.END_DICTIONARY);
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }
    
    public void testSpacesAfterDictionary() throws ParseException, IOException {
        // Spaces between the inner closing brace and the outer one must not produce any token
        // between END_DICTIONARY and END_MESSAGE.
        setInput("{message_info={message_type=order_feed}  }");
        assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
        assertNextTokenEquals(IOrcProtocolPullParser.START_DICTIONARY);
        assertKeyEquals("message_info");
        assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
        assertKeyEquals("message_type");
        assertValueEquals("order_feed");
        assertNextTokenEquals(IOrcProtocolPullParser.END_DICTIONARY);
        assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }
    
    public void testCharacterEscaping() throws ParseException, IOException {
    	// In Java source this is backslash-[, backslash-], two backslashes and backslash-/. The
    	// parser is expected to turn these into {, }, \ and |. The inner spaces are kept and the
    	// outer ones are dropped.
    	setInput("{ a_tag = \\[ \\] \\\\ \\/ }");
    	assertNextTokenEquals(IOrcProtocolPullParser.START_MESSAGE);
    	assertNextTokenEquals(IOrcProtocolPullParser.SCALAR_VALUE);
    	assertKeyEquals("a_tag");
    	assertEquals("{ } \\ |", parser.getValueAsString());
    	assertNextTokenEquals(IOrcProtocolPullParser.END_MESSAGE);
    }

    /**
     * Pulls tokens until END_MESSAGE and records what it sees along the way. At the end the test
     * requires at least one scalar, a message_type of order_feed and an instrument_id dictionary
     * somewhere in the nesting.
     */
    public void testComplexMessage() throws ParseException, IOException {
        setInput(MSG1);
        int count = 0;
        boolean hasType = false;
        boolean hasInstrumentId = false;
        while(true){
            int tok = parser.nextToken();
            switch (tok) { 
            case IOrcProtocolPullParser.START_DICTIONARY:
                if(CharSequenceUtil.equals("instrument_id", parser.getKey())){
                    hasInstrumentId = true; 
                }
                break;
            case IOrcProtocolPullParser.END_DICTIONARY:
            case IOrcProtocolPullParser.START_MESSAGE:
                break;
            case IOrcProtocolPullParser.END_MESSAGE:
                assertTrue(count > 0);
                assertEquals(hasType, true);
                assertEquals(hasInstrumentId, true);
                return;
            case IOrcProtocolPullParser.SCALAR_VALUE:
                if(CharSequenceUtil.equals("message_type", parser.getKey())){
                    // hasType is overwritten at each message_type scalar, so the last one seen
                    // decides the result.
                    hasType= "order_feed".equals(parser.getValueAsString()); 
                }
                count ++;
                break;
            // Any other code, including PARSE_ERROR or BEFORE_MESSAGE, fails the test.
            default: 
                fail("Unknown token: " +tok); 
            }
            
        }
        
    }
    
    public void testAnotherComplexMessage() throws ParseException, IOException {
        setInput(MSG2);
        int tok = 0;
        // The loop stops at END_MESSAGE, and any exception from the parser fails the test.
        while((tok = parser.nextToken()) != IOrcProtocolPullParser.END_MESSAGE){
            switch(tok){
            case IOrcProtocolPullParser.START_DICTIONARY:
            case IOrcProtocolPullParser.END_DICTIONARY:
            case IOrcProtocolPullParser.START_MESSAGE:
                break;
            case IOrcProtocolPullParser.SCALAR_VALUE:
                String k = parser.getKey();
                if("feedcode".equals(k)){
                    // The value is written as "ORC  " on the wire, and equality with "ORC" shows
                    // the trailing spaces are trimmed.
                    assertEquals("ORC", parser.getValueAsString());
                } else if("message_type".equals(k)){
                    assertEquals("ORDER_INSERT", parser.getValueAsString());
                } else if("price".equals(k)){
                    assertEquals(50, parser.getValueAsInt());
                }
                break;
            default: 
                fail("Unknown token: " + tok);
            
            }
        }
    }

    private void assertKeyEquals(String string) {
        assertEquals(string, parser.getKey());
    }

    /**
     * Advances the parser as a side effect, so calls must follow the exact token order of the
     * input.
     */
    private void assertNextTokenEquals(int i) throws ParseException, IOException{
        assertEquals(i, parser.nextToken());
    }

    private void assertValueEquals(String string) {
        assertEquals(string, parser.getValueAsString());
    }
}
