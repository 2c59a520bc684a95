/*
 * Passes analytics messages unchanged to android.util.Log at debug, info or error level, each
 * through a one-line static call.
 */
package com.callalin.platform.stat.analytics.util;

import android.util.Log;

/**
 * Analytics log lines, under one tag.
 */
public class NPALogger {
    private static final String TAG = "NPALogger";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
