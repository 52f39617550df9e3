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
 * IOrcProtocolPullParser
 * <p>
 * IOrcProtocolPullParser defines an interface for a pull parset over the ORC protocol.
 * This interface strives for maximum efficiency in avoiding instantiating large numbers of
 *  objects during parse. 
 * 
 *  To run the parser the user must supply an {@link InputStream} to parse from and then calls
 *  {@link #nextToken()} until the returned value is {@link IOrcProtocolPullParser#END_MESSAGE}
 * </p>
 */
public interface IOrcProtocolPullParser {
    /**
     * Token codes returned by nextToken() and getTokenType(). Callers switch on them, so they must
     * stay distinct compile-time constants.
     */
    public static final int PARSE_ERROR = -1;

    /**
     * Not a token in the stream: it marks a parser that has not produced START_MESSAGE.
     */
    public static final int BEFORE_MESSAGE = 0;

    /**
     * The outer braces of a message give START_MESSAGE and END_MESSAGE, not dictionary tokens. A
     * full parse yields exactly one of each.
     */
    public static final int START_MESSAGE = 1;

    public static final int END_MESSAGE = 2;

    /**
     * One key=value pair. getKey() and the getValueAs methods refer to it until the next
     * nextToken() call.
     */
    public static final int SCALAR_VALUE = 3;

    /**
     * The key is readable on this token. Scalars that follow belong to this dictionary until the
     * matching END_DICTIONARY.
     */
    public static final int START_DICTIONARY = 4;
    
    /**
     * Pairs with the most recent unmatched START_DICTIONARY, so nesting depth is the count of
     * starts minus ends.
     */
    public static final int END_DICTIONARY = 5;


    /**
     * Supply the parser with an {@link InputStream} to read from. 
     * @param inputStream
     */
    void setInput(InputStream inputStream);

    /**
     * @return Returns whether this parser expects a message length in the wire format. 
     */
    public boolean getExpectMessageLength();

    /**
     * @param expectMessageLength Set this to true if you want to parse the length of the message.
     */
    public void setExpectMessageLength(boolean expectMessageLength);

    /**
     * Reset this parser to the state it has after calling the constructor and before calling {@link #setInput(InputStream)}
     */
    public void reset();

    /**
     * @return the integer token type.
     */
    int nextToken() throws ParseException, IOException;

    /**
     * @return the integer token type.
     */
    int getTokenType();

    /**
     * @return the current offset.
     */
    int getCurrPos();

    /**
     * @return the key of the current token.
     */
    CharSequence getKeyAsCharSequence();

    /**
     * @return the current key as a string.
     */
    String getKey();

    /**
     * @return the value of the current token.
     */
    CharSequence getValueAsCharSequence();

    /**
     * @return whether the value as a character sequence is equal to an empty string
     */
    boolean isValueEmptyString();

    /**
     * @return the value of the current token as a string.
     */
    String getValueAsString();

    /**
     * @param encoding 
     * @return the value of the current token as a string in the specified encoding.
     */
    String getValueAsString(String encoding) throws UnsupportedEncodingException;

    /**
     * @return a BytesSegment of the underlying value of the current token.
     */
    public BytesSegment getValueAsBytesSegment();

    /**
     * @return the value of the current token as an int.
     */
    int getValueAsInt();

    /**
     * @return the value of the current token as a boolean.
     * @exception ParseException
     *                if the value is not "TRUE" or "FALSE"
     */
    boolean getValueAsBoolean() throws ParseException;

    /**
     * @return the value of the current token as a double.
     * @exception NumberFormatException
     *                if the value cannot be converted to an double precision
     *                floating point number
     */
    double getValueAsDouble() throws NumberFormatException;

    /**
     * @return the value of the current token as a big decimal.
     * @exception NumberFormatException
     *                if the value cannot be converted to a big decimal
     */
    BigDecimal getValueAsBigDecimal() throws NumberFormatException;

    /**
     * @return the value of the current token as a date.
     */
    Date getValueAsDate() throws ParseException;

    /**
     * @return the value of the current token as a time.
     */
    Time getValueAsTime() throws ParseException;

    /**
     * @return true if and only if getValueAsCharSequence().length() == 0
     */
    boolean isValueEmpty();

}
