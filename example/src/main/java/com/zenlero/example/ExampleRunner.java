/*
 * main runs HostApp through JUnit, prints each failure's trace and exits with the result.
 * HostApp.run waits for the creative download, taps the button, takes the intent the SDK started,
 * builds the player from it and fires the surface callback by hand. It then advances the main
 * looper clock until the player finishes and resumes the host. find walks the view tree depth
 * first, and waitFor and idle pump the main looper between short real sleeps so that posts from
 * background threads get to run.
 */
package com.zenlero.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlero.sdk.ZenleroActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Runs the example host app under Robolectric, which plays the device, against the stand-in ad
 * server: launch, tap "Show ad", open the ZenleroActivity that the SDK asks for, let the ad play
 * to its end, and print what the host screen shows after each step.
 */
public class ExampleRunner {

    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(HostApp.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // Exit code 0 only when every test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric emulates API level 35, and with Conscrypt off the JDK's own TLS provider is
     * used.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public static class HostApp {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            AdServer server = AdServer.start(); // in Robolectric's sandbox, beside the app
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // as the user did
            // Every media source reports 8000 ms of playback and 0 ms of preparation, so the
            // player has a known end to reach.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));

            ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> server.requests("/v/").size() >= 2); // the creative is downloaded
            idle(500);
            print("launched", host);

            find(host.get().getWindow().getDecorView(), "Show ad").performClick();
            // Robolectric records the started activity instead of launching it; peek leaves it in
            // place, and getNextStartedActivity below takes it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            print("tapped Show ad (the SDK opens " + intent.getComponent().getShortClassName() + ")", host);

            // The host is paused before the player is built, in the order Android uses when
            // another activity comes to the front.
            host.pause();
            ActivityController<ZenleroActivity> player = Robolectric.buildActivity(ZenleroActivity.class, intent).setup();
            idle(100);
            SurfaceView surface = find(player.get().getWindow().getDecorView(), SurfaceView.class);
            // The fake surface holder never calls its callbacks by itself, so without this loop
            // the SDK's surfaceCreated code would not run.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(surface.getHolder());
            idle(1200);
            // 40 steps of 250 ms move the looper clock 10 s ahead, past the 8000 ms duration; the
            // 20 ms real sleeps let worker threads make progress between steps.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(20);
            }
            waitFor(() -> player.get().isFinishing());
            // The player is torn down and the host resumed, as when the user comes back from a
            // finished ad.
            player.pause().stop().destroy();
            host.resume();
            print("ad played to its end", host);
        }

        private static void print(String step, ActivityController<MainActivity> host) {
            StringBuilder screen = new StringBuilder();
            ViewGroup layout = (ViewGroup) host.get().getWindow().getDecorView().findViewById(android.R.id.content);
            // The content's first child is cast to ViewGroup and each of its children to TextView,
            // so any other child type throws ClassCastException. The output looks like "[launched]
            // host screen: | A | B |".
            for (int i = 0; i < ((ViewGroup) layout.getChildAt(0)).getChildCount(); i++)
                screen.append(" | ").append(((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(i)).getText());
            System.out.println("[" + step + "] host screen:" + screen + " |");
        }

        private static View find(View view, String text) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                return view;
            // Returns the first match depth first, or null when there is none.
            return view instanceof ViewGroup ? find((ViewGroup) view, v -> find(v, text)) : null;
        }

        private static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view))
                return type.cast(view);
            return view instanceof ViewGroup ? find((ViewGroup) view, v -> find(v, type)) : null;
        }

        private static <T> T find(ViewGroup group, java.util.function.Function<View, T> search) {
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = search.apply(group.getChildAt(i));
                if (found != null)
                    return found;
            }
            return null;
        }

        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            // Up to 200 rounds of idle(50), about 10 s of real time, then one last check so that a
            // condition met in the final round still passes.
            for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
                idle(50);
            if (!condition.getAsBoolean())
                throw new AssertionError("timed out");
        }

        private static void idle(long millis) throws InterruptedException {
            // Steps of 50 ms, rounded up: idle(100) runs two rounds, idle(1) runs one and idle(0)
            // runs none.
            for (long i = 0; i < millis; i += 50) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }
}
