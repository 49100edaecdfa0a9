/*
 * Groups three helpers for SDK start-up. The first reads the advertising ID by reflection and
 * stores it in the __zenlero_sdk singleton on the main thread. The second is a process-wide
 * uncaught-exception handler that reports crashes whose trace passes through SDK classes and then
 * passes the crash on to the handler it replaced. The third logs an error when the SDK's player
 * activity is missing from the manifest.
 */
package com.zenlero.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class Utils {

    static class AdvertisingUtils {

        interface AdvertisingInfoListener {
            void onAdvertisingInfo(AdvertisingInfo info);
        }

        static class AdvertisingInfo {
            final String advertisingId;
            final boolean isLimitAdTrackingEnabled;

            AdvertisingInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
                this.advertisingId = advertisingId;
                this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
            }
        }

        /**
         * Reads the advertising ID from Google Play services, which the host app brings, off the
         * main thread. The result is stored on the context's main looper; without Play services
         * nothing is stored.
         */
        static void internalFetchAdvertisingInfoAsync(final Context context, final AdvertisingInfoListener listener) {
            // The handler is bound to the main looper before the worker starts, so storing the ID
            // and calling the listener both happen on the main thread.
            final Handler handler = new Handler(context.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lookup is done by reflection, so the SDK runs without that library.
                        // When it is absent the exception is only logged, and the listener is
                        // never called, so callers cannot wait on it.
                        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                        final String id = (String) info.getClass().getMethod("getId").invoke(info);
                        // If the library returned a null Boolean, unboxing would throw
                        // NullPointerException, which the same catch logs.
                        final boolean limited = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener gets the info read back from the singleton after it
                                // has been stored there, not the raw id and limited values.
                                __zenlero_sdk.getInstance().setAdvertisingInfo(id, limited);
                                if (listener != null)
                                    listener.onAdvertisingInfo(__zenlero_sdk.getInstance().getAdverInfo());
                            }
                        });
                    } catch (Exception e) {
                        VLog.e("zenlero", "[AdvertisingInfo] " + e);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the stack trace of an uncaught exception thrown in SDK code to the log endpoint, then
     * hands the exception on to the handler that was installed before.
     */
    static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Static and checked in the synchronized register, so only the first register call
         * installs a handler, and the context from that call is kept for the life of the process.
         */
        private static boolean mRegistered;
        private final Context mContext;
        private final Thread.UncaughtExceptionHandler mPrevHandler;

        private ExceptionHandler(Context context, Thread.UncaughtExceptionHandler prevHandler) {
            mContext = context;
            mPrevHandler = prevHandler;
        }

        static synchronized void register(Context context) {
            if (mRegistered)
                return;
            mRegistered = true;
            // The current default is captured before it is replaced, so crashes still reach it
            // through mPrevHandler.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context, Thread.getDefaultUncaughtExceptionHandler()));
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // Plain substring test on the printed trace: a report is sent only when some frame
            // belongs to a class under com.zenlero.sdk., and crashes in host code alone go
            // straight on.
            if (trace.toString().contains("at com.zenlero.sdk."))
                Api.RequestTraceReposting.execute(mContext, trace.toString());

            // Passing the crash on keeps whatever the earlier handler does, such as ending the
            // process.
            if (mPrevHandler != null)
                mPrevHandler.uncaughtException(thread, ex);
        }
    }

    static class ManifestUtils {
        private static final String VIDEO_ACTIVITY = "com.zenlero.sdk.ZenleroActivity";

        /**
         * getActivityInfo throws NameNotFoundException when the component is not in the manifest.
         * The error goes through android.util.Log and not VLog, so it shows in every build.
         */
        static void checkVideoActivitiesDeclared(Context context) {
            try {
                context.getPackageManager().getActivityInfo(new ComponentName(context, VIDEO_ACTIVITY), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("zenlero", VIDEO_ACTIVITY + " is not declared in AndroidManifest.xml");
            }
        }
    }
}
