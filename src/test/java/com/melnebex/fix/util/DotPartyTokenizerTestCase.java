/*
 * Checks DotPartyTokenizer on dotted party names with zero to four segments, empty segments and
 * stray dots. Every loop test calls nextToken while hasMoreTokens is true, and hasMoreTokens
 * counts the values returned, null included, so each loop runs exactly three times. The switch
 * checks each position, and its default case fails the test if a fourth call ever happens.
 */
package com.melnebex.fix.util;

import junit.framework.TestCase;

public class DotPartyTokenizerTestCase extends TestCase {


    // Methods
    
    public void testTokenCount() {
        DotPartyTokenizer tokenizer;


        // always returns 3 tokens if there are that many or less.
        // any more than that is ignored
        tokenizer = new DotPartyTokenizer("a");
        // countTokens returns the constant 3 whatever the input, so all five inputs, from the
        // empty string to four segments, give the same count.
        assertTrue(tokenizer.countTokens() == 3);
        
        tokenizer = new DotPartyTokenizer("a.");
        assertTrue(tokenizer.countTokens() == 3);
        
        tokenizer = new DotPartyTokenizer("");
        assertTrue(tokenizer.countTokens() == 3);
        
        tokenizer = new DotPartyTokenizer("a.b");
        assertTrue(tokenizer.countTokens() == 3);
        
        tokenizer = new DotPartyTokenizer("a.b.c.d");
        assertTrue(tokenizer.countTokens() == 3);
    }
    
    public void testNormal() {
        DotPartyTokenizer tokenizer;
        String token;


        // 3 tokens, found in correct order
        tokenizer = new DotPartyTokenizer("a.b.c");
        int count = 0;
        // The loop ends after three calls because hasMoreTokens compares the number of values
        // already returned with 3, not with what is left in the text.
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue("b".equals(token));
                    break;
                case 2:
                    assertTrue("c".equals(token));
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        // Confirms the loop made exactly three calls, so no position was skipped.
        assertTrue(count == 3);
    }
    
    public void testMissingSubID() {
        DotPartyTokenizer tokenizer;
        String token;


        // "a..c" traces as "a"; then the "." after "a" is skipped, the second "." directly after a
        // "." yields null, and "c" comes last.
        tokenizer = new DotPartyTokenizer("a..c");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue(token == null);
                    break;
                case 2:
                    assertTrue("c".equals(token));
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testMissingSubIDLocationID() {
        DotPartyTokenizer tokenizer;
        String token;


        // "a" yields "a" and then, with the text used up, null for each remaining position.
        tokenizer = new DotPartyTokenizer("a");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue(token == null);
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testMissingLocationID() {
        DotPartyTokenizer tokenizer;
        String token;


        // After "a" and "b" the text is exhausted, so the third call returns null.
        tokenizer = new DotPartyTokenizer("a.b");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue("b".equals(token));
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testHangingDelimiter() {
        DotPartyTokenizer tokenizer;
        String token;


        // The trailing "." after "b" is skipped by a recursive call, which then finds no text and
        // returns null, so a hanging delimiter reads like a missing last field.
        tokenizer = new DotPartyTokenizer("a.b.");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue("b".equals(token));
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testExtraID() {
        DotPartyTokenizer tokenizer;
        String token;


        // 3 tokens, found in correct order
        tokenizer = new DotPartyTokenizer("a.b.c.d");
        int count = 0;
        // The fourth segment "d" is never read, since hasMoreTokens is false once three values
        // have been returned.
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue("a".equals(token));
                    break;
                case 1:
                    assertTrue("b".equals(token));
                    break;
                case 2:
                    assertTrue("c".equals(token));
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testEmpty() {
        DotPartyTokenizer tokenizer;
        String token;


        // An empty string has no tokens, so each of the three calls takes the out-of-text branch
        // and returns null.
        tokenizer = new DotPartyTokenizer("");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue(token == null);
                    break;
                case 1:
                    assertTrue(token == null);
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testDelimiter() {
        DotPartyTokenizer tokenizer;
        String token;


        // The single "." has no "." before it, so it is skipped; the recursive call finds no text
        // and returns null, as do the two calls after it.
        tokenizer = new DotPartyTokenizer(".");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    assertTrue(token == null);
                    break;
                case 1:
                    assertTrue(token == null);
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
    
    public void testMultiDelimiter() {
        DotPartyTokenizer tokenizer;
        String token;


        // The first "." is skipped, the second follows a "." and yields null, and the remaining
        // two calls find no text, so all three results are null.
        tokenizer = new DotPartyTokenizer("..");
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            switch (count) {
                case 0:
                    // This first null comes from the consecutive-delimiter branch, not from
                    // running out of text.
                    assertTrue(token == null);
                    break;
                case 1:
                    assertTrue(token == null);
                    break;
                case 2:
                    assertTrue(token == null);
                    break;
                default:
                    assertTrue(false);
                    break;
            }
            count++;
        }
        assertTrue(count == 3);
    }
}
