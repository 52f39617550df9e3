package com.melnebex.fix.util;

import java.util.StringTokenizer;

/**
 * Breaks a . delimited list into 3 tokens. Allows optional tokens.
 *
 *
 */

public class DotPartyTokenizer {


    // Constants
    public static final int    MAX_TOKEN_COUNT = 3;
    public static final String DELIMITERS = ".";


    // Fields
    private StringTokenizer   tokenizer_;
    private int               foundTokenCount_;
    private String            lastToken_;


    // Constructors
    
    public DotPartyTokenizer(String text) {
        tokenizer_ = new StringTokenizer(text, DELIMITERS, true); // return delims, do not skip consecutive delims
        lastToken_ = null;
    }


    // Methods
    
    public boolean hasMoreTokens() {
        // Ends after three nextToken calls whatever the input, so extra fields are never read and
        // missing ones come back as null.
        return foundTokenCount_ < MAX_TOKEN_COUNT;
    }
    
    public int countTokens() {
        return MAX_TOKEN_COUNT;
    }
    
    public String nextToken() {
        // if we run out of tokens, now is when we want to return null
        if (!tokenizer_.hasMoreTokens()) {
            // Running out of input still uses up a field slot.
            foundTokenCount_++;
            return null;
        }
        
        // get the next token, check for delim
        String ourLastToken = lastToken_;
        String token = tokenizer_.nextToken();
        lastToken_ = token;

        // A lone delimiter is skipped, and one right after another marks an empty field. A leading
        // "." is also skipped, so ".b" gives "b" as the first field.
        if (DELIMITERS.equals(token)) {
            if (DELIMITERS.equals(ourLastToken)) {
                // consecutive delims
                foundTokenCount_++;
                return null;
            }
            else{
                return nextToken();
            }
        }
        else{
            // it's a token, return the token
            foundTokenCount_++;
            return token;
        }
    }
}
