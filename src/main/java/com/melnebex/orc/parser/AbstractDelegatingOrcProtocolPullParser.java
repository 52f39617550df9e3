package com.melnebex.orc.parser;

import com.melnebex.util.data.BytesSegment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;

/**
 * AbstractDelegatingOrcProtocolPullParser
 * <p>
 * This abstract pull parser delegates the standard calls to an underlying pull
 * parser.
 * </p>
 */
abstract public class AbstractDelegatingOrcProtocolPullParser implements
        IOrcProtocolPullParser {
    /**
     * Fixed at construction. Every interface method forwards here and this class keeps no parse
     * state, so token, key, value and position all belong to the delegate.
     */
    private IOrcProtocolPullParser delegate;

    /**
     * Construct an instance that delegates to the passed in
     * {@link IOrcProtocolPullParser}.
     * 
     * @param delegate
     *            parser to delegate pull calls to
     */
    protected AbstractDelegatingOrcProtocolPullParser(
            IOrcProtocolPullParser delegate) {
        // There is no null check. A null delegate fails with NullPointerException only on the
        // first forwarded call.
        this.delegate = delegate;
    }

    /**
     * Get the {@link IOrcProtocolPullParser} instance that calls are delegated
     * to.
     * 
     * @return Returns the delegate.
     */
    protected IOrcProtocolPullParser getDelegate() {
        // Subclasses that override a method reach the underlying parser through this. Calling
        // their own overridden method instead would recurse.
        return delegate;
    }

    /**
     * This method will call {@link #setInput(InputStream)} on the delegate
     * pullparser.
     * 
     * @param inputStream
     * 
     */
    public void setInput(InputStream inputStream) {
        // Only the delegate receives the stream. A subclass that tracks per-message state must
        // reset it here too.
        delegate.setInput(inputStream);
    }

    /**
     * This method will call {@link #reset()} on the delegate pull parser.
     */
    public void reset() {
        // Only the delegate is reset. A subclass with fields of its own has to override this to
        // clear them.
        delegate.reset();
    }

    /**
     * This method will call {@link #getExpectMessageLength()} on the delegate
     * pull parser.
     * 
     * @return whether or not this parser will expect the message length.
     */
    public boolean getExpectMessageLength() {
        return delegate.getExpectMessageLength();
    }

    /**
     * This method wil call {@link #setExpectMessageLength(boolean)} on the
     * deleate pull parser.
     * 
     * @param expectMessageLength
     */
    public void setExpectMessageLength(boolean expectMessageLength) {
        delegate.setExpectMessageLength(expectMessageLength);
    }

    /**
     * This method will call {@link #nextToken()} on the delegate pull parser.
     * 
     * @return the integer token type.
     */
    public int nextToken() throws ParseException, IOException {
        // Tokens are pulled from the delegate's stream. Calling the delegate directly as well
        // advances the same input and skips tokens for this wrapper.
        return delegate.nextToken();
    }

    /**
     * This method will call {@link #getTokenType()} on the delegate pull
     * parser.
     * 
     * @return the integer token type.
     */
    public int getTokenType() {
        return delegate.getTokenType();
    }

    /**
     * This method will call {@link #getCurrPos()} on the delegate pull parser.
     * 
     * @return the current offset.
     */
    public int getCurrPos() {
        return delegate.getCurrPos();
    }

    /**
     * This method will call {@link #getKeyAsCharSequence()} on the delegate
     * pull parser.
     * 
     * @return the key of the current token.
     */
    public CharSequence getKeyAsCharSequence() {
        // The sequence is passed through unchanged, so any reuse of it across tokens is whatever
        // the delegate does.
        return delegate.getKeyAsCharSequence();
    }

    /**
     * This method will call {@link #getKey()} on the delegate pull parser.
     * 
     * @return the current key as a string.
     */
    public String getKey() {
        return delegate.getKey();
    }

    /**
     * This method will call {@link #getValueAsCharSequence()} on the delegate
     * pull parser.
     * 
     * @return the value of the current token.
     */
    public CharSequence getValueAsCharSequence() {
        return delegate.getValueAsCharSequence();
    }

    /**
     * This method will call {@link #isValueEmptyString()} on the delegate pull
     * parser.
     * 
     * @return whether the value as a character sequence is equal to an empty
     *         string
     */
    public boolean isValueEmptyString() {
        return delegate.isValueEmptyString();
    }

    /**
     * This method will call {@link #getValueAsString()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as a string.
     */
    public String getValueAsString() {
        return delegate.getValueAsString();
    }

    /**
     * This method will call {@link #getValueAsString(String)} on the delegate
     * pull parser.
     * 
     * @param encoding
     *            name
     * @return the value of the current token as a string in the specified
     *         encoding.
     */
    public String getValueAsString(String encoding)
            throws UnsupportedEncodingException {
        // UnsupportedEncodingException for an unknown encoding name comes straight from the
        // delegate.
        return delegate.getValueAsString(encoding);
    }

    /**
     * This method will call {@link #getValueAsBytesSegment()} on the delegate
     * pull parser.
     * 
     * @return a {@link BytesSegment} of the underlying value of the current
     *         token.
     */
    public BytesSegment getValueAsBytesSegment() {
        return delegate.getValueAsBytesSegment();
    }

    /**
     * This method will call {@link #getValueAsInt()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as an integer.
     */
    public int getValueAsInt() {
        return delegate.getValueAsInt();
    }

    /**
     * This method will call {@link #getValueAsBoolean()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as a boolean.
     */
    public boolean getValueAsBoolean() throws ParseException {
        return delegate.getValueAsBoolean();
    }

    /**
     * This method will call {@link #getValueAsDouble()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as a double.
     */
    public double getValueAsDouble() throws NumberFormatException {
        // NumberFormatException is unchecked and reaches the caller from the delegate as is.
        return delegate.getValueAsDouble();
    }

    /**
     * This method will call {@link #getValueAsBigDecimal()} on the delegate
     * pull parser..
     * 
     * @return the value of the current token as a big decimal.
     */
    public BigDecimal getValueAsBigDecimal() throws NumberFormatException {
        return delegate.getValueAsBigDecimal();
    }

    /**
     * This method will call {@link #getValueAsDate()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as a date.
     */
    public Date getValueAsDate() throws ParseException {
        return delegate.getValueAsDate();
    }

    /**
     * This method will call {@link #getValueAsTime()} on the delegate pull
     * parser.
     * 
     * @return the value of the current token as a time.
     */
    public Time getValueAsTime() throws ParseException {
        return delegate.getValueAsTime();
    }

    /**
     * This method will call {@link #isValueEmpty()} on the delegate pull
     * parser.
     * 
     * @return true if and only if getValueAsCharSequence().length() == 0
     */
    public boolean isValueEmpty() {
        return delegate.isValueEmpty();
    }
}
