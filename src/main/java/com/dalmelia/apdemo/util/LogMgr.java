/*
 * Writes debug messages to Logcat under one shared tag.
 */
package com.dalmelia.apdemo.util;

import android.util.Log;

public class LogMgr {

    private static final String TAG = "apdemo";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
