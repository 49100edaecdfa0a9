package com.zenlero.sdk.core;

import android.util.Log;

import com.zenlero.sdk.ZenleroUtils;

/**
 * SDK log. Writes to Logcat only in a DEBUG build or while the test debug flag is on.
 */
class VLog {
    private static final String TAG = "zenlero";

    static void d(String msg) {
        d(TAG, msg);
    }

    static void d(String tag, String msg) {
        if (isEnabled())
            Log.d(tag, msg);
    }

    static void e(String msg) {
        e(TAG, msg);
    }

    static void e(String tag, String msg) {
        if (isEnabled())
            Log.e(tag, msg);
    }

    static void i(String msg) {
        i(TAG, msg);
    }

    static void i(String tag, String msg) {
        if (isEnabled())
            Log.i(tag, msg);
    }

    private static boolean isEnabled() {
        return zenlero_constant.DEBUG || ZenleroUtils.isTestUpdate();
    }
}
