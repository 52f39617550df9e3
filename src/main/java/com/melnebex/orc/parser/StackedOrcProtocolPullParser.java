package com.melnebex.orc.parser;

import java.io.IOException;
import java.text.ParseException;
import java.util.Stack;

/**
 * <p><code>StackedOrcProtocolPullParser</code> is a decorator to a parser
 * which keeps track of the names of the enclosing dictionaries, so the
 * dotted path of the current token can be queried.
 *
 */
public class StackedOrcProtocolPullParser extends AbstractDelegatingOrcProtocolPullParser {

	/**
	 * Names of the currently open dictionaries, with the outermost at index 0.
	 */
	private Stack dictionaryNameStack_ = new Stack();

	public StackedOrcProtocolPullParser(IOrcProtocolPullParser delegate) {
		super(delegate);
	}

	public int nextToken() throws ParseException, IOException {
		// clean up
		if (this.getTokenType() == IOrcProtocolPullParser.END_DICTIONARY) dictionaryNameStack_.pop();
		
		// run next step in chain
		int result = super.nextToken();
		// The key must be read now, because the delegate clears it on its next token.
		if (result == IOrcProtocolPullParser.START_DICTIONARY) dictionaryNameStack_.push(this.getDelegate().getKey());
		return result;
	}
		
	public String getCurrentDictionaryName() {
		if (dictionaryNameStack_.empty()) return null;
		return (String)dictionaryNameStack_.peek();
	}
	
	public String getCurrentValuePath() {
		switch (this.getTokenType()) {
		case IOrcProtocolPullParser.SCALAR_VALUE:
			return stackToPath(true);
		
		case IOrcProtocolPullParser.START_MESSAGE:
		case IOrcProtocolPullParser.END_MESSAGE:
			return "";
		
		case IOrcProtocolPullParser.START_DICTIONARY:
		case IOrcProtocolPullParser.END_DICTIONARY:
			return stackToPath(false);
		}
		
		// Reached for the start state 0 and the error state -1.
		return null;
	}
	
	/**
	 * Joins the dictionary names with dots, optionally followed by the current key.
	 */
	private String stackToPath(boolean addLeaf) {
		StringBuffer path = new StringBuffer();
		// For example, the stack [order, instrument_id] with leaf key market gives
		// "order.instrument_id.market".
		int size = dictionaryNameStack_.size();
		for (int i = 0 ; i < size ; i++) {
			path.append(dictionaryNameStack_.get(i));
			if (i+1 < size) path.append(".");
		}
		if (addLeaf) {
			if (path.length() > 0) path.append(".");
			path.append(this.getDelegate().getKey());
		}
		return path.toString();
	}
	
}
