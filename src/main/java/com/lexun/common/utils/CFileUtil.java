/*
 * Builds file name tokens from the current time and a shared Random.
 */
package com.lexun.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CFileUtil {
    private static final Random RANDOM = new Random();

    /** A file-name-safe token: the time to the second and four random digits, e.g. "201809301245310427". */
    public static String getRandNum() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        int digits;
        // Draws happen under a lock on the shared Random; the value, 0 to 9999, is padded to four
        // digits below, so 7 becomes "0007".
        synchronized (RANDOM) {
            digits = RANDOM.nextInt(10000);
        }
        return time + String.format(Locale.US, "%04d", digits);
    }
}
