package com.zenlero.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import adserver.AdServer;

import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.ZenleroUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric keeps the SDK's classes, and so their statics, across tests. reset()
 * puts them back to a new process's state.
 */
public class SdkTestSupport {
    public static final String VERSION = System.getProperty("sdk.version");

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in ad server, its request log cleared. */
    public static AdServer server() throws Exception {
        AdServer server = AdServer.start();
        server.clearRequests();
        return server;
    }

    /** The media folder of the part under test. */
    public static File mediaFolder() {
        return new File(new zenlero_file(context())._MEDIA_PATH_);
    }

    /** Init as a host app does, with the storage permission that 002 asks for granted. */
    public static void init(String media, String slot, String... categories) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZenleroSDK.init(context(), media, slot, categories);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for a while, for work that may still come. */
    public static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void reset() {
        set(ZenleroSDK.class, "mZenleroSDK", null);
        set(ZenleroSDK.class, "mClass", null);
        set(ZenleroSDK.class, "mCallBackListener", null);
        set(ZenleroUtils.class, "mTestUpdate", false);
        set(__zenlero_sdk.class, "sInstance", null);
        zenlero_constant.SDK_VERSION = VERSION;
        delete(mediaFolder());
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        file.delete();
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
