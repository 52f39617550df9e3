package com.melnebex.fix.configuration;

import com.melnebex.util.text.TextConversion;

import java.util.StringTokenizer;

/**
 * DescriptionCompressor takes a String description, and creates a shortened form.
 *
 * This implementation removes parenthesized elements and capitalizes all words.
 * 
 */
public class DescriptionCompressor {

  /**
   * Removes the first "(...)" group; with no closing parenthesis everything from "(" on is
   * dropped. Example: "Side (buy)" becomes "Side ".
   */
  private String removeParenthesized(String text) {

    int idxOpen = text.indexOf("(");
    if (idxOpen == -1)
      return text;

    int idxClose = text.indexOf(")", idxOpen + 1);

    String cut1 = text.substring(0, idxOpen);

    if (idxClose == -1)
      return cut1;

    String cut2 = text.substring(idxClose + 1);

    String result = cut1 + cut2;

    // When the text was a single group such as "(abc)", the inner text "abc" is kept instead of an
    // empty result.
    if (result.length() == 0) {

      result = text.substring(1, text.length() - 1); // return all but parentheses

    }

    return result;

  }

  public String getCompressedString(String description) {

    String st = description;

    // Each pass removes at least one "(", or strips two characters, so the text shrinks and the
    // loop ends once no "(" is left.
    do {

      // remove all parenthesized words
      String result = removeParenthesized(st);

      st = result;

      if (result.indexOf("(") == -1) {

        break;

      }

    } while (true);

    st = TextConversion.replaceAll(st, "+", "Plus");

    st = TextConversion.replaceAll(st, "'", null);

    st = TextConversion.replaceAll(st, ".", null);

    // StringTokenizer never returns empty tokens, so substring(0, 1) below always has a character.
    // Example: "bid-ask price" gives "BidAskPrice".
    StringTokenizer tokenizer = new StringTokenizer(st, "-:,/.;= ");

    StringBuffer buf = new StringBuffer();

    while (tokenizer.hasMoreTokens()) {

      String word = tokenizer.nextToken();

      // capitalize on first letter of word
      String first = word.substring(0, 1);
      String rest = word.substring(1);
      buf.append(first.toUpperCase());
      buf.append(rest);

    }

    return buf.toString();

  }

}
