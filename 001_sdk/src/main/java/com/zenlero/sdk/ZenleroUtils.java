package com.zenlero.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads the SDK core by name and keeps the "test debug" flag. The flag is stored in the SDK's
 * SharedPreferences, so it lasts across restarts and can be set before init.
 */
public class ZenleroUtils {
    private static final String CORE_CLASS = "com.zenlero.sdk.core.__zenlero_sdk";
    private static final String PREF_NAME = "zenlero_sdk";
    private static final String PREF_TEST_UPDATE = "test_update";

    private static boolean mTestUpdate;

    private ZenleroUtils() {
    }

    /**
     * Returns the core class, loaded through the context's class loader, or null when it is
     * missing. The kept test debug flag is read here, when the SDK first starts.
     */
    public static Class<?> getZenleroSDK(Context context) {
        mTestUpdate = getPreferences(context).getBoolean(PREF_TEST_UPDATE, false);
        try {
            return context.getClassLoader().loadClass(CORE_CLASS);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * test debug on/off
     */
    public static void setTestUpdate(Context context, boolean bTest) {
        mTestUpdate = bTest;
        getPreferences(context).edit().putBoolean(PREF_TEST_UPDATE, bTest).apply();
    }

    public static boolean isTestUpdate() {
        return mTestUpdate;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
