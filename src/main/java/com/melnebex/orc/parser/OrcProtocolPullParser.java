/*
 * Pulls tokens one at a time from a byte stream of brace-delimited key=value pairs: an optional
 * ten-digit length prefix, an opening brace, then pairs separated by '|', where each value is
 * either a scalar or a nested braced dictionary. nextToken looks at the previous token type to
 * decide what to consume next. nextByte keeps currByte_ as a one-byte lookahead, counts the
 * position and copies each byte to an optional tap buffer. key_ and value_ are refilled on each
 * call and read back through getters that check the current token carries them. A parse error sets
 * the token type to -1, and later calls keep it.
 */
package com.melnebex.orc.parser;

import com.melnebex.orc.OrcTypes;
import com.melnebex.util.data.BytesSegment;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;

public class OrcProtocolPullParser implements IOrcProtocolPullParser {

	private InputStream input_ = null;
	private boolean expectMessageLength_ = true;
	/**
	 * Counts every read, including the one that hits end of stream; parse errors report this
	 * count.
	 */
	private int currPos_ = 0;
	/**
	 * Each consume method leaves this on the first byte it has not used.
	 */
	private byte currByte_;
	
	/**
	 * 0 means nothing read yet and -1 means error; other values are the token constants of the
	 * interface.
	 */
	private int tokenType_ = 0;
	private ByteBuffer key_ = new ByteBuffer(64);
	private ByteBuffer value_ = new ByteBuffer(128);
	private ByteBuffer tap_ = null;
	/**
	 * Counts open nested dictionaries, so a '}' read while this is zero ends the message instead.
	 */
	private int dictionaryNesting_ = 0;
	
	public CharSequence getKeyAsCharSequence() {
		return getKey();
	}
	
	public void setInput(InputStream input) {
		if (input == null) throw new IllegalArgumentException("input is null");
		this.input_ = input;
		reset();
	}

	public boolean getExpectMessageLength() {
		return expectMessageLength_;
	}

	public void setExpectMessageLength(boolean expectMessageLength) {
		this.expectMessageLength_ = expectMessageLength;
	}

	public void reset() {
		// currByte_ is left as it is, because state 0 reads a fresh byte before looking at it.
		currPos_ = 0;
		dictionaryNesting_ = 0;
		tokenType_ = 0;
		key_.clear();
		value_.clear();
		if (getTap() != null) getTap().clear();
	}

	public int getTokenType() {
		return tokenType_;
	}
	
	public int getCurrPos() {
		return currPos_;
	}

	public String getKey() {
		if ((this.tokenType_ != SCALAR_VALUE) && (this.tokenType_ != START_DICTIONARY))
			throw new IllegalStateException("Current token is not a SCALAR_VALUE or START_DICTIONARY");
		return key_.toString();
	}
	
	public CharSequence getValueAsCharSequence() {
		return getValueAsString();
	}

	public boolean isValueEmptyString() {
		// True only for the raw two bytes of a quote pair, as in a = "".
		return ((value_.length() == 2) && (value_.get(0) == '"') && (value_.get(1) == '"'));
	}
	
	/**
	 * Decodes the current value using the ISO-8859-1 encoding.
	 */
	public String getValueAsString() {
		try {
			return getValueAsString("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see #getValueAsString()
	 */
	public String getValueAsString(String charsetName) throws UnsupportedEncodingException {
		// START_MESSAGE is allowed because value_ then holds the digits read by
		// consumeMessageLength.
		if ((this.tokenType_ != SCALAR_VALUE) && (this.tokenType_ != START_MESSAGE))
			throw new IllegalStateException("Current token is not a SCALAR_VALUE or START_MESSAGE");
		return value_.toString(charsetName);
	}
	
	public BytesSegment getValueAsBytesSegment() {
		if ((this.tokenType_ != SCALAR_VALUE) && (this.tokenType_ != START_MESSAGE))
			throw new IllegalStateException("Current token is not a SCALAR_VALUE or START_MESSAGE");
		return value_.toBytesSegment();
	}

	public int getValueAsInt() {
		return OrcTypes.toInteger(getValueAsString());
	}
	
	public boolean getValueAsBoolean() throws ParseException {
		return OrcTypes.toBoolean(getValueAsString());
	}

	public double getValueAsDouble() throws NumberFormatException {
		return OrcTypes.toDouble(getValueAsString());
	}
	
	public BigDecimal getValueAsBigDecimal() throws NumberFormatException {
		return OrcTypes.toBigDecimal(getValueAsString());
	}
	
	public Date getValueAsDate() throws ParseException {
		throw new UnsupportedOperationException();
	}
	
	public Time getValueAsTime() throws ParseException {
		throw new UnsupportedOperationException();
	}

	public boolean isValueEmpty() {
		return "[None]".equals(getValueAsString());
	}
	
	private void throwError(String message) throws ParseException {
		// Set before throwing, so every later nextToken call returns -1 without reading.
		tokenType_ = -1;
		throw new ParseException(message + " at position " + getCurrPos(), getCurrPos());
	}
	
	public int nextToken() throws ParseException, IOException {
		if (this.input_ == null) throw new IllegalStateException("No input, you must call setInput() first.");
		// Cleared on every call, so after END_MESSAGE or an error the key and value are empty.
		key_.clear();
		value_.clear();		
		
		// handle state nextToken()
		switch (tokenType_) {
			case -1:
				// the error state is kept
				this.tokenType_ = -1;
				break;
			case 0:
				// next now in START_MESSAGE
				nextByte();
				consumeWhitespaces();
				if (this.getExpectMessageLength()) consumeMessageLength();
				consumeOpenBrace();
				tokenType_ = START_MESSAGE;
				break;
			case START_MESSAGE:
				tokenType_ = consumeKeyValueCombination();
				break;
			case END_MESSAGE:
				// The closing '}' of the message is never consumed, so no byte after the message
				// is read.
				tokenType_ = END_MESSAGE;
				break;
			case SCALAR_VALUE:
				// Scalar reading stops on '|' or '}' without consuming it, so currByte_ is already
				// on the separator.
				tokenType_ = consumeKeyValueCombinationOrEnd();
				break;
			case START_DICTIONARY:
				// The first pair must follow '{' directly, so an empty dictionary "{}" fails with
				// "Expected a letter".
				tokenType_ = consumeKeyValueCombination();
				break;
			case END_DICTIONARY:
				tokenType_ = consumeKeyValueCombinationOrEnd();
				break;
			default:
				throwError("Unknown tokenType " + tokenType_);				
		}
		return this.tokenType_;
	}

	public ByteBuffer getTap() {
		return tap_;
	}

	public void setTap(ByteBuffer tap) {
		this.tap_ = tap;
		if (this.tap_ != null) this.tap_.clear();
	}

	private void consumeMessageLength() throws IOException, ParseException {
		// Exactly ten digits are required; for example "0000000042{" leaves "0000000042" in
		// value_. No whitespace may sit between the digits and the brace.
		for(int i = 0 ; i < 10 ; i++) {
			if (!isDigit()) {
				throwError("Expected a digit");
			}
			value_.append(currByte_);
			nextByte();
		}
	}
	
	private int consumeKeyValueCombinationOrEnd() throws ParseException, IOException {
		switch (currByte_) {
		case '}':
			// A nested '}' is consumed along with the whitespace after it, leaving currByte_ on
			// the next '|' or '}'.
			if (dictionaryNesting_ > 0) {
				dictionaryNesting_--;
				nextByte();
				consumeWhitespaces();
				return END_DICTIONARY;
			}
			else {
				return END_MESSAGE;
			}
			
		case '|':
			nextByte();
			return consumeKeyValueCombination();

		default:
			throwError("Expected '|' or '}'");
		}
		// Unreachable, because throwError always throws.
		return -1; // should never get here
	}
	
	private void consumeOpenBrace() throws ParseException, IOException {
		if (currByte_ == '{')
			nextByte();
		else 
			throwError("Expected an open brace '{'");
	}

	private int consumeKeyValueCombination() throws ParseException, IOException {
		consumeWhitespaces();
		consumeKey();
		consumeWhitespaces();
		consumeEqualsSign();
		consumeWhitespaces();
		// The key stays in key_, so getKey works for START_DICTIONARY.
		if (currByte_ == '{') {
			// dictionary
			consumeOpenBrace();
			dictionaryNesting_++;
			return START_DICTIONARY;
		}
		else {
			consumeScalarValuePlusWhitespaces();
			return SCALAR_VALUE;
		}
	}
	
	private void consumeWhitespaces() throws IOException {
		while (consumeWhitespaceByte());
	}

	private boolean consumeWhitespaceByte() throws IOException {
		switch (currByte_) {
		case (byte)' ':
		case (byte)'\t':
		case (byte)'\n':
		case (byte)'\r':
			nextByte();		
			return true;
			
		default:
			return false;
		}
	}

	private void consumeKey() throws ParseException, IOException {
		// A key starts with an ASCII letter and runs through letters, digits and underscores until
		// the first other byte.
		if (!isLetter()) {
			throwError("Expected a letter");
		}
		key_.append(currByte_);
		nextByte();
		
		while (isLetter() || isDigit() || isUnderscore()) {
			key_.append(currByte_);
			nextByte();
		}
	}
	
	/**
	 * Reads a scalar value up to the terminating '}' or '|'. Trailing
	 * whitespace is dropped from the value. The escapes '\/', '\[', '\]'
	 * and '\\' stand for '|', '{', '}' and '\'.
	 * 
	 * @throws IOException 
	 * @throws ParseException 
	 */
	private void consumeScalarValuePlusWhitespaces() throws IOException, ParseException {
		// Holds the value length up to the last non-whitespace byte, so trailing whitespace is cut
		// when the terminator is found. For example, "MPC  |" appends "MPC  " with committedValue
		// 3, then truncates to "MPC". Leading whitespace was already skipped before this method.
		int committedValue = 0;
		boolean escaped = false;
		while (true) {
			switch (currByte_) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				if (escaped) // unknown character
					throwError("Unknown character after escape '"+ (char)currByte_ + "'");
				// whitespace is only kept if more value follows
				value_.append(currByte_);
				nextByte();
				continue;
				
			case '\\':
				if (!escaped) {
					escaped = true;
					nextByte();
					continue;
				}
				// A second backslash falls through to the append step, where the escape maps it to
				// one backslash.
				break;
				
			case '}':
			case '|':
				if (escaped) // unknown character
					throwError("Unknown character after escape '"+ (char)currByte_ + "'");
				// exiting marker
				value_.setLength(committedValue);
				return;
			}

			byte toAppend = currByte_;
			
			if (escaped) {
				switch (currByte_) {
					case '/':
						toAppend = '|';
						break;
					case '[':
						toAppend = '{';
						break;
					case '\\':
						toAppend = '\\';
						break;
					case ']':
						toAppend = '}';
						break;
					default:
						throwError("Unknown character after escape '" + (char)currByte_ + "'");
				}
				
				escaped = false;
			}
			
			value_.append(toAppend);
			// Escaped bytes also commit, so they are never trimmed as trailing whitespace.
			committedValue = value_.length();
			nextByte();
		}
	}

	private boolean isLetter() {
		// Bytes of 0x80 and above are negative as Java bytes, so they never count as letters or
		// digits.
		return (((byte)'a' <= currByte_) && (currByte_ <= (byte)'z')) || (((byte)'A' <= currByte_) && (currByte_ <= (byte)'Z'));
	}

	private boolean isDigit() {
		return ((byte)'0' <= currByte_) && (currByte_ <= (byte)'9');
	}

	private boolean isUnderscore() {
		return (currByte_ == '_'); 
	}

	private void consumeEqualsSign() throws ParseException, IOException {
		if (currByte_ == (byte)'=')
			nextByte();
		else 
			throwError("Expected an '='");
	}

	/**
	 * Request next byte from stream. If we are at the end of the file an EOFException will be thrown. 
	 * @throws IOException
	 */
	private void nextByte() throws IOException {
		int read = input_.read();
		currPos_++;
		// The position is counted before this check. tokenType_ is left unchanged on end of
		// stream, so the state is not -1 afterwards.
		if (read == -1) throw new EOFException();
		currByte_ = (byte)read;
		// The tap receives every byte read, including the lookahead byte that follows a token.
		if (this.getTap() != null) this.getTap().append(currByte_);
	}
}
