/*
 * Treats null and the zero-length string alike as empty; whitespace counts as content.
 */
package com.tendcloud.tenddata.game;

final class StringUtil {
    private StringUtil() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
