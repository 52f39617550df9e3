package com.melnebex.orc.parser;

/**
 * CharSequenceUtil
 * <p>
 * CharSequenceUtil compares character sequences by content, so a key read by a
 * parser can be tested without first turning it into a String.
 * </p>
 */
public class CharSequenceUtil {

    /**
     * @return true if both sequences are null, or both hold the same characters
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
