package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.init;
import static com.zenlero.sdk.core.SdkTestSupport.play;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private AdServer server;
    private Application app;
    /**
     * Filled by the listener set in setUp; tests compare it to a one-item list, so a second
     * result, such as a SKIP followed by a SUCCESS, fails them.
     */
    private final List<ZenleroResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        results.clear();
        ZenleroSDK.setZenleroListener(results::add);
    }

    private ActivityController<ZenleroActivity> start(String slot) throws Exception {
        init("zenlero", slot);
        ActivityController<ZenleroActivity> controller = SdkTestSupport.startAd("ad01.mp4");
        // Dropping the intents started so far means later getNextStartedActivity calls see only
        // those the ad itself starts.
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    private static zenlero_ads_player player() {
        return __zenlero_sdk.getInstance().getZenleroMain().vap;
    }

    @Test
    public void skipShowsAfterFiveSecondsAndReportsSkip() throws Exception {
        start("test_ads");
        play(2000);
        // After play(2000) the skip image must still be hidden; after a further play(4000) it must
        // turn visible, and clicking it must report SKIP alone.
        assertEquals(View.GONE, player().skip0ImageView.getVisibility());
        play(4000);
        waitFor(() -> player().skip0ImageView.getVisibility() == View.VISIBLE);

        player().skip0ImageView.performClick();
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SKIP)));
    }

    @Test
    public void skipWithTheEndCardOnShowsTheEndCard() throws Exception {
        // endcard_short's ETC names one image and no package.
        for (String[] c : new String[][]{{"endcard_ads", "/t/4001/Imp"}, {"endcard_short", "/t/4003/Imp"}}) {
            setUp();
            start(c[0]);
            play(6000);
            waitFor(() -> player().skip0ImageView.getVisibility() == View.VISIBLE);
            // On these slots the skip must show the end card's web view, send the campaign's Imp
            // tracking (AdServer builds /t/{id}/Imp from its Extensions list) and still report no
            // result after a 300 ms idle.
            player().skip0ImageView.performClick();

            assertEquals(c[0], View.VISIBLE, player().web.getVisibility());
            waitFor(() -> !server.requests(c[1]).isEmpty());
            SdkTestSupport.idle(300);
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void aSecondPlayerScreenLeavesTheShownAdAlone() throws Exception {
        ActivityController<ZenleroActivity> controller = start("test_ads");
        play(1000);

        // A second ZenleroActivity that is created and destroyed must neither finish the first
        // one, stop the static player nor report a result.
        Robolectric.buildActivity(ZenleroActivity.class).create().destroy();
        play(1000);
        assertFalse(controller.get().isFinishing());
        assertTrue(zenlero_ads_player.mPlayer.isPlaying());
        assertTrue(results.isEmpty());
    }

    @Test
    public void clickThroughOpensTheLandingIntent() throws Exception {
        // Each row gives the slot, its campaign's tracking prefix and the action and data the
        // click must start; click_intent expects the market page here because no app is installed
        // for its package yet.
        String[][] cases = {
                {"test_ads", "/t/1001/", Intent.ACTION_VIEW, "https://www.landing.example/ad01"},
                {"click_market", "/t/5001/", Intent.ACTION_VIEW, "market://details?id=com.example.shop"},
                {"click_tel", "/t/5002/", Intent.ACTION_DIAL, "tel:0212345678"},
                {"click_sms", "/t/5003/", Intent.ACTION_SENDTO, "sms:0212345678"},
                {"click_intent", "/t/5004/", Intent.ACTION_VIEW, "market://details?id=com.example.shop"}};
        for (String[] c : cases) {
            setUp();
            start(c[0]);
            play(6000);
            waitFor(() -> player().clickImageView.isShown());
            player().clickImageView.performClick();

            Intent landing = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0], c[2], landing.getAction());
            assertEquals(c[0], c[3], landing.getDataString());
            if (c[0].equals("test_ads")) {
                assertEquals("com.android.chrome", landing.getPackage());
                assertTrue(landing.getBooleanExtra("new_window", false));
            }
            // Every click-through sends the campaign's ClickProgress tracking and ends the ad with
            // a single SKIP.
            waitFor(() -> !server.requests(c[1] + "ClickProgress").isEmpty());
            waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SKIP)));
        }

        // With the app installed, the intent opens it by its package, never by a named component.
        setUp();
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.ShopActivity");
        // An activity with a launcher filter makes the shadow package manager report
        // com.example.shop as installed and launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, launcherFilter());
        start("click_intent");
        play(6000);
        waitFor(() -> player().clickImageView.isShown());
        player().clickImageView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("shop://open", opened.getDataString());
        assertEquals("com.example.shop", opened.getPackage());
        assertNull(opened.getComponent());
    }

    private static IntentFilter launcherFilter() {
        // MAIN plus LAUNCHER, the pair an app's start activity declares.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    @Test
    public void endCardIsPostedAndItsClickLandsPerType() throws Exception {
        ZenleroSDK.setTestingUpdate(app, true);
        start("endcard_ads");
        play(9000);
        // logged needs the whole message to match, so the URL and every field of the post data
        // (SDK version, campaign 4001, package, media, slot) must be exactly these.
        assertTrue(logged("[EndCard Url] https://ads.adnetwork.example/card/android/type1-1/index.html"));
        assertTrue(logged("[EndCard postData] version=" + SdkTestSupport.VERSION
                + "&ads_no=4001&package=com.example.shop&media=zenlero&slot=endcard_ads"));
        // A page the end card links to opens in the browser, away from the bridge.
        WebView webView = SdkTestSupport.find(player().web, WebView.class);
        // shouldOverrideUrlLoading must return true and start a view intent for the link, while
        // the WebView's last loaded URL stays something else.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.landing.example/other"));
        assertEquals("https://www.landing.example/other", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse("https://www.landing.example/other".equals(shadowOf(webView).getLastLoadedUrl()));

        // clickEvent on this card must report SUCCESS, open a landing with new_window set and send
        // the campaign's Click tracking.
        bridge("clickEvent");
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SUCCESS)));
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("new_window", false));
        waitFor(() -> !server.requests("/t/4001/Click").isEmpty());

        setUp();
        // endcard_type3's click lands on ad01's page without the new_window extra.
        start("endcard_type3");
        play(9000);
        bridge("clickEvent");
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SUCCESS)));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.landing.example/ad01", landing.getDataString());
        assertFalse(landing.hasExtra("new_window"));
    }

    @Test
    public void endCardReplaysAndCloses() throws Exception {
        ActivityController<ZenleroActivity> controller = start("endcard_ads");
        play(9000);
        assertEquals(View.VISIBLE, player().web.getVisibility());

        // After rePlay and showSurface the video must play again; closeEndcard later must yield
        // exactly one SUCCESS, so the replay itself reports nothing.
        bridge("rePlay");
        SdkTestSupport.idle(300);
        SdkTestSupport.showSurface(controller);
        play(1000);
        assertTrue(zenlero_ads_player.mPlayer.isPlaying());
        play(8000);

        bridge("closeEndcard");
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SUCCESS)));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pauseStopsTheVideoAndResumePlaysOn() throws Exception {
        ActivityController<ZenleroActivity> controller = start("test_ads");
        play(2000);
        // Pausing the activity must stop the static player; 5 s paused is short enough that resume
        // plays on with no result.
        controller.pause();
        assertFalse(zenlero_ads_player.mPlayer.isPlaying());
        play(5000);
        controller.resume();
        waitFor(() -> zenlero_ads_player.mPlayer.isPlaying());
        play(3000);
        assertTrue(results.isEmpty());
    }

    @Test
    public void pausedTenSecondsIsAnError() throws Exception {
        ActivityController<ZenleroActivity> controller = start("test_ads");
        play(2000);
        controller.pause();
        // 11 s paused must end the ad with a single ERROR, unlike the 5 s in the test above.
        play(11000);

        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.ERROR)));
    }

    @Test
    public void backWaitsForAFailedEndCardAndRotationRelaysTheVideo() throws Exception {
        ActivityController<ZenleroActivity> controller = start("endcard_ads");
        play(2000);
        // The test keeps this LayoutParams object, so the asserts pass only if the SDK resizes
        // that same object on the configuration change; in landscape its width must equal the
        // screen width and exceed the portrait width.
        ViewGroup.LayoutParams video = player().iPreview.getLayoutParams();
        int portraitWidth = video.width;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, video.width);
        assertTrue(video.width > portraitWidth);

        // Back while the video plays must not finish the screen.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        play(5600); // into the last second, which the player marks for the end card
        play(1000);
        WebView webView = SdkTestSupport.find(player().web, WebView.class);
        // The end card's page is reported as failed with a host lookup error; after that, back
        // must finish the screen.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new FailedRequest(), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    // The end card's page request, as the WebView reports its failure.
    private static class FailedRequest implements WebResourceRequest {
        public Uri getUrl() {
            return Uri.parse("https://ads.adnetwork.example/card/android/type1-1/index.html");
        }

        /**
         * True, so the error concerns the page itself rather than one of its resources.
         */
        public boolean isForMainFrame() {
            return true;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "POST";
        }

        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }

    /**
     * Exact match on the message text; tag and level are not checked.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message))
                return true;
        }
        return false;
    }

    // The end card page calls the bridge as JavaScript would.
    private static void bridge(String method) throws Exception {
        WebView webView = SdkTestSupport.find(player().web, WebView.class);
        // getMethod finds only public no-argument methods, and setAccessible lets the call through
        // even when the bridge's class is not public; the 300 ms idle afterwards lets work the
        // call posts run before the caller asserts.
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
        SdkTestSupport.idle(300);
    }
}
