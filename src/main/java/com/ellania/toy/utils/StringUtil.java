/*
 * Measures how much room a text takes, converts full-width characters to half-width, and tests for
 * ASCII digits.
 */
package com.ellania.toy.utils;

/**
 * String helpers of the address and contact screens.
 */
public class StringUtil {

    /**
     * The length of a text as it takes room: 2 for each Chinese (non-ASCII) character, 1 for
     * any other; null counts 0.
     */
    public static int getCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // "a张" counts 1 + 2 = 3; a character outside the BMP is two chars and so counts 4.
            count += text.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * Turns full-width characters (and the full-width space) into their half-width forms.
     */
    public static String ToDBC(String input) {
        // Needs a non-null input.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width U+FF01 to U+FF5E lie 0xFEE0 above ASCII U+0021 to U+007E, so 'Ａ'
                // (U+FF21) becomes 'A' (U+0041).
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    public static boolean charIsNumber(char c) {
        return c >= '0' && c <= '9';
    }
}
