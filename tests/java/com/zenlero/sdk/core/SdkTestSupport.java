package com.zenlero.sdk.core;

import android.content.Context;

import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.ZenleroUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: Robolectric keeps the SDK's classes, and so their statics, across tests. reset()
 * puts them back to a new process's state.
 */
public class SdkTestSupport {
    public static final String VERSION = System.getProperty("sdk.version");

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() {
        set(ZenleroSDK.class, "mZenleroSDK", null);
        set(ZenleroSDK.class, "mClass", null);
        set(ZenleroSDK.class, "mCallBackListener", null);
        set(ZenleroUtils.class, "mTestUpdate", false);
        set(__zenlero_sdk.class, "sInstance", null);
        zenlero_constant.SDK_VERSION = VERSION;
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
