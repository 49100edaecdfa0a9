package com.zenlero.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.ZenleroUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric keeps the SDK's classes, and so their statics, across tests. reset()
 * puts them back to a new process's state.
 */
public class SdkTestSupport {
    public static final String VERSION = System.getProperty("sdk.version");
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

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

    /**
     * After init, waits for the creative, calls zenleroStart, creates the ZenleroActivity that the
     * SDK asked for and shows its video surface, as the device would.
     */
    public static ActivityController<ZenleroActivity> startAd(String creative) throws Exception {
        final File file = new File(mediaFolder(), creative);
        waitFor(() -> file.length() > 0);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(8000, 0));

        ZenleroSDK.zenleroStart();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ZenleroActivity> controller = Robolectric.buildActivity(ZenleroActivity.class, intent).setup();
        idle(100);
        showSurface(controller);
        // The activity's onResume restarts the player a second later; Robolectric's MediaPlayer
        // would take that second start() as a rewind, so it runs before the clock moves.
        idle(1200);
        return controller;
    }

    /** Calls the video surface's holder callbacks as the display does when it shows. */
    public static void showSurface(ActivityController<ZenleroActivity> controller) {
        SurfaceView surface = find(controller.get().getWindow().getDecorView(), SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
    }

    /** Lets the video play for the given time on the main looper's clock. */
    public static void play(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        idle(600); // the player's position thread reports twice a second

    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a while, for work that may still come. */
    public static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void reset() {
        // Player threads left running by the last test go, as they would with its process.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(zenlero_ads_player.class.getName()))
                    thread.getKey().interrupt();
            }
        }
        // Creative downloads still running from the last test end before its files go.
        for (int i = 0; i < 100 && !((List<?>) get(zenlero_file.class, "mDownloadingList")).isEmpty(); i++)
            LockSupport.parkNanos(50_000_000L);
        set(ZenleroSDK.class, "mZenleroSDK", null);
        set(ZenleroSDK.class, "mClass", null);
        set(ZenleroSDK.class, "mCallBackListener", null);
        set(ZenleroUtils.class, "mTestUpdate", false);
        set(__zenlero_sdk.class, "sInstance", null);
        set(Utils.ExceptionHandler.class, "mRegistered", false);
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
        set(ZenleroActivity.class, "isZenleroActivityShow", false);
        set(zenlero_ads_player.class, "mPlayer", null);
        set(zenlero_ads_player.class, "isPayed", false);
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

    static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
