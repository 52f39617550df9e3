/*
 * Runs the stacked parser over one sample message with nested dictionaries and prints each scalar
 * with its dotted path, such as "S order.instrument_id.market = MPC", and each dictionary start,
 * such as "D order.instrument_id". It prints its results and makes no assertions.
 */
package com.melnebex.orc.parser;

import java.io.IOException;
import java.text.ParseException;

import junit.framework.TestCase;

public class StackedOrcProtocolPullParserTestCase extends TestCase {

	StackedOrcProtocolPullParser treeParser;

	protected void setUp() throws Exception {
		super.setUp();
		this.treeParser = new StackedOrcProtocolPullParser(new OrcProtocolPullParser());
	}
	
	public void testStacked() throws ParseException, IOException {
		this.treeParser.setInput(OrcProcotolPullParserTestCase.makeInputStream("{ asynch = Yes  | order = { instrument_id = { market = MPC  | currency = SEK  | feedcode = ORC } | buy_or_sell = Sell  | customer_reference = O2R1:20060104-2  | price = 50  | validity = today  | volume = 10  | price_condition = normal } | message_info = { private = O2R1:20060104-2  | message_type = ORDER_INSERT } | activate = exchange }"));
		// END_DICTIONARY tokens match no case, so they print nothing; the loop stops at
		// END_MESSAGE.
		while (this.treeParser.nextToken() != IOrcProtocolPullParser.END_MESSAGE) {
			switch (this.treeParser.getTokenType()) {
			case IOrcProtocolPullParser.SCALAR_VALUE:
				System.out.print("S ");
				System.out.print(this.treeParser.getCurrentValuePath());
				System.out.print(" = ");
				System.out.println(this.treeParser.getValueAsString());
				break;
				
			case IOrcProtocolPullParser.START_DICTIONARY:
				System.out.print("D ");
				System.out.println(this.treeParser.getCurrentValuePath());
				break;
				
			}
		}
	}

}
