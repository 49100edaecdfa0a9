/*
 * Decides whether the app runs on an emulator by matching the Build fingerprint, model and
 * hardware against substring lists, then checking the manufacturer and the brand and device pair.
 * detect runs that check on a new thread and calls the listener on that same thread, not the main
 * thread, so a listener that touches views has to post back itself.
 */
package com.zenlero.sdk.check;

import android.content.Context;
import android.os.Build;

/**
 * Looks for emulator signs in the device's Build properties, off the main thread, and reports
 * the answer once to the listener.
 */
public class EmulatorDetector {
    /**
     * Matching uses String.contains, which is case-sensitive and matches anywhere in the value, so
     * a fingerprint with "unknown" in its middle counts as a sign too.
     */
    private static final String[] EMULATOR_FINGERPRINTS = {"generic", "unknown", "emulator", "vbox", "sdk_gphone"};
    private static final String[] EMULATOR_MODELS = {"google_sdk", "Emulator", "Android SDK built for", "sdk_gphone"};
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86"};

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private EmulatorDetector() {
    }

    /**
     * The context is neither kept nor used, so each call returns a new detector with no state.
     */
    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector();
    }

    public void detect(final OnEmulatorDetectorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(isEmulator());
            }
        }).start();
    }

    private boolean isEmulator() {
        // The OR chain stops at the first sign that matches, so the later Build fields are read
        // only when the earlier groups find nothing.
        return contains(Build.FINGERPRINT, EMULATOR_FINGERPRINTS)
                || contains(Build.MODEL, EMULATOR_MODELS)
                || contains(Build.HARDWARE, EMULATOR_HARDWARE)
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private static boolean contains(String value, String[] signs) {
        for (String sign : signs) {
            // A null property matches no sign, so that group simply reports no emulator.
            if (value != null && value.contains(sign))
                return true;
        }
        return false;
    }
}
