/*
 * Wrappers over android.util.Log; String.valueOf turns null messages into "null", and e logs the
 * stack trace under one tag.
 */
package com.minevo.arepay.utils;

import android.util.Log;

public class LogDebug {
    private static final String TAG = "arepay";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
