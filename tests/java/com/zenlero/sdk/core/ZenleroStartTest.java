/*
 * Drives ZenleroSDK.zenleroStart end to end against the test ad server: init, the VAST request,
 * the creative download, ZenleroActivity playing it and the ZenleroResult handed to the listener.
 * The listener set in setUp appends every result to results, so tests assert the exact sequence,
 * such as a single NOAD. Other tests cover the ways to NOAD (frequency files, a deleted creative,
 * an emulator build), calls made too early or twice, reloadAdStatus and onResume.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.idle;
import static com.zenlero.sdk.core.SdkTestSupport.init;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ZenleroStartTest {
    private AdServer server;
    private Application app;
    private final List<ZenleroResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Set after reset, which clears mCallBackListener.
        ZenleroSDK.setZenleroListener(results::add);
    }

    @Test
    public void startPlaysTheAdWithTrackingAndReportsSuccess() throws Exception {
        init("zenlero", "test_ads");
        ActivityController<ZenleroActivity> player = SdkTestSupport.startAd("ad01.mp4");

        // With the 8000 ms media from startAd, 2000 ms played leaves about 6 s; 5 is also accepted
        // for the lag of the position thread.
        SdkTestSupport.play(2000);
        TextView countdown = SdkTestSupport.find(player.get().getWindow().getDecorView(), TextView.class);
        waitFor(() -> countdown.getText().toString().matches("[56]초"));
        // 2000 + 7000 ms runs past the 8000 ms end, so completion fires.
        SdkTestSupport.play(7000);

        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.SUCCESS)));
        assertTrue(player.get().isFinishing());
        zenlero_file files = new zenlero_file(context());
        assertTrue(server.requests("xml=vast").get(0).secure);
        String vast = server.requests("xml=vast").get(0).uri;
        assertTrue(vast, vast.startsWith("/cgi-bin/conad.fcgi/zenlero/test_ads$" + files.readUUID() + "?"));
        String vdid = AdvertisingIdClient.getAdvertisingIdInfo(context()).getId();
        // Each parameter is matched with its neighbouring separators so a longer or different
        // value does not pass.
        for (String param : Arrays.asList("&vendor=", "&osv=", "&device=", "&vdid=" + vdid + "&", "&sdk=" + SdkTestSupport.VERSION + "&", "&ac=10"))
            assertTrue(vast, vast.contains(param));
        // Each quartile event must be sent exactly once, none repeated by the player's restart in
        // onResume.
        for (String event : Arrays.asList("start", "firstQuartile", "midpoint", "thirdQuartile", "complete"))
            assertEquals(event, 1, server.requests("/t/1001/" + event).size());
        // One finished ad leaves today's daily count for campaign 1001 at "1".
        assertEquals("1", files.readTodayFreqFile("d", "1001", "i"));
    }

    @Test
    public void aTrackingUrlThatKeepsFailingDoesNotHoldBackNewOnes() throws Exception {
        init("zenlero", "test_ads");
        SdkTestSupport.startAd("ad01.mp4");
        zenlero_ads_player player = __zenlero_sdk.getInstance().getZenleroMain().vap;

        // The empty value goes first, and the pause lets it fail before the real URL is queued;
        // the later URL must still reach the server.
        player.checkLog(""); // an empty tracking value
        Thread.sleep(300);
        player.checkLog("http://trk.adnetwork.example/t/1001/extra");
        waitFor(() -> !server.requests("/t/1001/extra").isEmpty());
    }

    @Test
    public void noCampaignIsNoAd() throws Exception {
        init("zenlero", "no_ads");
        assertNoAd();
    }

    @Test
    public void aReachedFrequencyCapIsNoAd() throws Exception {
        zenlero_file files = new zenlero_file(context());
        // Counts are written before init: daily 1 for campaign 3001 and period 2 for 3002, which
        // the test expects to reach the caps of slots cap_day and cap_period.
        files.writeFreqFile("d", "3001", "i", "1");
        files.writeFreqFile("p", "3002", "i", "2");

        init("zenlero", "cap_day");
        assertNoAd();
        // Cleared so the second assertNoAd sees only its own result.
        results.clear();
        init("zenlero", "cap_period");
        assertNoAd();
    }

    @Test
    public void aMissingCreativeIsNoAd() throws Exception {
        init("zenlero", "test_ads");
        final File creative = new File(SdkTestSupport.mediaFolder(), "ad01.mp4");
        // Waits for the download to finish so the delete is not undone by a download still
        // writing.
        waitFor(() -> creative.length() > 0);
        creative.delete();
        assertNoAd();
    }

    @Test
    public void anEmulatorOutsideDevModeIsNoAdWithoutAsking() throws Exception {
        // An emulator image's fingerprint; the test expects NOAD without any VAST request.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        init("zenlero", "test_ads");
        idle(300);
        ZenleroSDK.zenleroStart();
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.NOAD)));
        assertTrue(server.requests("xml=vast").isEmpty());
    }

    @Test
    public void startBeforeInitAndWhileCheckingIsIgnored() throws Exception {
        // Before init, neither call may send a request or report a result.
        ZenleroSDK.onResume(context());
        ZenleroSDK.zenleroStart();
        idle(300);
        assertTrue(server.requests().isEmpty());
        assertTrue(results.isEmpty());

        init("zenlero", "no_ads");
        ZenleroSDK.zenleroStart();
        // The second call comes while the first check runs and must be dropped: one VAST request
        // and one result.
        ZenleroSDK.zenleroStart();
        waitFor(() -> results.size() == 1);
        // Extra looper time so a late second result or request would still be caught.
        idle(300);
        assertEquals(1, server.requests("xml=vast").size());
        assertEquals(1, results.size());
    }

    @Test
    public void reloadAdStatusChecksAndCallsBack() throws Exception {
        init("zenlero", "test_ads");
        final File creative = new File(SdkTestSupport.mediaFolder(), "ad01.mp4");
        waitFor(() -> creative.length() > 0);
        final boolean[] finished = {false};

        ZenleroSDK.reloadAdStatus(context(), () -> finished[0] = true);
        waitFor(() -> finished[0]);
        assertTrue(server.requests("xml=vast").get(0).uri.endsWith("&check=1"));
        assertTrue(ZenleroSDK.isAdReady(context()));

        // Without a callback the reload still sends a check request, but neither reload reports to
        // the listener.
        ZenleroSDK.reloadAdStatus(context());
        waitFor(() -> server.requests("&check=1").size() == 2);
        assertTrue(results.isEmpty());
    }

    @Test
    public void onResumeReopensThePlayerWhileAnAdPlays() throws Exception {
        ZenleroSDK.onResume(context());
        assertNull(shadowOf(app).getNextStartedActivity());

        init("zenlero", "test_ads");
        SdkTestSupport.startAd("ad01.mp4");
        SdkTestSupport.play(1000);
        // After the ad has started and played 1 s, onResume must launch ZenleroActivity again.
        ZenleroSDK.onResume(context());
        assertEquals(ZenleroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * NOAD must be the only result, and no activity may have been started.
     */
    private void assertNoAd() throws Exception {
        ZenleroSDK.zenleroStart();
        waitFor(() -> results.equals(Collections.singletonList(ZenleroResult.NOAD)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
