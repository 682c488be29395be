/*
 * Level filter over Android Log that joins tag and operation into one log tag.
 */
package com.d.a.a.codec;

import android.util.Log;

public class Logger {
    /**
     * At 1, every method passes its check (5, 4 and 3 all reach it), so error, warn and info all
     * log.
     */
    private static int logLevel = 1;

    public static void error(String tag, String op, String s) {
        if (5 >= logLevel) {
            Log.e(tag + ": " + op, s);
        }
    }

    public static void warn(String tag, String op, String s) {
        if (4 >= logLevel) {
            Log.w(tag + ": " + op, s);
        }
    }

    public static void info(String tag, String op, String s) {
        if (3 >= logLevel) {
            Log.i(tag + ": " + op, s);
        }
    }
}
